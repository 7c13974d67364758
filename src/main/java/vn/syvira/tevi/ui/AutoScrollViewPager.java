package vn.syvira.tevi.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * ViewPager that moves one page forward every INTERVAL ms and wraps to the first page after the
 * last. A touch pauses the scrolling and lifting the finger (or a cancelled gesture) resumes it.
 */
public class AutoScrollViewPager extends ViewPager {
    private static final int INTERVAL = 5000;

    private Subscription autoScrollSubscription;
    private boolean isStopByTouch;

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    public void startAutoScroll() {
        // Cancel any running timer first, so repeated calls never leave two intervals advancing
        // the pager.
        safelyUnsubscribe();
        autoScrollSubscription = Observable.interval(INTERVAL, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                               @Override
                               public void onCompleted() {
                               }

                               @Override
                               public void onError(Throwable e) {

                               }

                               @Override
                               public void onNext(Long aLong) {
                                   // Wraps around: with 4 pages, index 3 goes back to 0.
                                   int currentIndex = getCurrentItem();
                                   setCurrentItem(
                                           currentIndex < getAdapter().getCount() - 1
                                                   ? currentIndex + 1 : 0
                                   );
                               }
                           }
                );
    }

    public void stopAutoScroll() {
        safelyUnsubscribe();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Only a running scroll is paused by the touch; one the host stopped stays stopped.
            if (autoScrollSubscription != null) {
                isStopByTouch = true;
            }
            this.stopAutoScroll();
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Restart only if a down or move on this view paused the scrolling, also when the
            // gesture ends in a cancel rather than a lift.
            if (isStopByTouch) {
                isStopByTouch = false;
                this.startAutoScroll();
            }
        }
        // Keeps the parent from taking over the drag while the user swipes pages.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(ev);
    }

    public void safelyUnsubscribe() {
        if (autoScrollSubscription != null && !autoScrollSubscription.isUnsubscribed()) {
            autoScrollSubscription.unsubscribe();
            // Cleared after unsubscribing, so a second call does nothing.
            autoScrollSubscription = null;
        }
    }
}

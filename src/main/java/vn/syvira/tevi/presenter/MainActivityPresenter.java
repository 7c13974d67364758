/*
 * Backs the main activity by sharing a link to Facebook through SimpleFacebook and by asking
 * NetworkService for an ads popup, then reporting the results to the MainActivityView. The view is
 * cast to both Activity and Context, so the attached view must be both. Network subscriptions are
 * gathered in one CompositeSubscription, which is cancelled on detach and replaced on each attach.
 * For that reason attachView must run before checkAdsPopup adds anything to it.
 */
package vn.syvira.tevi.presenter;

import android.app.Activity;
import android.content.Context;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnPublishListener;

import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

import vn.syvira.tevi.R;
import vn.syvira.tevi.base.SubscriberImpl;
import vn.syvira.tevi.base.TeviApplication;
import vn.syvira.tevi.model.network.PopupEnt;
import vn.syvira.tevi.service.NetworkService;
import vn.syvira.tevi.util.DialogUtil;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.MainActivityView;

public class MainActivityPresenter extends MvpBasePresenter<MainActivityView> {
    /**
     * Holds the ads popup request. checkAdsPopup adds to it only while a view is attached, and by
     * then attachView has already replaced this first instance.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    @Override
    public void attachView(MainActivityView view) {
        super.attachView(view);
        // In RxJava 1 a CompositeSubscription cannot be reused after unsubscribe, because it
        // unsubscribes anything added later straight away. A fresh one is therefore needed after
        // each detach.
        compositeSubscription = new CompositeSubscription();
    }

    @Override
    public void detachView(boolean retainInstance) {
        // Unsubscribing stops a pending popup request from calling into a view that is going away.
        if (compositeSubscription != null && compositeSubscription.hasSubscriptions() && !compositeSubscription.isUnsubscribed()) {
            compositeSubscription.unsubscribe();
        }
        super.detachView(retainInstance);
    }

    public void shareFb(String linkShare) {
        if (isViewAttached()) {
            Util.notifyGA((Context) getView(), "Android_share_on_facebook");
            Feed feed = new Feed.Builder()
                    .setLink(linkShare)
                    .build();
            SimpleFacebook.getInstance((Activity) getView()).publish(feed, true, new OnPublishListener() {
                @Override
                public void onComplete(String response) {
                    super.onComplete(response);
                    if (isViewAttached()) {
                        DialogUtil.showCrouton((Activity) getView(), R.string.share_success, true);
                    }
                }

                @Override
                public void onFail(String reason) {
                    super.onFail(reason);
                    // A failure whose reason contains "cancel" in any letter case shows no
                    // message. For example, a reason of "User Canceled" becomes "user canceled"
                    // and is skipped.
                    if (isViewAttached() && !reason.toLowerCase().contains("cancel")) {
                        DialogUtil.showCrouton((Activity) getView(), R.string.share_fail, false);
                    }
                }

                @Override
                public void onException(Throwable throwable) {
                    // Exceptions always show the failure message when a view is attached; no
                    // reason text is checked here.
                    if (isViewAttached()) {
                        DialogUtil.showCrouton((Activity) getView(), R.string.share_fail, false);
                    }
                }
            });
        }
    }

    public void checkAdsPopup() {
        if (isViewAttached()) {
            compositeSubscription.add(NetworkService.getAdsPopup()
                    .filter(new Func1<PopupEnt, Boolean>() {
                        @Override
                        public Boolean call(PopupEnt popupEnt) {
                            // Only a non-null popup whose action is not NONE reaches onNext. Any
                            // other response completes with nothing shown.
                            return popupEnt != null && popupEnt.action != PopupEnt.PopupActionType.NONE;
                        }
                    })
                    .subscribe(new SubscriberImpl<PopupEnt>() {
                        @Override
                        public void onNext(PopupEnt popupEnt) {
                            TeviApplication.showPopup = true;
                            getView().showAdsPopup(popupEnt);
                        }
                    }));
        }
    }
}

/*
 * Gives presenters one place to keep Rx subscriptions so they end with the view: subclasses add
 * each subscription as they start it, and detachView clears them all before Mosby drops the view
 * reference. Because clearing leaves the container usable, a presenter that is kept across a
 * reattach can subscribe again.
 */
package vn.syvira.tevi.presenter;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of the app's presenters: holds the presenter's Rx subscriptions and cancels them all when
 * the view detaches. It does not register on EventBus; subclasses that subscribe to events
 * register themselves.
 */
public class BasePresenter<V extends MvpView> extends MvpBasePresenter<V> {
    /**
     * Only ever cleared, never unsubscribed: in RxJava 1 an unsubscribed CompositeSubscription
     * would unsubscribe everything added later, and presenters add again after each reattach.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Anything added here is cancelled by the next detachView or unsubscribeAllSubscriptions call.
     */
    protected void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    /**
     * Unsubscribes the subscription and forgets it; CompositeSubscription ignores null.
     */
    protected void removeSubscription(Subscription subscription) {
        subscriptions.remove(subscription);
    }

    /**
     * Cancels every held subscription; later addSubscription calls work as before.
     */
    protected void unsubscribeAllSubscriptions() {
        subscriptions.clear();
    }

    @Override
    public void detachView(boolean retainInstance) {
        // Cancelled before the view goes, so no callback reaches a detached view.
        unsubscribeAllSubscriptions();
        // Mosby releases the view reference only after the subscriptions are gone.
        super.detachView(retainInstance);
    }
}

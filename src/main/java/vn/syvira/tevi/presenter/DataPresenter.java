/*
 * Base for data screens. It loads on a new view state if the device is online, otherwise it shows
 * a disconnected error. When connectivity returns, it loads again only if the state is NONE and
 * the view shows no data. Subclasses supply loadData; here loadDataState is only reset to NONE on
 * detach.
 */
package vn.syvira.tevi.presenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.syvira.tevi.R;
import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.model.eventbus.NetworkConnectivityChangedEvent;
import vn.syvira.tevi.view.DataView;

public abstract class DataPresenter<V extends DataView> extends BasePresenter<V> {
    protected Constants.LoadDataState loadDataState = Constants.LoadDataState.NONE;

    public void onNewViewStateInstance() {
        if (isViewAttached()) {
            if (getView().isOnline()) {
                loadData();
            } else {
                getView().showErrorView(R.drawable.ic_disconnect, R.string.no_internet_connection_prompt);
            }
        }
    }

    public abstract void loadData();

    @Override
    public void attachView(V view) {
        super.attachView(view);
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView(boolean retainInstance) {
        EventBus.getDefault().unregister(this);
        super.detachView(retainInstance);
        // Resetting after detach lets the next attached view trigger a load on reconnect even if
        // the previous view had left a load in progress.
        loadDataState = Constants.LoadDataState.NONE;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkConnectivityChangedEvent(NetworkConnectivityChangedEvent event) {
        if (isViewAttached() && event.isOnline) {
            loadDataOnNetworkConnectivityChanged();
        }
    }

    public void loadDataOnNetworkConnectivityChanged() {
        // Example: reconnecting with the state at NONE and an empty list reloads; a view that
        // already has items, or any state other than NONE, skips the load.
        if (isViewAttached() && loadDataState == Constants.LoadDataState.NONE && !getView().hasDataOnUI()) {
            loadData();
        }
    }
}

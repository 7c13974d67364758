/*
 * Passes search keyword events to the result view. The presenter is registered on the default
 * EventBus only while a view is attached, and each event, delivered on the main thread, is handed
 * to the view's adapter.
 */
package vn.syvira.tevi.presenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.syvira.tevi.model.eventbus.SearchKeywordEvent;
import vn.syvira.tevi.view.SearchResultView;

/**
 * Keeps the result pager's keyword current: each searched keyword goes to the adapter, so pages
 * created later search with it.
 */
public class SearchResultPresenter extends BasePresenter<SearchResultView> {

    @Override
    public void attachView(SearchResultView view) {
        super.attachView(view);
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView(boolean retainInstance) {
        // Unregistering mirrors the registration in attachView; without it EventBus would keep
        // referencing this presenter after detach.
        EventBus.getDefault().unregister(this);
        super.detachView(retainInstance);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchKeywordEvent(SearchKeywordEvent event) {
        // The guard skips an event that arrives when no view is attached.
        if (isViewAttached()) {
            getView().setKeywordToAdapter(event.keyword);
        }
    }
}

/*
 * Runs the search screen, which either lists hot keywords or shows results. A non-empty keyword is
 * broadcast as a SearchKeywordEvent on the EventBus, where the search result presenters listening
 * for it run the actual query. The view then switches to its result display.
 */
package vn.syvira.tevi.presenter;

import android.support.v4.app.Fragment;

import org.greenrobot.eventbus.EventBus;

import vn.syvira.tevi.model.eventbus.SearchKeywordEvent;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.SearchView;

public class SearchPresenter extends BasePresenter<SearchView> {

    public void onNewViewStateInstance() {
        if (isViewAttached()) {
            // The view must be a Fragment for this cast; its context is used to log the screen
            // name.
            Util.notifyGA(((Fragment) getView()).getContext(), "Android.Search");
            getView().showHotKeywords();
            getView().showKeyboard();
        }
    }

    public void onDestroyView() {
        if (isViewAttached()) {
            getView().hideKeyboard();
        }
    }

    public void onBtnCancelClicked() {
        if (isViewAttached()) {
            getView().navigateBack();
        }
    }

    public void onSearchKeyword(String keyword) {
        if (isViewAttached()) {
            // An empty keyword goes back to the hot keyword list and posts no event.
            if (Util.isNullOrEmpty(keyword)) {
                getView().showHotKeywords();
            } else {
                // The event is posted before the view switches to results.
                EventBus.getDefault().post(new SearchKeywordEvent(keyword));
                getView().showSearchResult();
            }

        }
    }
}

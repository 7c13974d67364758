/*
 * Opens the watch-later screen: when a view is created it logs the screen name and shows the
 * watch-later videos fragment, and the back button navigates back.
 */
package vn.syvira.tevi.presenter;

import android.support.v4.app.Fragment;

import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.ViewLaterView;

public class ViewLaterPresenter extends BasePresenter<ViewLaterView> {
    
    public void onNewViewStateInstance() {
        if (isViewAttached()) {
            // The view must be a Fragment for this cast.
            Util.notifyGA(((Fragment) getView()).getContext(), "Android.ProfileWatchLater");
            getView().showViewLaterVideosFragment();
        }
    }

    public void onBtnBackClicked() {
        if (isViewAttached()) {
            getView().navigateBack();
        }
    }
}

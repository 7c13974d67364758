/*
 * Opens the followed-channels screen: a new view state sends the "Android.ProfileFollow" name to
 * Util.notifyGA and asks the view for its list fragment, and back navigates away.
 */
package vn.syvira.tevi.presenter;

import android.support.v4.app.Fragment;

import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.FollowedChannelsView;

public class FollowedChannelsPresenter extends BasePresenter<FollowedChannelsView> {

    public void onNewViewStateInstance() {
        if (isViewAttached()) {
            Util.notifyGA(((Fragment)getView()).getContext(), "Android.ProfileFollow");
            getView().showFollowedChannelsListFragment();
        }
    }

    public void onBtnBackClicked() {
        if (isViewAttached()) {
            getView().navigateBack();
        }
    }
}

/*
 * MVP view contract that hosts the followed-channels list fragment and handles back navigation.
 */
package vn.syvira.tevi.view;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface FollowedChannelsView extends MvpView {
    void showFollowedChannelsListFragment();
    void navigateBack();
}

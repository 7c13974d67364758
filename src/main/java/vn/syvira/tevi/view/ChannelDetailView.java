/*
 * MVP view contract for a channel detail screen. It covers loading, channel info, a full
 * description that can be shown or hidden, a share action sheet, result messages, and the follow
 * button's selected icon.
 */
package vn.syvira.tevi.view;

import com.hannesdorfmann.mosby.mvp.MvpView;

import vn.syvira.tevi.model.Channel;

public interface ChannelDetailView extends MvpView {
    void showLoading();
    void hideLoading();
    void showActionSheetShareOptions();
    void showCrouton(int messageId, boolean isSuccess);
    void showFullDescription(Channel channel);
    void hideFullDescription();
    void displayChannelDetail(Channel channel);
    void changeBtnFollowIcon(boolean isSelected);
}

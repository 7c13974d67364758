/*
 * DataView for the followed-channels list. It covers first and further pages of channels, an empty
 * state with message and icon, and messages. It also includes a per-channel action sheet built
 * from arrays of title and icon resource ids.
 */
package vn.syvira.tevi.view;

import java.util.List;

import vn.syvira.tevi.model.Channel;

public interface FollowedChannelsListView extends DataView {
    void showLoading();

    void hideLoading();

    void displayData(List<Channel> channels);

    void displayMoreData(List<Channel> channels);

    void showEmpty(int msgId, int iconId);

    void showActionSheet(Channel channel, int[] itemTitleResIds, int[] itemIconResIds);

    void showCrouton(int message, boolean isSuccess);
}

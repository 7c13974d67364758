/*
 * MVP view contract for a channel list. It covers a first page and appended pages, an empty state
 * with image and text, and messages. It also includes a per-channel action sheet from title and
 * icon id arrays, plus copyLinkToClipboard and shareFb, the latter keyed by channel slug.
 */
package vn.syvira.tevi.view;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

import vn.syvira.tevi.model.Channel;

public interface ListChannelsView extends MvpView {

    void showLoading();

    void hideLoading();

    void displayData(List<Channel> data);

    void displayMoreData(List<Channel> data);

    void showEmpty(int emptyImageResId, int textResId);

    void showCrouton(int text, boolean isSuccess);

    void copyLinkToClipboard(String link);

    void showActionSheet(final Channel channel, final int[] optionTitleIds, final int[] optionIconIds);

    void shareFb(String channelSlug);
}

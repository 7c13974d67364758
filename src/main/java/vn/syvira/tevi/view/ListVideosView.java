/*
 * MVP view contract for a video list. It covers first and appended pages, an empty state with
 * title and message, and messages. It also includes a per-video action sheet from title and icon
 * id arrays, plus copyLinkToClipboard and shareFb calls that take the channel alongside the link
 * or title.
 */
package vn.syvira.tevi.view;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

import vn.syvira.tevi.model.Video;

public interface ListVideosView extends MvpView {

    void showLoading();

    void hideLoading();

    void displayData(List<Video> videoList);

    void displayMoreData(List<Video> videoList);

    void showEmpty(int titleId, int messageId);

    void showCrouton(int textId, boolean isSuccess);

    void showActionSheet(Video video, int[] optionTitleIds, int[] optionIconIds);

    void copyLinkToClipboard(String link, String channel);

    void shareFb(String title, String channel);
}

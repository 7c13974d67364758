/*
 * Declares the view-later video list as a DataView.
 */
package vn.syvira.tevi.view;

import java.util.List;

import vn.syvira.tevi.model.Video;

public interface ViewLaterVideosView extends DataView{
    /**
     * Takes both a message id and an icon id as ints, unlike NewsFeedView's showEmpty, which takes
     * no arguments.
     */
    void showEmpty(int msgId, int iconId);
    void displayData(List<Video> favoriteVideos);
    void displayMoreData(List<Video> moreVideos);
    void showActionSheet(Video video, int[] titleIds, int[] iconIds);
    void showCrouton(int message, boolean isSuccess);

    void hideLoading();

    void showLoading();
}

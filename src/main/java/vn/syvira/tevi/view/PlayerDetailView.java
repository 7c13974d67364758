/*
 * Declares the detail panel beside a player. Three boolean setters drive the view-later, follow
 * and download button states, while video, channel and suggested-video data arrive as model
 * objects.
 */
package vn.syvira.tevi.view;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

import vn.syvira.tevi.model.Channel;
import vn.syvira.tevi.model.Video;

public interface PlayerDetailView extends MvpView {
    void changeBtnViewLaterIcon(boolean isViewLater);
    void changeBtnFollowColor(boolean isFollowing);
    void changeBtnDownloadIcon(boolean isDownloaded);
    void displayVideoInfo(Video videoInfo);
    void displayChannelInfo(Channel channelInfo);
    void displaySuggestedVideos(List<Video> videos);

    void updateCurrentPlayingSeason(String seasonId);

    /**
     * Takes an int message, not the Throwable that ProfileView's showError takes.
     */
    void showError(int message);
}

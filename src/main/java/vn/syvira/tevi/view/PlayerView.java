/*
 * Declares the player operations shared by OnlinePlayerView and OfflinePlayerView: starting,
 * stopping and seeking playback, showing media controls, maximize and minimize, closing to either
 * side, and screen orientation. Query methods such as isPlayerMaximized, isPlayerMinimized,
 * isPlayerInPortrait and isShowMediaControls let a caller read the player's state before choosing
 * a transition.
 */
package vn.syvira.tevi.view;

import com.hannesdorfmann.mosby.mvp.MvpView;

import vn.syvira.tevi.base.OrientationManager;
import vn.syvira.tevi.model.Video;

public interface PlayerView extends MvpView{
    void playVideo(String videoUrl);
    void listenToVideoViewClick();
    void removeListenToVideoViewClick();
    void listenToSystemUiVisibilityChange();
    void hidePlayer();
    void showPlayerInPIPMode();
    void stopPlayingVideo();
    void seekTo(int position);
    boolean isMediaServiceRunning();
    void changeButtonPlayPauseIcon(boolean isPlayState);

    void setSeekBarProgress(int progress);

    void showFailToPlayVideo(Throwable e);

    void changeBtnOrientationIcon(boolean isLandscape);

    void showLoadingVideo();

    void hideLoadingVideo();

    void maximizePlayer();

    void minimizePlayer();

    void closePlayerToLeft();

    void closePlayerToRight();

    void displayVideoInfo(Video video);

    void hideVideoTopTitle();

    void showVideoTopTitle();

    void showMediaControls(boolean animated);

    void hideMediaControls(boolean animated);

    boolean isShowMediaControls();

    /**
     * Takes one boolean for the target size, alongside the separate maximizePlayer and
     * minimizePlayer methods.
     */
    void resizeMediaPlayer(boolean isMaximize);

    void enableDragVideoView();

    void disableDragVideoView();

    boolean isPlayerMaximized();

    boolean isPlayerMinimized();

    boolean isPlayerInPortrait();

    void setBlockBackButtonPress(boolean block);

    void showCrouton(int message, boolean isSuccess);
    void setStatusBarVisibility(boolean isVisible);

    /**
     * Takes a plain int, while getCurrentOrientation and setOrientation below use
     * OrientationManager.ScreenOrientation, so the two forms are separate entry points.
     */
    void requestOrientation(int screenOrientation);

    OrientationManager.ScreenOrientation getCurrentOrientation();

    void setOrientation(OrientationManager.ScreenOrientation screenOrientation);

    /**
     * Paired with enableOrientationManager below, so an implementation must handle being switched
     * in both directions.
     */
    void disableOrientationManager();

    void enableOrientationManager();

    void showGroupGesture();

    void hideGroupGesture();
}

/*
 * MVP view contract for the video player screen, through which a presenter both drives playback
 * and reads player state. The view exposes play by path, pause, resume, stop and seek. It supplies
 * gesture-area size and music-stream volume for gesture handling, plus screen brightness and its
 * mode. It also has a fast-forward popup with its own progress, and it shows or hides the
 * controls, title, volume and brightness bars. Video progress is reported in milliseconds. Errors
 * surface as a message, a fail state or a retry button.
 */
package vn.syvira.tevi.view;

import com.hannesdorfmann.mosby.mvp.MvpView;

import vn.syvira.tevi.model.Video;

public interface MediaPlayerView extends MvpView {
    boolean isPlayError();
    boolean isMediaServiceBound();
    boolean isShowingMediaControls();
    boolean isPlayingVideo();
    boolean isUserSeekingVideo();
    void pauseVideo();
    void playVideo(String path);
    void resumeVideo();
    void stopVideo();
    void seekVideoTo(int progress);
    void showGroupGesture();
    void hideGroupGesture();
    void showVideoTopTitle();
    void hideVideoTopTitle();
    int getGestureAreaWidth();
    int getMusicStreamMaxVolume();
    int getMusicStreamVolume();
    void displayVideoInfo(Video video);
    void updateVideoProgress(int currentProgressInMillis, int videoDurationInMillis);
    void updateFastForwardTime(String time, String duration);
    void hideFastForwardPopup();
    void showFastForwardPopup();
    void updateFastForwardProgress(int progress, int max);
    void showLoadingVideo();
    void hideLoadingVideo();
    void showFailToPlayVideo();
    void setMusicStreamVolume(int volume);
    void changeBtnOrientationIcon(boolean isLandscape);
    int getBrightnessMode();
    void setBrightnessMode(int brightnessMode);
    void updateBrightnessBar(int progress);
    void updateVolumeBar(int progress);
    int getBrightness();
    void setBrightness(int value);
    void hideControlButtons(boolean animated);
    void showControlButtons(boolean animated);

    void showError(int messageId);

    int getGestureAreaHeight();

    int getFastForwardProgress();

    void changeButtonPlayPauseIcon(boolean isPlaying);

    int getVideoDuration();

    void changeFastForwardIcon(boolean isRewinding);

    void showVolumeBar();

    void hideVolumeBar();

    void showBrightnessBar();

    void hideBrightnessBar();

    int getCurrentSeekBarPosition();

    void showRetryButton();

}

/*
 * Handles the play button for a player that takes a video by path, and relies on
 * BaseMediaPlayerPresenter to hide the controls, stop auto-hiding and run the viewed counter.
 */
package vn.syvira.tevi.presenter;

import vn.syvira.tevi.view.OfflineMediaPlayerView;

public class OfflineMediaPlayerPresenter extends BaseMediaPlayerPresenter<OfflineMediaPlayerView> {

    @Override
    public void onBtnPlayClicked() {
        if (isViewAttached()) {
            // After a playback error, a press restarts the current path from the beginning instead
            // of resuming. Otherwise the button toggles: a pause stops auto-hiding and the viewed
            // counter, and a resume starts the counter and hides the controls.
            if (getView().isPlayError()) {
                getView().showLoadingVideo();
                getView().playVideo(getView().getCurrentPlayingVideoPath());
                getView().changeButtonPlayPauseIcon(true);
                hideMediaControlButtons(true);
            } else {
                if (getView().isPlayingVideo()) {
                    getView().pauseVideo();
                    getView().changeButtonPlayPauseIcon(false);
                    unsubscribeAutoHideMediaControls();
                    stopVideoViewedCounter();
                } else {
                    getView().resumeVideo();
                    getView().changeButtonPlayPauseIcon(true);
                    startVideoViewedCounterIfNeed();
                    hideMediaControlButtons(true);
                }
            }
        }
    }
}

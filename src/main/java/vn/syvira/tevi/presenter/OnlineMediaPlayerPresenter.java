/*
 * Handles the streaming player's controls: play, pause and retry, quality switching, the chapter
 * list, and previous and next navigation. Taps on share, download, view-later and quality are
 * forwarded unchanged to the PlayerInteractionListener given at construction. Playlist state comes
 * from EventBus. A playlist event sets totalVideosQuantity and the current index, later
 * play-in-list events update the displayed ordinal and button visibility, and a reverse event
 * flips isReverseListVideos. That flag swaps which event the next and previous buttons post and
 * mirrors the shown ordinals. The inherited forceShowMediaControls flag and the auto-hide timer
 * are toggled around the quality popup and the chapter list.
 */
package vn.syvira.tevi.presenter;

import android.support.v4.app.Fragment;

import com.crashlytics.android.Crashlytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.syvira.tevi.R;
import vn.syvira.tevi.base.PlayerInteractionListener;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.model.VideoQuality;
import vn.syvira.tevi.model.eventbus.DisplayPlayerPlaylistEvent;
import vn.syvira.tevi.model.eventbus.DisplayPlayerVideoInfoEvent;
import vn.syvira.tevi.model.eventbus.PlayNextVideoEvent;
import vn.syvira.tevi.model.eventbus.PlayPreviousVideoEvent;
import vn.syvira.tevi.model.eventbus.PlayVideoInListEvent;
import vn.syvira.tevi.model.eventbus.ReverseListVideosEvent;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.OnlineMediaPlayerView;

public class OnlineMediaPlayerPresenter extends BaseMediaPlayerPresenter<OnlineMediaPlayerView> {
    /**
     * Starts false and is flipped by each ReverseListVideosEvent.
     */
    protected boolean isReverseListVideos;
    private PlayerInteractionListener interactionListener;
    /**
     * Size of the season's video list from the latest playlist event; it stays 0 until one
     * arrives, and the play-in-list handler uses it to mirror indexes.
     */
    private int totalVideosQuantity = 0;

    public OnlineMediaPlayerPresenter(PlayerInteractionListener interactionListener) {
        super();
        this.interactionListener = interactionListener;
    }

    public void onPopupQualityShow() {
        if (isViewAttached()) {
            // Calls showControlButtons and restarts the auto-hide timer while the quality popup is
            // open.
            getView().showControlButtons(false);
            scheduleAutoHideMediaControls();
        }
    }

    public void onPopupQualityDismiss() {
        if (isViewAttached()) {
            // The force flag is cleared first, so controls are no longer pinned, and then they are
            // hidden.
            forceShowMediaControls = false;
            hideMediaControlButtons(true);
        }
    }

    public void onBtnListChaptersClicked(boolean isChecked) {
        if (isViewAttached()) {
            if (isChecked) {
                // Pins the controls and cancels auto-hide while the chapter list is open, so the
                // timer does not hide them under the list.
                forceShowMediaControls = true;
                unsubscribeAutoHideMediaControls();
                getView().showControlButtons(false);

                getView().showListChapters(true);
                getView().listenToClickOutsideListChapters();
            }
            else {
                // Undoes each step of the open branch and then reschedules auto-hide.
                forceShowMediaControls = false;
                getView().hideListChapters(true);
                getView().removeListenToClickOutsideListChapters();
                scheduleAutoHideMediaControls();
            }
        }
    }

    @Override
    public void onBtnPlayClicked() {
        if (isViewAttached()) {
            // Checked in order, so an error state takes priority over the playing flag: a tap
            // after a failure reloads the current quality rather than toggling pause.
            if (getView().isPlayError()) {
                getView().showLoadingVideo();
                getView().switchVideoQuality(getView().getCurrentPlayingVideoQuality());
                getView().changeButtonPlayPauseIcon(true);
                hideMediaControlButtons(true);
            }
            else if (getView().isPlayingVideo()) {
                getView().pauseVideo();
                getView().changeButtonPlayPauseIcon(false);
                unsubscribeAutoHideMediaControls();
                // The viewed counter is stopped on pause and restarted by
                // startVideoViewedCounterIfNeed on resume.
                stopVideoViewedCounter();
            }
            else {
                getView().resumeVideo();
                getView().changeButtonPlayPauseIcon(true);
                startVideoViewedCounterIfNeed();
                hideMediaControlButtons(true);
            }
        }
    }

    public void onBtnQualityClicked() {
        if (isViewAttached()) {
            // These button handlers keep no state of their own and only forward to the listener.
            interactionListener.onBtnQualityClicked();
        }
    }

    public void onBtnShareClicked() {
        if (isViewAttached()) {
            interactionListener.onBtnShareClicked();
        }
    }

    public void onBtnDownloadClicked() {
        if (isViewAttached()) {
            interactionListener.onBtnDownloadClicked();
        }
    }

    public void onBtnViewLaterClicked() {
        if (isViewAttached()) {
            interactionListener.onBtnViewLaterClicked();
        }
    }

    public void onVideoQualityClicked(VideoQuality quality) {
        if (isViewAttached()) {
            String currentPlayingUrl = getView().getCurrentPlayingVideoQualityStreamUrl();
            // Choosing the quality whose link is already playing is ignored, so the stream is not
            // reloaded.
            if (!quality.link.equals(currentPlayingUrl)) {
                getView().switchVideoQuality(quality);
                getView().updateCurrentPlayingVideoQuality(quality);
            }
        }
    }

    public void onChaptersDismissViewClicked() {
        if (isViewAttached()) {
            getView().setCheckBtnListChapters(false);
        }
    }

    public void onBtnNextClicked() {
        if (isViewAttached()) {
            // In reversed order, the on-screen "next" is the previous item of the underlying list,
            // so the posted event is swapped; onBtnPreClicked mirrors this.
            if (isReverseListVideos) {
                EventBus.getDefault().post(new PlayPreviousVideoEvent());
            }
            else {
                EventBus.getDefault().post(new PlayNextVideoEvent());
            }
        }
    }

    public void onBtnPreClicked() {
        if (isViewAttached()) {
            if (isReverseListVideos) {
                EventBus.getDefault().post(new PlayNextVideoEvent());
            }
            else {
                EventBus.getDefault().post(new PlayPreviousVideoEvent());
            }
        }
    }

    public void onSortClicked() {
        if (isViewAttached()) {
            EventBus.getDefault().post(new ReverseListVideosEvent());
        }
    }

    @Override
    public void onPlayVideoError(Throwable e) {
        if (isViewAttached()) {
            Fragment fragment = (Fragment) getView();
            if (fragment != null && fragment.getContext() != null) {
                // When online, the exception is logged and the current quality is reloaded at the
                // same point. When offline, the spinner stops and a retry button and a
                // no-connection message are shown instead.
                if (Util.isOnline(fragment.getContext())) {
                    Crashlytics.logException(e);
                    // Captured before the reload starts, and then used by seekVideoTo to return to
                    // the same point.
                    int position = getView().getCurrentSeekBarPosition();
                    getView().showLoadingVideo();
                    getView().switchVideoQuality(getView().getCurrentPlayingVideoQuality());
                    getView().seekVideoTo(position);
                }
                else {
                    getView().hideLoadingVideo();
                    getView().showRetryButton();
                    getView().showError(R.string.no_internet_connection_prompt);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisplayPlayerVideoInfoEvent(DisplayPlayerVideoInfoEvent event) {
        if (isViewAttached()) {
            getView().displayVideoInfo(event.video);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisplayPlayerPlaylistEvent(DisplayPlayerPlaylistEvent event) {
        if (isViewAttached()) {
            totalVideosQuantity = event.season.videos.size();
            int position = 0;
            // position stays 0 when the current video is not found in the season.
            for (int i = 0; i < totalVideosQuantity; i++) {
                Video video = event.season.videos.get(i);
                if (event.currentPlayingVideo.getVideoId().equals(video.getVideoId())) {
                    position = i;
                    break;
                }
            }
            // The ordinal shown is 1-based, and mirrored in reversed order as in
            // onPlayVideoInListEvent.
            getView().displayPlayerPlaylist(event.season.name,
                    (isReverseListVideos ? totalVideosQuantity - 1 - position : position) + 1, totalVideosQuantity);
            // Example with 5 videos and index 1. Reversed, the ordinal is 5 - 1 - 1 + 1 = 4,
            // previous shows since 1 < 4, and next shows since 1 > 0. Not reversed, index 4 gives
            // ordinal 5, shows previous, and hides next because 4 < 4 fails.
            if (isReverseListVideos) {
                getView().changeBtnPreVisibility(position < totalVideosQuantity - 1);
                getView().changeBtnNextVisibility(totalVideosQuantity > 1 && position > 0);
            }
            else {
                getView().changeBtnPreVisibility(position > 0);
                getView().changeBtnNextVisibility(totalVideosQuantity > 1 && position < totalVideosQuantity - 1);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayVideoInListEvent(PlayVideoInListEvent event) {
        if (isViewAttached()) {
            // event.position is an index into the underlying list. It is mirrored only for the
            // displayed ordinal, while button visibility below uses the raw index. For example,
            // with 6 videos reversed, index 0 shows ordinal 6, hides next and shows previous.
            int position = event.position;
            if (isReverseListVideos) {
                position = totalVideosQuantity - 1 - position;
            }
            getView().changeCurrentPlayingVideoOrdinal(position + 1, totalVideosQuantity);

            if (isReverseListVideos) {
                getView().changeBtnPreVisibility(event.position < totalVideosQuantity - 1);
                getView().changeBtnNextVisibility(totalVideosQuantity > 1 && event.position > 0);
            }
            else {
                getView().changeBtnPreVisibility(event.position > 0);
                getView().changeBtnNextVisibility(totalVideosQuantity > 1 && event.position < totalVideosQuantity - 1);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReverseListVideosEvent(ReverseListVideosEvent event) {
        // Only the flag changes here; the ordinal and buttons are recomputed on the next playlist
        // or play-in-list event.
        isReverseListVideos = !isReverseListVideos;
    }
}

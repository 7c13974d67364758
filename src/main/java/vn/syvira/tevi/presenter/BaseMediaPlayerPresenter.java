/*
 * Drives a media player view: it passes play, pause, seek and gesture input to the attached view,
 * hides the media controls 5000 ms after they are shown, and counts seconds watched toward a
 * rate-app prompt while playback runs. State is kept across calls. The video link and resume
 * position are replayed when the media service binds. A resume-after-pause flag is set by onPause
 * and consumed by onResume or a PlayVideoAtPositionEvent. Gesture baselines are reset by the
 * scroll-ended callbacks. attachView registers with the default EventBus and reads the gesture
 * area size, and detachView unregisters.
 */
package vn.syvira.tevi.presenter;

import android.provider.Settings;

import com.crashlytics.android.Crashlytics;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.base.SubscriberImpl;
import vn.syvira.tevi.base.TeviApplication;
import vn.syvira.tevi.model.RateAppEnt;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.model.eventbus.PIPEvent;
import vn.syvira.tevi.model.eventbus.PlayVideoAtPositionEvent;
import vn.syvira.tevi.model.eventbus.PlayVideoEvent;
import vn.syvira.tevi.model.eventbus.RequestOrientationEvent;
import vn.syvira.tevi.model.eventbus.VideoPlayCompletedEvent;
import vn.syvira.tevi.util.PrefUtil;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.MediaPlayerView;

public class BaseMediaPlayerPresenter<V extends MediaPlayerView> extends BasePresenter<V> {

    private static final int AUTO_HIDE_MEDIA_CONTROLS_DURATION = 5000;

    private Subscription autoHideMediaControlsContainerSubscription;
    private Subscription videoViewedCounterSubscription;
    private PublishSubject<Boolean> mediaControlsPublishSubject = PublishSubject.create();

    private boolean resumeAfterPause = false;
    private String videoLink;

    protected boolean forceShowMediaControls = false;
    private int currentPosition;

    /**
     * The link is stored before the attach check, so onMediaServiceBound can still start it when
     * no view was attached here.
     */
    public void playVideo(String videoLink) {
        this.videoLink = videoLink;
        if (!isViewAttached()) return;
        getView().showLoadingVideo();
        getView().updateVideoProgress(0, getView().getVideoDuration());
        getView().playVideo(videoLink);
    }

    /**
     * Replays the stored link and seeks to the saved position only if it is above zero; setting it
     * to -1 afterwards makes the seek happen once per saved position.
     */
    public void onMediaServiceBound() {
        if (!isViewAttached()) return;
        if (videoLink != null) {
            getView().playVideo(videoLink);
            if (currentPosition > 0) {
                getView().seekVideoTo(currentPosition);
                currentPosition = -1;
            }
        }
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * Resumes only when onPause paused a video that was playing, so a video the user paused stays
     * paused.
     */
    public void onResume() {
        if (!isViewAttached()) return;
        if (resumeAfterPause) {
            resumeAfterPause = false;
            getView().resumeVideo();
            startVideoViewedCounterIfNeed();
        }
    }

    public void onPause() {
        if (!isViewAttached()) return;
        if (getView().isPlayingVideo()) {
            resumeAfterPause = true;
            getView().pauseVideo();
            stopVideoViewedCounter();
            // The seek bar position is kept so a later service bind or PlayVideoAtPositionEvent
            // can seek back to it.
            currentPosition = getView().getCurrentSeekBarPosition();
        }
    }

    /**
     * Cancels the pending timer first so only one hide timer is live. After 5000 ms, if the user
     * is not dragging the seek bar, a playing video gets its controls hidden with animation and
     * the fast-forward popup closed; a paused video gets showControlButtons(false).
     */
    public void scheduleAutoHideMediaControls() {
        unsubscribeAutoHideMediaControls();
        removeSubscription(autoHideMediaControlsContainerSubscription);
        autoHideMediaControlsContainerSubscription = Util.delayExecute(AUTO_HIDE_MEDIA_CONTROLS_DURATION)
                .subscribe(new SubscriberImpl<Long>() {
                    @Override
                    public void onNext(Long tick) {
                        if (!getView().isUserSeekingVideo()) {
                            if (getView().isPlayingVideo()) {
                                hideMediaControlButtons(true);
                                getView().hideFastForwardPopup();
                            } else {
                                getView().showControlButtons(false);
                            }
                        }
                    }
                });
        addSubscription(autoHideMediaControlsContainerSubscription);
    }

    public void unsubscribeAutoHideMediaControls() {
        if (autoHideMediaControlsContainerSubscription != null && !autoHideMediaControlsContainerSubscription.isUnsubscribed()) {
            autoHideMediaControlsContainerSubscription.unsubscribe();
        }
    }

    /**
     * Stops any running counter first so repeated calls never run two timers. No counting if the
     * prompt was shown this session or the app was rated. REMIND_LATER waits until
     * lastCheckTimestamp plus 86,400,000 ms; IGNORE waits plus 432,000,000 ms. Both products fit
     * in an int. Any other rejectType counts at once.
     */
    public void startVideoViewedCounterIfNeed() {
        stopVideoViewedCounter();
        if (TeviApplication.showedRateApp) return;
        RateAppEnt rateAppEnt = PrefUtil.getRateApp();
        if (rateAppEnt.rated) return;
        switch (rateAppEnt.rejectType) {
            case REMIND_LATER:
                long oneDay = 24 * 60 * 60 * 1000;
                if (rateAppEnt.lastCheckTimestamp + oneDay > System.currentTimeMillis()) return;
                break;
            case IGNORE:
                long fiveDays = 5 * 24 * 60 * 60 * 1000;
                if (rateAppEnt.lastCheckTimestamp + fiveDays > System.currentTimeMillis()) return;
                break;
        }
        // Each one-second tick adds one second to the stored viewed total until the subscription
        // is stopped.
        videoViewedCounterSubscription = Observable.interval(1, TimeUnit.SECONDS).subscribe(new SubscriberImpl<Long>() {
            @Override
            public void onNext(Long tick) {
                PrefUtil.increaseVideoViewedSeconds();
            }
        });
        addSubscription(videoViewedCounterSubscription);
    }

    public void stopVideoViewedCounter() {
        if (videoViewedCounterSubscription != null && !videoViewedCounterSubscription.isUnsubscribed()) {
            videoViewedCounterSubscription.unsubscribe();
        }
    }

    /**
     * While forceShowMediaControls is set, hide requests are ignored, so the controls stay
     * visible.
     */
    public void hideMediaControlButtons(boolean animated) {
        if (!isViewAttached() || forceShowMediaControls) return;
        getView().hideControlButtons(animated);
    }

    @Override
    public void attachView(V view) {
        super.attachView(view);
        EventBus.getDefault().register(this);
        gestureAreaWidth = view.getGestureAreaWidth();
        gestureAreaHeight = view.getGestureAreaHeight();
        // Video taps arrive through the subject. throttleFirst keeps the first tap and drops any
        // others within 300 ms, so a quick double tap toggles once. A tap hides visible controls,
        // or shows hidden ones and schedules their auto-hide.
        addSubscription(mediaControlsPublishSubject
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .doOnNext(ignored -> {
                    if (!isViewAttached()) return;
                    if (getView().isShowingMediaControls()) {
                        hideMediaControlButtons(true);
                    } else {
                        getView().showControlButtons(true);
                        scheduleAutoHideMediaControls();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberImpl<>()));
    }

    @Override
    public void detachView(boolean retainInstance) {
        EventBus.getDefault().unregister(this);
        super.detachView(retainInstance);
    }

    /**
     * Pausing cancels auto-hide so the controls stay up while paused, and stops the viewed
     * counter; resuming restarts the counter and hides the controls.
     */
    public void onBtnPlayClicked() {
        if (!isViewAttached()) return;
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

    /**
     * Read from the view in attachView and zero before it; both are divisors in the gesture math.
     */
    private int gestureAreaHeight = 0;
    private int gestureAreaWidth = 0;
    private int maxVolume;

    public void onBtnOrientationClicked() {
        if (!isViewAttached()) return;
        EventBus.getDefault().post(new RequestOrientationEvent());
    }

    public void onVideoViewClicked() {
        mediaControlsPublishSubject.onNext(true);
    }

    public void onUserSeekingVideo(int progress, int duration) {
        if (!isViewAttached()) return;
        stopVideoViewedCounter();
        unsubscribeAutoHideMediaControls();
        getView().updateVideoProgress(progress, duration);
    }

    public void onUserStopSeekingVideo(int progress) {
        if (!isViewAttached()) return;
        startVideoViewedCounterIfNeed();
        scheduleAutoHideMediaControls();
        getView().seekVideoTo(progress);
    }

    public void onSurfaceTextureUpdated(int progress, int duration) {
        if (!isViewAttached()) return;
        if (!getView().isUserSeekingVideo()) {
            getView().updateVideoProgress(progress, duration);
        }
    }

    /**
     * A value of -1 means no gesture in progress: the first scroll event captures the baseline
     * from the view, and the matching ended callback resets it.
     */
    private int seekTimeTemp = -1;
    private int brightnessTemp = -1;
    private int volumeTemp = -1;

    /**
     * Each call computes from the baseline taken at gesture start, not from the previous call:
     * distance/5, as a fraction of the width, times the duration, then clamped to 0..duration.
     * Example: width 1000, duration 600,000 ms, baseline 60,000, distance 500: 100/1000*600,000 =
     * 60,000, so seekTime 120,000 and the popup shows 120 s.
     */
    public void onGroupGestureHorizontalScroll(float distance) {
        if (!isViewAttached()) return;
        int seekFactor = 5;
        float realDistance = distance / seekFactor;
        if (seekTimeTemp == -1) {
            seekTimeTemp = getView().getCurrentSeekBarPosition();
        }
        int duration = getView().getVideoDuration();
        int seekTime = (int) (seekTimeTemp + (realDistance / gestureAreaWidth) * duration);
        if (seekTime < 0) seekTime = 0;
        else if (seekTime > duration) seekTime = duration;

        // Update views
        getView().showFastForwardPopup();
        // The direction icon changes only when the whole second differs from the popup's current
        // value; forward if it grew.
        if (seekTime / 1000 != getView().getFastForwardProgress()) {
            getView().changeFastForwardIcon(seekTime / 1000 > getView().getFastForwardProgress());
        }
        getView().updateFastForwardTime(Util.formatDuration(seekTime / 1000), Util.formatDuration(duration / 1000));
        getView().updateFastForwardProgress(seekTime / 1000, duration / 1000);
    }

    /**
     * The baseline is reset before the attach check so the next gesture always re-reads it. The
     * seek uses the popup's whole seconds times 1000, so a gesture ending at 120,750 ms seeks to
     * 120,000.
     */
    public void onGroupGestureHorizontalScrollEnded() {
        seekTimeTemp = -1;
        if (!isViewAttached()) return;
        getView().hideFastForwardPopup();
        int videoSeekTime = getView().getFastForwardProgress() * 1000;
        getView().seekVideoTo(videoSeekTime);
        getView().updateVideoProgress(videoSeekTime, getView().getVideoDuration());
        scheduleAutoHideMediaControls();
    }

    /**
     * The distance is subtracted, so a positive distance lowers the level: baseline minus
     * distance/height times MAX_BRIGHTNESS, clamped to 0..MAX_BRIGHTNESS.
     */
    public void onBrightnessBarScroll(float distance) {
        if (!isViewAttached()) return;
        if (brightnessTemp == -1) {
            brightnessTemp = getView().getBrightness();
        }
        int maxBrightness = Constants.MAX_BRIGHTNESS;
        int newBrightness = (int) (brightnessTemp - (distance / gestureAreaHeight) * maxBrightness);
        if (newBrightness < 0) newBrightness = 0;
        else if (newBrightness > maxBrightness) newBrightness = maxBrightness;
        if (getView().getBrightnessMode() == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            getView().setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
        getView().setBrightness(newBrightness);
        getView().showBrightnessBar();
        getView().updateBrightnessBar(newBrightness);
    }

    public void onBrightnessBarScrollEnded() {
        brightnessTemp = -1;
        if (!isViewAttached()) return;
        getView().hideBrightnessBar();
    }

    /**
     * The max volume is read once per gesture with the baseline. Example: volume 7, max 15, height
     * 800, distance 160: 7 - 0.2*15 = 4.
     */
    public void onVolumeBarScroll(float distance) {
        if (!isViewAttached()) return;
        if (volumeTemp == -1) {
            volumeTemp = getView().getMusicStreamVolume();
            maxVolume = getView().getMusicStreamMaxVolume();
        }
        int newVolume = (int) (volumeTemp - (distance / gestureAreaHeight) * maxVolume);
        if (newVolume < 0) newVolume = 0;
        else if (newVolume > maxVolume) newVolume = maxVolume;
        getView().setMusicStreamVolume(newVolume);
        getView().showVolumeBar();
        getView().updateVolumeBar(newVolume);
    }

    public void onVolumeBarScrollEnded() {
        volumeTemp = -1;
        if (!isViewAttached()) return;
        getView().hideVolumeBar();
    }

    /**
     * Once prepared, playback starts and progress, play icon, auto-hide, loading indicator and
     * viewed counter are all brought in line with it.
     */
    public void onPrepared() {
        if (!isViewAttached()) return;
        getView().resumeVideo();
        getView().updateVideoProgress(getView().getCurrentSeekBarPosition(), getView().getVideoDuration());
        getView().changeButtonPlayPauseIcon(getView().isPlayingVideo());
        scheduleAutoHideMediaControls();
        getView().hideLoadingVideo();
        startVideoViewedCounterIfNeed();
    }

    public void onPlay() {
        if (!isViewAttached()) return;
        getView().hideLoadingVideo();
        getView().changeButtonPlayPauseIcon(getView().isPlayingVideo());
    }

    /**
     * The percent is ignored: any buffering update shows the loading indicator, which onPlay,
     * onPrepared or an error hide again.
     */
    public void onBufferingUpdate(int percent) {
        if (!isViewAttached()) return;
        getView().showLoadingVideo();
    }

    /**
     * Other subscribers learn of the end through VideoPlayCompletedEvent.
     */
    public void onCompletion() {
        if (!isViewAttached()) return;
        getView().changeButtonPlayPauseIcon(getView().isPlayingVideo());
        stopVideoViewedCounter();
        EventBus.getDefault().post(new VideoPlayCompletedEvent());
    }

    /**
     * The error is reported to Crashlytics before the failure message and retry button are shown.
     */
    public void onPlayVideoError(Throwable e) {
        if (!isViewAttached()) return;
        Crashlytics.logException(e);
        getView().hideLoadingVideo();
        getView().showFailToPlayVideo();
        getView().showRetryButton();
    }

    public void onBtnPIPClicked() {
        if (!isViewAttached()) return;
        EventBus.getDefault().post(new PIPEvent());
    }

    /**
     * Priority 1 runs this before lower-priority subscribers. If attached, it stores the position;
     * only a video paused by onPause is resumed and seeked, otherwise the position waits for
     * onMediaServiceBound. If not attached, it posts a PlayVideoEvent for a new Video carrying
     * only the id.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.POSTING)
    public void onPlayVideoAtPositionEvent(PlayVideoAtPositionEvent event) {
        if (isViewAttached()) {
            currentPosition = event.position;
            if (resumeAfterPause) {
                resumeAfterPause = false;
                getView().resumeVideo();
                startVideoViewedCounterIfNeed();
                if (currentPosition != -1) {
                    getView().seekVideoTo(currentPosition);
                    currentPosition = -1;
                }
            }
        } else {
            Video video = new Video();
            video.setVideoId(event.video.getVideoId());
            EventBus.getDefault().post(new PlayVideoEvent(video));
        }
        // EventBus allows cancelling delivery only from a POSTING-mode handler, which is why this
        // subscriber uses that thread mode.
        EventBus.getDefault().cancelEventDelivery(event);
    }
}

/*
 * Plays a video file on a TextureView and acts as the passive view for
 * OfflineMediaPlayerPresenter. In onResume the fragment starts and binds MediaService, then hands
 * it the TextureView together with a state listener. Playback events, button clicks, seek-bar
 * drags and swipe gestures are all forwarded to the presenter, which answers by calling the view
 * methods below. The mBound flag and the mediaService reference are shared state, set together by
 * the service connection, and the playback calls check mBound before touching the service. The
 * seek bar counts whole seconds while the presenter and service use milliseconds, so values are
 * multiplied or divided by 1000 at that boundary.
 */
package vn.syvira.tevi.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import vn.syvira.tevi.R;
import vn.syvira.tevi.base.BaseFragment;
import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.base.SubscriberImpl;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.presenter.OfflineMediaPlayerPresenter;
import vn.syvira.tevi.ui.PIPVideoService;
import vn.syvira.tevi.ui.VerticalSeekBar;
import vn.syvira.tevi.ui.gesturedetect.BrightnessHelper;
import vn.syvira.tevi.ui.gesturedetect.MediaGestureControllerView;
import vn.syvira.tevi.ui.gesturedetect.MediaGestureEventListener;
import vn.syvira.tevi.ui.player.IVideoStateListener;
import vn.syvira.tevi.ui.player.MediaService;
import vn.syvira.tevi.util.DialogUtil;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.OfflineMediaPlayerView;

/**
 * Implements every OfflineMediaPlayerView callback and routes all clicks through the single
 * onClick switch, so the presenter never touches views or the service directly.
 */
public class OfflineMediaPlayerFragment extends BaseFragment<OfflineMediaPlayerView, OfflineMediaPlayerPresenter> implements OfflineMediaPlayerView, View.OnClickListener {

    /**
     * Fade length in milliseconds for the media controls; non-animated show and hide use a
     * duration of 0, which jumps straight to the end value.
     */
    private static final int ANIMATION_DURATION = 300;

    /**
     * True while the user drags the seek bar or swipes horizontally on a gesture area; the
     * presenter reads it through isUserSeekingVideo(), and onProgressChanged keeps forwarding
     * progress while it stays set.
     */
    private boolean isUserSeekingVideo = false;
    /**
     * True from onServiceConnected until onServiceDisconnected or the unbind in onDestroyView;
     * whenever it is true, mediaService is non-null.
     */
    private boolean mBound;

    private ImageButton btnBack;
    private ImageButton btnPIP;
    private ViewGroup mediaControlsContainer;
    private ProgressBar loadingView;
    private TextureView videoView;

    // Main controls
    private ImageButton btnPlayPause;
    private TextView tvVideoTitle;
    private ImageButton btnOrientation;
    private ImageButton btnViewLater;
    private SeekBar seekBar;
    private TextView tvVideoProgress;
    private TextView tvVideoDuration;

    // Bright, volume bar controls
    private ViewGroup groupGesture;
    private ViewGroup groupBrightnessBar;
    private VerticalSeekBar brightnessBar;
    private ViewGroup groupVolumeBar;
    private VerticalSeekBar volumeBar;
    private ImageView ivVolume;

    // Fast forward controls
    private ViewGroup groupFastForward;
    private ImageView ivFastForward;
    private TextView tvFastForward;
    private ProgressBar fastForwardBar;

    private ViewGroup groupTopTitle;
    private MediaService mediaService;
    private AudioManager audioManager;
    private ViewGroup rootView;
    private ObjectAnimator mediaControlsAnimator;
    /**
     * Handed to MediaService.bindTextureView, so the service reports playback events here and each
     * one is translated into a presenter call.
     */
    private IVideoStateListener playStateListener = new IVideoStateListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            getPresenter().onPrepared();
        }

        // The first rendered frame is reported to the presenter as onPlay as well, so the playing
        // state is applied once a frame is actually on screen.
        @Override
        public void onFirstVideoFrameRendered() {
            getPresenter().onPlay();
        }

        @Override
        public void onPlay() {
            getPresenter().onPlay();
        }

        @Override
        public void onBuffer() {
            // The buffer percentage is read from mediaService, which is null before binding and
            // after a disconnect, hence the mBound guard.
            if (mBound)
                getPresenter().onBufferingUpdate(mediaService.getBufferPercentage());
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            getPresenter().onCompletion();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returns false and does nothing here; playback failures reach the presenter through
            // onStopWithExternalError instead.
            return false;
        }

        @Override
        public boolean onStopWithExternalError(int position) {
            // The position argument is not passed on; the presenter only receives a generic
            // exception and decides how to show the failure.
            getPresenter().onPlayVideoError(new Exception("Play video error"));
            return true;
        }

        @Override
        public void onVideoProgressUpdate(int currentPosition, int duration) {
            // Progress ticks from the service arrive in milliseconds and go straight to the
            // presenter, which in turn calls updateVideoProgress.
            getPresenter().onSurfaceTextureUpdated(currentPosition, duration);
        }

    };
    /**
     * Connects the bound MediaService to this screen; the service is reached only through the
     * binder cast below.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The texture view is attached and mBound is set before the presenter is told, because
            // the presenter's reaction (such as playVideo) checks mBound and would otherwise be
            // ignored.
            mediaService = ((MediaService.MediaPlayerBinder) service).getService();
            mediaService.bindTextureView(videoView, playStateListener);
            mBound = true;
            getPresenter().onMediaServiceBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Both fields are cleared together so that every mBound check also protects against
            // the null reference.
            mediaService = null;
            mBound = false;
        }
    };

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_media_player;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root view takes the fragment as click listener; listenToVideoViewClick and
        // removeListenToVideoViewClick later switch this on and off.
        rootView = (ViewGroup) view.findViewById(R.id.media_player_rootView);
        rootView.setOnClickListener(this);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        btnBack = (ImageButton) view.findViewById(R.id.media_player_btnBack);
        btnBack.setOnClickListener(this);

        groupTopTitle = (ViewGroup) view.findViewById(R.id.media_player_groupTopTitle);
        tvVideoTitle = (TextView) groupTopTitle.findViewById(R.id.media_player_tvVideoTitle);

        // Share, download and view-later buttons are hidden here, and no listeners are attached to
        // them; btnViewLater is still kept as a field because displayVideoInfo sets its icon.
        ImageButton btnShare = (ImageButton) groupTopTitle.findViewById(R.id.media_player_btnShare);
        btnShare.setVisibility(View.GONE);

        ImageButton btnDownload = (ImageButton) groupTopTitle.findViewById(R.id.media_player_btnDownload);
        btnDownload.setVisibility(View.GONE);

        btnViewLater = (ImageButton) groupTopTitle.findViewById(R.id.media_player_btnViewLater);
        btnViewLater.setVisibility(View.GONE);

        btnPIP = (ImageButton) groupTopTitle.findViewById(R.id.media_player_btnPIP);
        btnPIP.setOnClickListener(this);

        videoView = (TextureView) view.findViewById(R.id.media_player_videoView);
        loadingView = (ProgressBar) view.findViewById(R.id.media_player_loadingView);

        mediaControlsContainer = (ViewGroup) view.findViewById(R.id.media_player_mediaControlsContainer);

        btnPlayPause = (ImageButton) mediaControlsContainer.findViewById(R.id.media_player_btnPlayPause);
        btnPlayPause.setOnClickListener(this);

        seekBar = (SeekBar) view.findViewById(R.id.media_player_seekBar);
        // Converts seek-bar seconds to milliseconds for the presenter.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Once a user change sets the flag, later programmatic progress changes are
                // forwarded too until tracking stops; e.g. progress 75 with max 600 sends 75000 ms
                // of 600000 ms.
                if (fromUser) {
                    isUserSeekingVideo = true;
                }
                if (isUserSeekingVideo) {
                    getPresenter().onUserSeekingVideo(progress * 1000, seekBar.getMax() * 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The flag is cleared before reporting the final position, so the presenter
                // already sees seeking as finished; progress 42 is reported as 42000 ms.
                isUserSeekingVideo = false;
                getPresenter().onUserStopSeekingVideo(seekBar.getProgress() * 1000);
            }

        });

        tvVideoProgress = (TextView) view.findViewById(R.id.media_player_tvVideoProgress);
        tvVideoDuration = (TextView) view.findViewById(R.id.media_player_tvVideoDuration);

        btnOrientation = (ImageButton) view.findViewById(R.id.media_player_btnOrientation);
        btnOrientation.setOnClickListener(this);

        groupGesture = (ViewGroup) view.findViewById(R.id.media_player_groupGesture);

        /*
        Left side of group gesture(groupGesture). It captures gestures at left side of the
        media player. This area controls the brightness of the screen when user
        swipes up/down. However, when user swipes left/right, this area controls the
        fast forward.
         */
        MediaGestureControllerView groupLeftGesture = (MediaGestureControllerView) view.findViewById(R.id.media_player_groupLeftGesture);
        // A tap on either gesture side is treated the same as a click on the video; a horizontal
        // swipe sets isUserSeekingVideo for its duration and passes the scroll delta on for
        // fast-forward handling.
        groupLeftGesture.setMediaGestureEventListener(new MediaGestureEventListener() {
            @Override
            public void onTap() {
                getPresenter().onVideoViewClicked();
            }

            @Override
            public void onHorizontalScroll(MotionEvent event, float delta) {
                isUserSeekingVideo = true;
                getPresenter().onGroupGestureHorizontalScroll(delta);
            }

            @Override
            public void onHorizontalScrollEnded(MotionEvent event) {
                isUserSeekingVideo = false;
                getPresenter().onGroupGestureHorizontalScrollEnded();
            }

            @Override
            public void onVerticalScroll(MotionEvent event, float delta) {
                getPresenter().onBrightnessBarScroll(delta);
            }

            @Override
            public void onVerticalScrollEnded(MotionEvent event) {
                getPresenter().onBrightnessBarScrollEnded();
            }
        });

        /*
        Right side of group gesture(groupGesture). It captures gestures at right side of the
        media player. This area controls the volume of the audio when user swipes up/down.
        However, when user swipes left/right, this area controls the
        fast forward.
         */
        MediaGestureControllerView groupRightGesture = (MediaGestureControllerView) view.findViewById(R.id.media_player_groupRightGesture);
        // Mirrors the left-side listener in every callback except the vertical ones, which drive
        // volume instead of brightness.
        groupRightGesture.setMediaGestureEventListener(new MediaGestureEventListener() {
            @Override
            public void onTap() {
                getPresenter().onVideoViewClicked();
            }

            @Override
            public void onHorizontalScroll(MotionEvent event, float delta) {
                isUserSeekingVideo = true;
                getPresenter().onGroupGestureHorizontalScroll(delta);
            }

            @Override
            public void onHorizontalScrollEnded(MotionEvent event) {
                isUserSeekingVideo = false;
                getPresenter().onGroupGestureHorizontalScrollEnded();
            }

            @Override
            public void onVerticalScroll(MotionEvent event, float delta) {
                getPresenter().onVolumeBarScroll(delta);
            }

            @Override
            public void onVerticalScrollEnded(MotionEvent event) {
                getPresenter().onVolumeBarScrollEnded();
            }
        });

        groupBrightnessBar = (ViewGroup) view.findViewById(R.id.media_player_groupBrightnessBar);
        brightnessBar = (VerticalSeekBar) view.findViewById(R.id.media_player_brightnessBar);
        // Values later passed to updateBrightnessBar are drawn against this
        // Constants.MAX_BRIGHTNESS ceiling.
        brightnessBar.setMax(Constants.MAX_BRIGHTNESS);

        groupVolumeBar = (ViewGroup) view.findViewById(R.id.media_player_groupVolumeBar);
        volumeBar = (VerticalSeekBar) view.findViewById(R.id.media_player_volumeBar);
        // The bar shares the music stream's index range, so a stream volume maps one-to-one onto
        // bar progress; with a max of 15, volume 7 shows as 7 of 15.
        volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

        ivVolume = (ImageView) view.findViewById(R.id.media_player_ivVolume);

        // The quality selector is hidden and gets no listener on this screen.
        Button btnQuality = (Button) view.findViewById(R.id.media_player_btnQuality);
        btnQuality.setVisibility(View.GONE);

        groupFastForward = (ViewGroup) view.findViewById(R.id.media_player_groupFastForward);
        ivFastForward = (ImageView) view.findViewById(R.id.media_player_ivFastForward);
        tvFastForward = (TextView) view.findViewById(R.id.media_player_tvFastForward);
        fastForwardBar = (ProgressBar) view.findViewById(R.id.media_player_fastForwardBar);

        // A single animator serves both directions: start() fades alpha up to 1 for showing,
        // reverse() plays it back to 0 for hiding.
        mediaControlsAnimator = ObjectAnimator.ofFloat(mediaControlsContainer, "alpha", 0, 1); // lay gia tri theo kieu float tu 0.0 -> 1.0f
        mediaControlsAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is notified before the PIP service is closed and before the media service
        // binding is checked.
        getPresenter().onResume();

        // Closing PIP video service if it is running
        if (Util.isServiceRunning(getContext(), PIPVideoService.class)) {
            // The running PIP service gets a close action as a start command instead of being
            // stopped directly, leaving the closing steps to the service.
            Intent pipIntent = new Intent(getContext(), PIPVideoService.class);
            pipIntent.setAction(PIPVideoService.ACTION_CLOSE);
            getActivity().startService(pipIntent);
        }

        // On the first resume the service is started through the application context so it stays
        // alive independently of this binding, then bound with BIND_AUTO_CREATE; it is started
        // only if not already running.
        if (!mBound) {
            Intent intent = new Intent(getContext(), MediaService.class);
            if (!Util.isServiceRunning(getContext(), MediaService.class))
                getActivity().getApplicationContext().startService(intent);
            getContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } else {
            // On a later resume while still bound, the presenter takes the service's current
            // position and the TextureView and listener are attached again.
            getPresenter().setCurrentPosition(mediaService.getCurrentPosition());
            mediaService.bindTextureView(videoView, playStateListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the presenter reacts to pausing; the binding stays in place until onDestroyView.
        getPresenter().onPause();
    }

    @Override
    public void onDestroyView() {
        // Unbinds first, then stops MediaService unless PIPVideoService is running, in which case
        // the media service is left running.
        if (mBound) {
            getActivity().unbindService(connection);
            mBound = false;
        }
        if (!Util.isServiceRunning(getContext(), PIPVideoService.class))
            getActivity().getApplicationContext().stopService(new Intent(getContext(), MediaService.class));
        super.onDestroyView();
    }

    public SeekBar getSeekBar() {
        return this.seekBar;
    }

    @Override
    public void showLoadingVideo() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadingVideo() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showFailToPlayVideo() {
        // The dialog shows the play_video_fail string; the null argument means no extra callback
        // is passed.
        DialogUtil.showOkDialog(getContext(), getString(R.string.play_video_fail), true, null);
    }

    @Override
    public void showError(int msgId) {

    }

    @Override
    public void showControlButtons(boolean animated) {
        // Listeners are cleared first because the animator is shared; otherwise a pending hide
        // listener could still set GONE after a show.
        mediaControlsAnimator.removeAllListeners();
        mediaControlsAnimator.setDuration(animated ? ANIMATION_DURATION : 0);
        mediaControlsAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Visibility is set when the fade starts so the rising alpha is actually visible.
                mediaControlsContainer.setVisibility(View.VISIBLE);
            }
        });
        mediaControlsAnimator.start();
    }

    @Override
    public void hideControlButtons(boolean animated) {
        // reverse() runs from the current alpha back to 0, and the container is set GONE only when
        // that ends so the fade-out stays visible.
        mediaControlsAnimator.removeAllListeners();
        mediaControlsAnimator.setDuration(animated ? ANIMATION_DURATION : 0);
        mediaControlsAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mediaControlsContainer.setVisibility(View.GONE);
            }
        });
        mediaControlsAnimator.reverse();
    }

    @Override
    public boolean isPlayingVideo() {
        // The short-circuit keeps isPlaying from being called on a null service.
        return mBound && mediaService.isPlaying();
    }

    @Override
    public boolean isShowingMediaControls() {
        return this.mediaControlsContainer.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isUserSeekingVideo() {
        return this.isUserSeekingVideo;
    }

    @Override
    public void updateVideoProgress(int currentProgressInMillis, int videoDurationInMillis) {
        // Milliseconds are truncated to whole seconds for both the label and the bar; 65999 ms
        // shows as 65 s.
        tvVideoProgress.setText(Util.formatDuration(currentProgressInMillis / 1000));
        seekBar.setProgress(currentProgressInMillis / 1000);
    }

    @Override
    public void displayVideoInfo(Video video) {
        // Sets the seek-bar maximum to the video duration in seconds, which getVideoDuration
        // converts back to milliseconds; while unbound the progress label reads "00:00".
        tvVideoTitle.setText(video.getTitle());
        btnViewLater.setImageResource(video.isSubscribed() ? R.drawable.ic_view_later_active : R.drawable.ic_view_later_white);
        seekBar.setMax(video.getDuration());
        tvVideoProgress.setText(mBound ? Util.formatDuration(mediaService.getCurrentPosition() / 1000) : "00:00");
        tvVideoDuration.setText(Util.formatDuration(video.getDuration()));
    }

    /**
     * Waits 300 ms through Util.delayExecute before seeking, so the seek happens after this call
     * returns rather than immediately.
     */
    public void setStartPosition(final int millis) {
        Util.delayExecute(300).subscribe(new SubscriberImpl<Long>() {
            @Override
            public void onNext(Long aLong) {
                seekVideoTo(millis);
            }
        });
    }

    @Override
    public void seekVideoTo(int millis) {
        // The presenter records the position even while unbound; the service seek happens only
        // once bound.
        getPresenter().setCurrentPosition(millis);
        if (mBound) {
            mediaService.seekTo(millis);
        }
    }

    @Override
    public int getCurrentSeekBarPosition() {
        // Converts the bar's seconds to milliseconds; a progress of 90 returns 90000.
        return seekBar.getProgress() * 1000;
    }

    @Override
    public int getVideoDuration() {
        return seekBar.getMax() * 1000;
    }

    @Override
    public void showVideoTopTitle() {
        groupTopTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideVideoTopTitle() {
        groupTopTitle.setVisibility(View.GONE);
    }

    @Override
    public void showGroupGesture() {
        groupGesture.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideGroupGesture() {
        // Hiding the gesture group also hides the fast-forward popup, so no popup is left over
        // after gestures are hidden.
        groupGesture.setVisibility(View.GONE);
        groupFastForward.setVisibility(View.GONE);
    }

    @Override
    public void showBrightnessBar() {
        groupBrightnessBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBrightnessBar() {
        groupBrightnessBar.setVisibility(View.GONE);
    }

    @Override
    public int getBrightness() {
        // Brightness reads and writes go through BrightnessHelper using the fragment's context.
        return BrightnessHelper.getBrightness(getContext());
    }

    @Override
    public int getBrightnessMode() {
        return BrightnessHelper.getBrightnessMode(getContext());
    }

    @Override
    public void setBrightness(int brightness) {
        BrightnessHelper.setBrightness(getContext(), brightness);
    }

    @Override
    public void setBrightnessMode(int mode) {
        BrightnessHelper.setBrightnessMode(getContext(), mode);
    }

    @Override
    public void updateBrightnessBar(int brightness) {
        brightnessBar.setProgress(brightness);
    }

    @Override
    public void showVolumeBar() {
        groupVolumeBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideVolumeBar() {
        groupVolumeBar.setVisibility(View.GONE);
    }

    @Override
    public int getMusicStreamVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public int getMusicStreamMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void setMusicStreamVolume(int volume) {
        // A flags value of 0 changes the stream volume without showing the system volume panel.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    @Override
    public void updateVolumeBar(int volume) {
        volumeBar.setProgress(volume);
        // The icon switches to mute only at exactly 0; any positive volume shows the enabled icon.
        ivVolume.setImageResource(volume > 0 ? R.drawable.ic_volume_enable : R.drawable.ic_volume_mute);
    }

    @Override
    public int getGestureAreaHeight() {
        // Takes the screen size's x component minus the button_height dimension in pixels; with an
        // x of 1920 and a 48 px button it returns 1872.
        return Util.getScreenSize(getActivity()).x - (int) getContext().getResources().getDimension(R.dimen.button_height);
    }

    @Override
    public int getGestureAreaWidth() {
        // Uses the screen size's y component.
        return Util.getScreenSize(getActivity()).y;
    }

    @Override
    public void changeBtnOrientationIcon(boolean fullscreen) {
        // In fullscreen the button offers a return to portrait, otherwise it offers fullscreen.
        btnOrientation.setImageResource(fullscreen ? R.drawable.selector_button_portrait : R.drawable.selector_button_fullscreen);
    }

    @Override
    public void showFastForwardPopup() {
        groupFastForward.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFastForwardPopup() {
        groupFastForward.setVisibility(View.GONE);
    }

    @Override
    public int getFastForwardProgress() {
        return fastForwardBar.getProgress();
    }

    @Override
    public void changeFastForwardIcon(boolean fastForward) {
        ivFastForward.setImageResource(fastForward ? R.drawable.ic_fast_forward : R.drawable.ic_rewind);
    }

    @Override
    public void updateFastForwardTime(String seekTime, String videoDurationTime) {
        // Both time strings are formatted into the fast_forward_pattern resource and then parsed
        // as HTML, so markup in that pattern is rendered as styled text.
        tvFastForward.setText(Html.fromHtml(
                getResources().getString(R.string.fast_forward_pattern, seekTime, videoDurationTime)));
    }

    @Override
    public void updateFastForwardProgress(int progress, int max) {
        // The maximum is set before the progress because ProgressBar clamps progress to the
        // current max; with an old max of 100, setting progress 300 first would store 100.
        fastForwardBar.setMax(max);
        fastForwardBar.setProgress(progress);
    }

    @Override
    public void showRetryButton() {
        // Reuses the play/pause button as a retry button by swapping its icon; clicks still go to
        // onBtnPlayClicked.
        btnPlayPause.setImageResource(R.drawable.ic_retry);
    }

    @Override
    public boolean isPlayError() {
        // Guarded like isPlayingVideo so an unbound service reads as no error.
        return mBound && mediaService.isPlayStateError();
    }

    @Override
    public boolean isMediaServiceBound() {
        return false;
    }

    /**
     * The same path resumes the current playback; a different path stops playback and loads the
     * new file from position 0. The null check keeps equals from being called on a null path, and
     * nothing happens while unbound.
     */
    @Override
    public void playVideo(String path) {
        if (mBound) {
            if (mediaService.getVideoPath() != null && mediaService.getVideoPath().equals(path)) {
                mediaService.start();
            } else {
                mediaService.stopPlayback();
                mediaService.setVideoPath(path, 0);
            }
        }
    }

    @Override
    public void pauseVideo() {
        if (mBound) {
            mediaService.pause();
        }
    }


    @Override
    public void resumeVideo() {
        if (mBound) {
            mediaService.start();
        }
    }

    @Override
    public void stopVideo() {
        if (mBound) {
            mediaService.stopPlayback();
        }
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise.
     */
    @Override
    public void changeButtonPlayPauseIcon(boolean isPlaying) {
        if (isPlaying) {
            btnPlayPause.setImageResource(R.drawable.selector_button_pause);
        } else {
            btnPlayPause.setImageResource(R.drawable.selector_button_play);
        }
    }

    @NonNull
    @Override
    public OfflineMediaPlayerPresenter createPresenter() {
        return new OfflineMediaPlayerPresenter();
    }


    @Override
    public void onClick(View v) {
        // Routes clicks by view id; back delegates to the activity's back handling, and the other
        // buttons are left to the presenter.
        switch (v.getId()) {
            case R.id.media_player_btnBack:
                getActivity().onBackPressed();
                break;
            case R.id.media_player_btnPIP:
                getPresenter().onBtnPIPClicked();
                break;
            case R.id.media_player_btnPlayPause:
                getPresenter().onBtnPlayClicked();
                break;
            case R.id.media_player_btnOrientation:
                getPresenter().onBtnOrientationClicked();
                break;
            case R.id.player_mediaContainer:
                getPresenter().onVideoViewClicked();
                break;
        }
    }

    /**
     * Lets callers turn taps on the root view on and off by attaching or detaching the fragment as
     * its click listener.
     */
    public void listenToVideoViewClick() {
        rootView.setOnClickListener(this);
    }

    public void removeListenToVideoViewClick() {
        rootView.setOnClickListener(null);
    }

    @Override
    public void setLastViewedPosition(int millis) {

    }

    @Override
    public String getCurrentPlayingVideoPath() {
        // Returns an empty string rather than null when unbound or when no path is set, so callers
        // can compare the result without a null check.
        if (mBound) {
            String path = mediaService.getVideoPath();
            if (path != null)
                return path;
        }
        return "";
    }
}

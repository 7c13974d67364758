/*
 * Runs the online video player screen as the passive view of OnlineMediaPlayerPresenter. Clicks,
 * seek bar drags, gesture scrolls and the chapter toggle all go to the presenter, which calls back
 * into the view methods here to update controls, progress, brightness, volume and playback. Video
 * is decoded by a bound MediaService that draws into this fragment's TextureView and reports
 * events through playStateListener. Calls that touch mediaService first check mBound, which
 * becomes true only in onServiceConnected, so before binding completes they do nothing or return
 * defaults. onResume closes any running PIPVideoService and starts or rebinds MediaService;
 * onDestroyView unbinds it and stops it unless picture-in-picture is still running.
 */
package vn.syvira.tevi.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.VideoQualityAdapter;
import vn.syvira.tevi.base.BaseFragment;
import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.base.PlayerInteractionListener;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.model.VideoQuality;
import vn.syvira.tevi.presenter.OnlineMediaPlayerPresenter;
import vn.syvira.tevi.ui.PIPVideoService;
import vn.syvira.tevi.ui.VerticalSeekBar;
import vn.syvira.tevi.ui.gesturedetect.BrightnessHelper;
import vn.syvira.tevi.ui.gesturedetect.MediaGestureControllerView;
import vn.syvira.tevi.ui.gesturedetect.MediaGestureEventListener;
import vn.syvira.tevi.ui.player.IVideoStateListener;
import vn.syvira.tevi.ui.player.MediaService;
import vn.syvira.tevi.util.DialogUtil;
import vn.syvira.tevi.util.DownloadUtil;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.OnlineMediaPlayerView;

/**
 * Serves as the single click and checked-change listener for its buttons, so onClick routes each
 * event to the presenter by view id.
 */
public class OnlineMediaPlayerFragment extends BaseFragment<OnlineMediaPlayerView, OnlineMediaPlayerPresenter> implements
        OnlineMediaPlayerView, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Length in milliseconds of the control fade and the chapter slide; when a caller passes
     * false, the duration is 0 and the end state is applied at once.
     */
    private static final int ANIMATION_DURATION = 300;

    private ViewGroup rootView;
    private ViewGroup groupGesture;
    private ViewGroup groupBrightnessBar;
    private ViewGroup groupVolumeBar;
    private ViewGroup groupTopTitle;
    private TextView tvVideoTitle;
    private ImageButton btnBack;
    private ImageButton btnShare;
    private ImageButton btnDownload;
    private ImageButton btnViewLater;
    private ImageButton btnPIP;

    private ViewGroup mediaControlsContainer;
    private VerticalSeekBar brightnessBar;
    private TextureView videoView;
    private ProgressBar loadingView;

    private VerticalSeekBar volumeBar;
    private ImageButton btnPre;
    private ImageButton btnPlayPause;
    private ImageButton btnNext;
    private SeekBar seekBar;
    private TextView tvVideoProgress;
    private TextView tvVideoDuration;
    private ImageButton btnOrientation;

    private Button btnQuality;
    private ImageView ivVolume;
    private ImageView ivHD;
    private VideoQualityAdapter qualityAdapter;
    private PopupWindow popupQuality;

    private AudioManager audioManager;

    private ViewGroup groupChaptersContainer;
    private ViewGroup fragmentChapterContainer;
    private CheckBox btnListChapters;
    private View chaptersDismissView;

    private ViewGroup groupFastForward;
    private ImageView ivFastForward;
    private TextView tvFastForward;
    private ProgressBar fastForwardBar;

    /**
     * One animator serves both directions: start() fades the controls from alpha 0 to 1, and
     * reverse() fades them from 1 to 0. Its listeners are replaced before each run.
     */
    private ObjectAnimator mediaControlsAnimator;

    private TextView tvSeasonTitle;
    private TextView tvVideoOrdinal;
    private ImageButton btnSort;

    private MediaService mediaService;
    /**
     * Width of the chapter container, measured at the first layout pass that gives a non-zero
     * width. It is the off-screen offset used to slide the chapter list out, and it stays 0 until
     * measured.
     */
    private int translationX = 0;

    /**
     * True from onServiceConnected until unbind or disconnect; mediaService is null outside that
     * window, so every use of it is guarded by this flag.
     */
    private boolean mBound;
    /**
     * Set while the user drags the seek bar or scrolls horizontally on the right gesture area, and
     * read by the presenter through isUserSeekingVideo(). While it is set, every seek bar progress
     * change is reported as a user seek.
     */
    private boolean isUserSeekingVideo = false;

    /**
     * Relays MediaService playback events to the presenter; it is installed together with the
     * TextureView through bindTextureView.
     */
    private IVideoStateListener playStateListener = new IVideoStateListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            getPresenter().onPrepared();
        }

        @Override
        public void onFirstVideoFrameRendered() {

        }

        @Override
        public void onPlay() {
            getPresenter().onPlay();
        }

        @Override
        public void onBuffer() {
            // The buffer percentage is read from the service only while bound, because
            // mediaService is null otherwise.
            if (mBound) {
                getPresenter().onBufferingUpdate(mediaService.getBufferPercentage());
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            getPresenter().onCompletion();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returns false and does not notify the presenter; playback failures reach the
            // presenter through onStopWithExternalError.
            return false;
        }

        @Override
        public boolean onStopWithExternalError(int position) {
            // Reports the stop to the presenter as a generic playback error and returns true.
            getPresenter().onPlayVideoError(new Exception("Play video error"));
            return true;
        }

        @Override
        public void onVideoProgressUpdate(int currentPosition, int duration) {
            // Passes each progress tick, in milliseconds, to the presenter, which decides whether
            // to move the seek bar.
            getPresenter().onSurfaceTextureUpdated(currentPosition, duration);
        }
    };

    /**
     * Receives the MediaService binder asynchronously after bindService in onResume.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            // The TextureView and listener are attached before mBound is set and the presenter is
            // told. That way, when the presenter follows up with calls such as playVideo, the
            // service is ready.
            mediaService = ((MediaService.MediaPlayerBinder) binder).getService();
            mediaService.bindTextureView(videoView, playStateListener);
            mBound = true;

            getPresenter().onMediaServiceBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Runs only when the service connection is lost unexpectedly; it drops the reference
            // so guarded calls become no-ops.
            mediaService = null;
            mBound = false;
        }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public OnlineMediaPlayerFragment() {
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_media_player;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = (ViewGroup) view.findViewById(R.id.media_player_rootView);
        // Root clicks go through onClick; listenToVideoViewClick and removeListenToVideoViewClick
        // toggle this registration later.
        rootView.setOnClickListener(this);

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        btnBack = (ImageButton) view.findViewById(R.id.media_player_btnBack);
        btnBack.setOnClickListener(this);
        groupTopTitle = (ViewGroup) view.findViewById(R.id.media_player_groupTopTitle);
        tvVideoTitle = (TextView) groupTopTitle.findViewById(R.id.media_player_tvVideoTitle);
        btnShare = (ImageButton) groupTopTitle.findViewById(R.id.media_player_btnShare);
        btnShare.setOnClickListener(this);
        btnDownload = (ImageButton) groupTopTitle.findViewById(R.id.media_player_btnDownload);
        btnDownload.setOnClickListener(this);
        btnViewLater = (ImageButton) groupTopTitle.findViewById(R.id.media_player_btnViewLater);
        btnViewLater.setOnClickListener(this);
        btnPIP = (ImageButton) groupTopTitle.findViewById(R.id.media_player_btnPIP);
        btnPIP.setOnClickListener(this);
        videoView = (TextureView) view.findViewById(R.id.media_player_videoView);
        loadingView = (ProgressBar) view.findViewById(R.id.media_player_loadingView);

        mediaControlsContainer = (ViewGroup) view.findViewById(R.id.media_player_mediaControlsContainer);
        btnPlayPause = (ImageButton) mediaControlsContainer.findViewById(R.id.media_player_btnPlayPause);
        btnPlayPause.setOnClickListener(this);
        btnNext = (ImageButton) mediaControlsContainer.findViewById(R.id.media_player_btnNext);
        btnNext.setOnClickListener(this);
        btnPre = (ImageButton) mediaControlsContainer.findViewById(R.id.media_player_btnPre);
        btnPre.setOnClickListener(this);
        seekBar = (SeekBar) view.findViewById(R.id.media_player_seekBar);
        // The seek bar holds whole seconds, so each value is multiplied by 1000 before reaching
        // the presenter.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A touch-driven change sets the flag. The flag is cleared only in
                // onStopTrackingTouch, so until then every change is forwarded as a live seek
                // preview. For example, progress 95 with max 600 is sent as 95000 of 600000 ms.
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
                // The flag is cleared before the final position is sent, so later progress updates
                // from playback are not reported as user seeks.
                isUserSeekingVideo = false;
                getPresenter().onUserStopSeekingVideo(seekBar.getProgress() * 1000);
            }
        });
        tvVideoProgress = (TextView) view.findViewById(R.id.media_player_tvVideoProgress);
        tvVideoDuration = (TextView) view.findViewById(R.id.media_player_tvVideoDuration);
        btnOrientation = (ImageButton) view.findViewById(R.id.media_player_btnOrientation);
        btnOrientation.setOnClickListener(this);


        groupGesture = (ViewGroup) view.findViewById(R.id.media_player_groupGesture);
        // Left half of the player: a tap toggles the controls, a horizontal scroll seeks, and a
        // vertical scroll adjusts screen brightness. Unlike the right half, its horizontal scroll
        // does not touch isUserSeekingVideo.
        MediaGestureControllerView groupLeftGesture = (MediaGestureControllerView) view.findViewById(R.id.media_player_groupLeftGesture);
        groupLeftGesture.setMediaGestureEventListener(new MediaGestureEventListener() {
            @Override
            public void onTap() {
                getPresenter().onVideoViewClicked();
            }

            @Override
            public void onHorizontalScroll(MotionEvent event, float distance) {
                getPresenter().onGroupGestureHorizontalScroll(distance);
            }

            @Override
            public void onHorizontalScrollEnded(MotionEvent event) {
                getPresenter().onGroupGestureHorizontalScrollEnded();
            }

            @Override
            public void onVerticalScroll(MotionEvent event, float distance) {
                getPresenter().onBrightnessBarScroll(distance);
            }

            @Override
            public void onVerticalScrollEnded(MotionEvent event) {
                getPresenter().onBrightnessBarScrollEnded();
            }
        });
        // Right half of the player: a tap toggles the controls, a horizontal scroll seeks, and a
        // vertical scroll adjusts the music stream volume.
        MediaGestureControllerView groupRightGesture = (MediaGestureControllerView) view.findViewById(R.id.media_player_groupRightGesture);
        groupRightGesture.setMediaGestureEventListener(new MediaGestureEventListener() {
            @Override
            public void onTap() {
                getPresenter().onVideoViewClicked();
            }

            @Override
            public void onHorizontalScroll(MotionEvent event, float distanceX) {
                // The seeking flag is raised for the whole scroll so the presenter can tell
                // gesture seeking from normal playback; it is lowered when the scroll ends.
                isUserSeekingVideo = true;
                getPresenter().onGroupGestureHorizontalScroll(distanceX);
            }

            @Override
            public void onHorizontalScrollEnded(MotionEvent event) {
                isUserSeekingVideo = false;
                getPresenter().onGroupGestureHorizontalScrollEnded();
            }

            @Override
            public void onVerticalScroll(MotionEvent event, float distance) {
                getPresenter().onVolumeBarScroll(distance);
            }

            @Override
            public void onVerticalScrollEnded(MotionEvent event) {
                getPresenter().onVolumeBarScrollEnded();
            }
        });

        groupBrightnessBar = (ViewGroup) view.findViewById(R.id.media_player_groupBrightnessBar);
        brightnessBar = (VerticalSeekBar) view.findViewById(R.id.media_player_brightnessBar);
        // The brightness bar spans 0 to Constants.MAX_BRIGHTNESS, the scale that
        // updateBrightnessBar values use.
        brightnessBar.setMax(Constants.MAX_BRIGHTNESS);

        groupVolumeBar = (ViewGroup) view.findViewById(R.id.media_player_groupVolumeBar);
        volumeBar = (VerticalSeekBar) view.findViewById(R.id.media_player_volumeBar);

        // The bar's range matches the music stream's own maximum, so stream volume levels map one
        // to one onto bar progress in updateVolumeBar.
        volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

        ivVolume = (ImageView) view.findViewById(R.id.media_player_ivVolume);
        btnQuality = (Button) view.findViewById(R.id.media_player_btnQuality);
        btnQuality.setOnClickListener(this);
        ivHD = (ImageView) view.findViewById(R.id.media_player_ivHD);
        // The quality popup and its adapter are built once here and reused by every later
        // showPopupQuality call.
        setupPopupQuality();

        groupChaptersContainer = (ViewGroup) view.findViewById(R.id.media_player_chaptersRootContainer);
        fragmentChapterContainer = (ViewGroup) view.findViewById(R.id.media_player_chaptersFragmentContainer);
        // Before the first layout the container's width is 0. The listener waits for a non-zero
        // width, stores it, removes itself so it runs only once, and then hides the chapter list
        // without animation.
        fragmentChapterContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                translationX = fragmentChapterContainer.getWidth();
                if (translationX > 0) {
                    fragmentChapterContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    hideListChapters(false);
                }
            }
        });
        btnListChapters = (CheckBox) view.findViewById(R.id.media_player_btnListChapters);
        btnListChapters.setOnCheckedChangeListener(this);
        chaptersDismissView = view.findViewById(R.id.media_player_chapters_dismissView);

        groupFastForward = (ViewGroup) view.findViewById(R.id.media_player_groupFastForward);
        ivFastForward = (ImageView) view.findViewById(R.id.media_player_ivFastForward);
        tvFastForward = (TextView) view.findViewById(R.id.media_player_tvFastForward);
        fastForwardBar = (ProgressBar) view.findViewById(R.id.media_player_fastForwardBar);

        tvSeasonTitle = (TextView) view.findViewById(R.id.media_player_tvSeasonTitle);
        tvVideoOrdinal = (TextView) view.findViewById(R.id.media_player_tvVideoOrdinal);
        btnSort = (ImageButton) view.findViewById(R.id.media_player_btnSort);
        btnSort.setOnClickListener(this);

        // Animates alpha between 0 (hidden) and 1 (shown); see showControlButtons and
        // hideControlButtons.
        mediaControlsAnimator = ObjectAnimator.ofFloat(mediaControlsContainer, "alpha", 0, 1);
        mediaControlsAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override
    public void onResume() {
        super.onResume();

        getPresenter().onResume();

        // A running picture-in-picture player is told to close, because this screen takes over
        // playback.
        if (Util.isServiceRunning(getContext(), PIPVideoService.class)) {
            Intent pipIntent = new Intent(getContext(), PIPVideoService.class);
            pipIntent.setAction(PIPVideoService.ACTION_CLOSE);
            getActivity().startService(pipIntent);
        }

        // Starting the service through the application context keeps it running after this
        // fragment unbinds, until stopService is called. bindService then delivers the binder
        // later through onServiceConnected.
        if (!mBound) {
            Intent intent = new Intent(getContext(), MediaService.class);
            if (!Util.isServiceRunning(getContext(), MediaService.class)) {
                getActivity().getApplicationContext().startService(intent);
            }
            getContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } else {
            // When the fragment is still bound, for example on return from a pause, the presenter
            // is resynced to the service's position and the TextureView and listener are attached
            // again.
            getPresenter().setCurrentPosition(mediaService.getCurrentPosition());
            mediaService.bindTextureView(videoView, playStateListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        getPresenter().onPause();
    }

    @Override
    public void onDestroyView() {
        // The fragment unbinds first and then stops MediaService. The stop is skipped while
        // PIPVideoService runs, so playback can continue in the floating player.
        if (mBound) {
            getActivity().unbindService(connection);
            mBound = false;
        }

        if (!Util.isServiceRunning(getContext(), PIPVideoService.class)) {
            getActivity().getApplicationContext().stopService(new Intent(getContext(), MediaService.class));
        }

        super.onDestroyView();
    }

    /**
     * Builds the quality list popup. A tap on an item closes the popup, marks that quality as
     * playing in the adapter, and passes it to the presenter.
     */
    private void setupPopupQuality() {
        qualityAdapter = new VideoQualityAdapter();
        // The list is inflated with no parent because the PopupWindow, not a view hierarchy, hosts
        // it.
        ListView listView = (ListView) LayoutInflater.from(getContext()).inflate(R.layout.layout_popup_quality, null);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            hidePopupQuality();
            VideoQuality quality = (VideoQuality) listView.getAdapter().getItem(position);
            qualityAdapter.setCurrentPlayingQuality(quality);
            getPresenter().onVideoQualityClicked(quality);
        });
        listView.setAdapter(qualityAdapter);

        popupQuality = new PopupWindow(listView,
                (int) getResources().getDimension(R.dimen.popup_quality_width),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside touch lets a tap outside close the popup.
        // Every dismissal, whether by a tap or by hidePopupQuality, ends in onPopupQualityDismiss.
        popupQuality.setBackgroundDrawable(new BitmapDrawable());
        popupQuality.setOutsideTouchable(true);
        popupQuality.setFocusable(true);
        popupQuality.setOnDismissListener(() -> getPresenter().onPopupQualityDismiss());
    }

    /**
     * Places the popup above the quality button with their right edges aligned. Example: popup
     * width 120 and button width 80 give xOffset -40. With three items of height 40 and a button
     * 50 high, yOffset is -(50 + 120 + 2) = -172, and subtracting paddingY gives -182, which lifts
     * the popup above the drop-down position below the anchor.
     */
    public void showPopupQuality(List<VideoQuality> videoQualities) {
        float dropDownWidth = getResources().getDimension(R.dimen.popup_quality_width);
        float btnQualityWidth = getResources().getDimension(R.dimen.landscape_quality_width);
        int xOffset = (int) -(dropDownWidth - btnQualityWidth);

        // The popup's height is estimated from the item count times the item height dimension,
        // because the window uses WRAP_CONTENT and is not measured before it is shown.
        float popupQualityHeight = getResources().getDimension(R.dimen.popup_quality_item_height) * videoQualities.size();
        int buttonHeight = btnQuality.getHeight();
        int paddingY = 10;
        int yOffset = (int) -(buttonHeight + popupQualityHeight + 2.0F);

        qualityAdapter.setItems(videoQualities);
        popupQuality.showAsDropDown(btnQuality,
                xOffset, yOffset - paddingY);
        getPresenter().onPopupQualityShow();
    }

    @Override
    public void hidePopupQuality() {
        popupQuality.dismiss();
    }

    public SeekBar getSeekBar() {
        return seekBar;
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
        DialogUtil.showOkDialog(getContext(), getString(R.string.play_video_fail), true, null);
    }

    @Override
    public void showError(int msgId) {
        DialogUtil.showCrouton(getActivity(), msgId, false);
    }

    /**
     * The container becomes visible when the fade starts, so the fade runs from alpha 0. With a
     * duration of 0 the controls appear at once.
     */
    @Override
    public void showControlButtons(boolean animated) {
        // Listeners left by an earlier hide are removed first, so a pending onAnimationEnd cannot
        // set the container to GONE after this show.
        mediaControlsAnimator.removeAllListeners();
        mediaControlsAnimator.setDuration(animated ? ANIMATION_DURATION : 0);
        mediaControlsAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mediaControlsContainer.setVisibility(View.VISIBLE);
            }
        });
        mediaControlsAnimator.start();
    }

    @Override
    public void hideControlButtons(boolean animated) {
        mediaControlsAnimator.removeAllListeners();
        mediaControlsAnimator.setDuration(animated ? ANIMATION_DURATION : 0);
        mediaControlsAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mediaControlsContainer.setVisibility(View.GONE);
                hidePopupQuality();
            }
        });
        // reverse() runs alpha from 1 to 0. When it ends, the container is set to GONE and any
        // open quality popup is closed with it.
        mediaControlsAnimator.reverse();
    }

    @Override
    public boolean isPlayingVideo() {
        // Returns false while unbound, so the presenter treats the player as not playing until the
        // service connects.
        return mBound ? mediaService.isPlaying() : false;
    }

    @Override
    public boolean isShowingMediaControls() {
        return mediaControlsContainer.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isUserSeekingVideo() {
        return isUserSeekingVideo;
    }

    /**
     * Milliseconds are cut down to whole seconds for both the label and the seek bar; for example,
     * 61500 ms shows 61 s. Only the position is applied here; the bar's maximum comes from
     * displayVideoInfo.
     */
    @Override
    public void updateVideoProgress(int currentProgressInMillis, int videoDurationInMillis) {
        tvVideoProgress.setText(Util.formatDuration((currentProgressInMillis / 1000)));
        seekBar.setProgress(currentProgressInMillis / 1000);
    }

    /**
     * The video's duration is used directly as the seek bar maximum and the duration label, which
     * means it is in seconds. The service position, in milliseconds, is divided by 1000 for the
     * progress label, and "00:00" is shown while unbound.
     */
    @Override
    public void displayVideoInfo(Video video) {
        tvVideoTitle.setText(video.getTitle());
        // The download icon is shown as active when any quality of this video has already been
        // downloaded.
        btnDownload.setImageResource(DownloadUtil.checkVideoDownloadedWithAnyQuality(video.getVideoId()) ?
                R.drawable.ic_download_active : R.drawable.ic_download_white);
        btnViewLater.setImageResource(video.isSubscribed() ? R.drawable.ic_view_later_active : R.drawable.ic_view_later_white);

        seekBar.setMax(video.getDuration());
        tvVideoProgress.setText(mBound ? Util.formatDuration(mediaService.getCurrentPosition() / 1000) : "00:00");
        tvVideoDuration.setText(Util.formatDuration(video.getDuration()));
    }

    /**
     * The presenter's position is updated even while unbound; the service is asked to seek only
     * once it is bound.
     */
    @Override
    public void seekVideoTo(int millis) {
        getPresenter().setCurrentPosition(millis);
        if (mBound) {
            mediaService.seekTo(millis);
        }
    }

    /**
     * Precision is whole seconds: progress 61 returns 61000 ms. getVideoDuration applies the same
     * conversion to the bar's maximum.
     */
    @Override
    public int getCurrentSeekBarPosition() {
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
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    @Override
    public void updateVolumeBar(int volume) {
        volumeBar.setProgress(volume);
        ivVolume.setImageResource(volume > 0 ? R.drawable.ic_volume_enable : R.drawable.ic_volume_mute);
    }

    @Override
    public int getGestureAreaHeight() {
        return Util.getScreenSize(getActivity()).x - (int) getContext().getResources().getDimension(R.dimen.button_height);
    }

    @Override
    public int getGestureAreaWidth() {
        return Util.getScreenSize(getActivity()).y;
    }

    @Override
    public void changeBtnViewLaterIcon(boolean subscribed) {
        btnViewLater.setImageResource(subscribed ? R.drawable.ic_view_later_active : R.drawable.ic_view_later_white);
    }

    @Override
    public void changeBtnOrientationIcon(boolean fullscreen) {
        btnOrientation.setImageResource(fullscreen ? R.drawable.selector_button_portrait : R.drawable.selector_button_fullscreen);
    }

    @Override
    public String getCurrentPlayingVideoQualityStreamUrl() {
        // Returns an empty string while unbound instead of the service's current stream path.
        return mBound ? mediaService.getVideoPath() : "";
    }

    @Override
    public VideoQuality getCurrentPlayingVideoQuality() {
        return qualityAdapter.getCurrentPlayingQuality();
    }

    /**
     * Both showGroupChapters and hideGroupChapters uncheck the toggle, so the chapter group always
     * starts out collapsed. If the toggle was checked, unchecking it also fires onCheckedChanged.
     */
    @Override
    public void showGroupChapters() {
        btnListChapters.setChecked(false);
        groupChaptersContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideGroupChapters() {
        btnListChapters.setChecked(false);
        groupChaptersContainer.setVisibility(View.GONE);
    }

    @Override
    public void showListChapters(boolean animate) {
        // Sliding translationX to 0 brings the chapter list fully into view. The animator is
        // created on each call because the target value differs between show and hide.
        ObjectAnimator chaptersAnimator = ObjectAnimator.ofFloat(groupChaptersContainer, "translationX", 0);
        chaptersAnimator.setDuration(animate ? ANIMATION_DURATION : 0);
        chaptersAnimator.setInterpolator(new FastOutSlowInInterpolator());
        chaptersAnimator.start();
    }

    @Override
    public void hideListChapters(boolean animate) {
        // Slides the list right by its measured width, which moves it off-screen. Before that
        // width is measured, translationX is 0 and the list stays in place.
        ObjectAnimator chaptersAnimator = ObjectAnimator.ofFloat(groupChaptersContainer, "translationX", translationX);
        chaptersAnimator.setDuration(animate ? ANIMATION_DURATION : 0);
        chaptersAnimator.setInterpolator(new FastOutSlowInInterpolator());
        chaptersAnimator.start();
    }

    @Override
    public void listenToClickOutsideListChapters() {
        // The dismiss view is visible and clickable only while the chapter list is open; a tap on
        // it goes to onClick and then to the presenter.
        chaptersDismissView.setVisibility(View.VISIBLE);
        chaptersDismissView.setOnClickListener(this);
    }

    @Override
    public void removeListenToClickOutsideListChapters() {
        chaptersDismissView.setOnClickListener(null);
        chaptersDismissView.setVisibility(View.GONE);
    }

    @Override
    public void setCheckBtnListChapters(boolean checked) {
        // Changing the checked state fires onCheckedChanged, which passes the new state on to the
        // presenter's onBtnListChaptersClicked.
        btnListChapters.setChecked(checked);
    }

    @Override
    public void displayPlayerPlaylist(String seasonTitle, int currentPlayingVideoOrdinal, int totalVideosQuantity) {
        tvSeasonTitle.setText(seasonTitle);
        // The ordinal label is formatted from a string resource with the current position and the
        // total count.
        tvVideoOrdinal.setText(getString(R.string.video_ordinal_pattern, currentPlayingVideoOrdinal, totalVideosQuantity));
    }

    @Override
    public void changeCurrentPlayingVideoOrdinal(int ordinal, int totalVideosQuantity) {
        tvVideoOrdinal.setText(getString(R.string.video_ordinal_pattern, ordinal, totalVideosQuantity));
    }

    @Override
    public void changeBtnNextVisibility(boolean show) {
        btnNext.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void changeBtnPreVisibility(boolean show) {
        btnPre.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isPlayError() {
        return mBound ? mediaService.isPlayStateError() : false;
    }

    @Override
    public boolean isMediaServiceBound() {
        return mBound;
    }

    @Override
    public void showRetryButton() {
        // The retry icon replaces the play/pause image until changeButtonPlayPauseIcon sets it
        // again.
        btnPlayPause.setImageResource(R.drawable.ic_retry);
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
        // The pattern is parsed as HTML, so the string resource can style the seek time and the
        // duration differently.
        tvFastForward.setText(Html.fromHtml(getResources().getString(R.string.fast_forward_pattern, seekTime, videoDurationTime)));
    }

    @Override
    public void updateFastForwardProgress(int progress, int max) {
        // The maximum is set before the progress so the new progress is not clamped to the old
        // maximum; for example, progress 500 would be clamped against an old maximum of 100.
        fastForwardBar.setMax(max);
        fastForwardBar.setProgress(progress);
    }

    /**
     * If the service already holds this URL, playback resumes from its current position. Otherwise
     * the service stops the current video and loads the new URL from position 0. Nothing happens
     * while unbound.
     */
    @Override
    public void playVideo(String streamUrl) {
        if (mBound) {
            if (mediaService.getVideoPath() != null && mediaService.getVideoPath().equals(streamUrl)) {
                mediaService.start();
            } else {
                mediaService.stopPlayback();
                mediaService.setVideoPath(streamUrl, 0);
            }
        }
    }

    @Override
    public void switchVideoQuality(VideoQuality videoQuality) {
        // Reloads the stream at the new quality's link from the current position, so playback
        // continues where it was. A null quality or null link is ignored.
        if (mBound && videoQuality != null && videoQuality.link != null) {
            mediaService.setVideoPath(videoQuality.link, mediaService.getCurrentPosition());
        }
    }

    @Override
    public void updateCurrentPlayingVideoQuality(VideoQuality quality) {
        // The HD badge is shown only for quality types that VideoQuality.isHDQuality accepts.
        btnQuality.setText(quality.type);
        ivHD.setVisibility(VideoQuality.isHDQuality(quality.type) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateCurrentPlayingVideoQualityPopup(VideoQuality quality) {
        // The adapter is notified so the list redraws its marked item even if the popup is already
        // showing.
        qualityAdapter.setCurrentPlayingQuality(quality);
        qualityAdapter.notifyDataSetChanged();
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
    public OnlineMediaPlayerPresenter createPresenter() {
        // The presenter's listener is the parent fragment when this fragment is nested, and the
        // hosting context otherwise. Whichever is chosen must implement PlayerInteractionListener,
        // or the cast throws ClassCastException.
        return getParentFragment() != null ? new OnlineMediaPlayerPresenter((PlayerInteractionListener) getParentFragment()) :
                new OnlineMediaPlayerPresenter((PlayerInteractionListener) getContext());
    }

    @Override
    public void onClick(View v) {
        // Each registered view id maps to exactly one presenter call; the back button is handled
        // locally by the activity.
        switch (v.getId()) {
            case R.id.media_player_btnBack:
                getActivity().onBackPressed();
                break;
            case R.id.media_player_btnPIP:
                getPresenter().onBtnPIPClicked();
                break;
            case R.id.media_player_btnShare:
                getPresenter().onBtnShareClicked();
                break;
            case R.id.media_player_btnDownload:
                getPresenter().onBtnDownloadClicked();
                break;
            case R.id.media_player_btnViewLater:
                getPresenter().onBtnViewLaterClicked();
                break;
            case R.id.media_player_btnPre:
                getPresenter().onBtnPreClicked();
                break;
            case R.id.media_player_btnPlayPause:
                getPresenter().onBtnPlayClicked();
                break;
            case R.id.media_player_btnNext:
                getPresenter().onBtnNextClicked();
                break;
            case R.id.media_player_btnQuality:
                getPresenter().onBtnQualityClicked();
                break;
            case R.id.media_player_btnOrientation:
                getPresenter().onBtnOrientationClicked();
                break;
            case R.id.media_player_chapters_dismissView:
                getPresenter().onChaptersDismissViewClicked();
                break;
            case R.id.media_player_btnSort:
                getPresenter().onSortClicked();
                break;
            case R.id.player_mediaContainer:
                getPresenter().onVideoViewClicked();
                break;
        }
    }

    /**
     * Re-registers the root view for clicks after removeListenToVideoViewClick cleared the
     * listener.
     */
    public void listenToVideoViewClick() {
        rootView.setOnClickListener(this);
    }

    public void removeListenToVideoViewClick() {
        rootView.setOnClickListener(null);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Forwards every change of the chapter toggle, whether the user made it or setChecked did,
        // so the presenter can open or close the list.
        getPresenter().onBtnListChaptersClicked(isChecked);
    }
}

/*
 * Runs a floating picture-in-picture video window over other apps. An ACTION_PLAY start decodes
 * the video, quality, position and offline flag from JSON extras, adds or resizes the overlay
 * window, and binds to MediaService, which draws into the window's TextureView and reports
 * playback through the state listener. It also starts listening for screen lock and unlock through
 * a broadcast receiver and EventBus. Touches on the window drag it, pinch-resize it between its
 * first size and the screen width, and toggle the fading control bar. ACTION_CLOSE unregisters the
 * listeners, removes the window and stops the service, whose onDestroy unbinds.
 */
package vn.syvira.tevi.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.orm.util.ContextUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.syvira.tevi.R;
import vn.syvira.tevi.activity.MainActivity;
import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.base.PhoneLockReceiver;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.model.VideoQuality;
import vn.syvira.tevi.model.eventbus.PhoneLockChangedEvent;
import vn.syvira.tevi.ui.player.IVideoStateListener;
import vn.syvira.tevi.ui.player.MediaService;

public class PIPVideoService extends Service {
    /**
     * Intent actions handled by onStartCommand; any other non-empty action only reaches the
     * startForeground call.
     */
    public static final String ACTION_PLAY = "action_play";
    public static final String ACTION_CLOSE = "action_close";

    /**
     * Extra keys for the ACTION_PLAY intent and for the bundle handed to MainActivity; video and
     * quality travel as Gson JSON strings.
     */
    public static final String KEY_VIDEO = "pip_video";
    public static final String KEY_VIDEO_QUALITY = "pip_video_quality";
    public static final String KEY_VIDEO_POSITION = "pip_video_position";
    public static final String KEY_PLAY_OFFLINE = "pip_play_offline";

    /**
     * Fade length in ms for the control bar; showing or hiding without animation uses 0 instead.
     */
    private static final int ANIMATION_DURATION = 300;

    private final Gson gson = new Gson();
    private MediaService mediaService;
    private boolean mBound;
    /**
     * Receives playback callbacks from MediaService once bound; it drives the loading spinner,
     * starts playback as soon as the player is prepared, and records the position for the
     * hand-off.
     */
    private IVideoStateListener playStateListener = new IVideoStateListener() {
        @Override
        public boolean onStopWithExternalError(int errorStatus) {
            return true;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            loadingView.setVisibility(View.GONE);
            mediaService.start();
        }

        @Override
        public void onCompletion(MediaPlayer mp) {

        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return false;
        }

        @Override
        public void onBuffer() {
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPlay() {
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onVideoProgressUpdate(int currentPosition, int duration) {
            // Kept so the button that opens MainActivity can resume the video where the window
            // left it.
            lastVideoPosition = currentPosition;
        }

        @Override
        public void onFirstVideoFrameRendered() {
            loadingView.setVisibility(View.GONE);
        }
    };
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to MediaService, bind the video view.
            MediaService.MediaPlayerBinder binder = (MediaService.MediaPlayerBinder) service;
            mediaService = binder.getService();
            // The TextureView already exists from onCreate, so the player can attach to it as soon
            // as the binding arrives.
            mediaService.bindTextureView(videoView, playStateListener);
            // Set only after mediaService is assigned; the button, control-bar and lock handlers
            // check this flag before touching mediaService.
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mediaService = null;
            mBound = false;
        }
    };

    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;

    /**
     * Display size with x always the shorter side, filled once in setupWindowManager.
     */
    private Point screenSize;

    private ViewGroup rootView;
    private TextureView videoView;
    private ProgressBar loadingView;
    private ViewGroup mediaControlContainer;
    private ImageButton btnPlayPause;

    /**
     * Fades the control bar's alpha from 0 to 1; start shows the bar and reverse hides it.
     */
    private ObjectAnimator mediaControlsAnimator;

    private Video video;
    private VideoQuality videoQuality;
    /**
     * Starts as the position from the start intent, then follows the progress callbacks.
     */
    private int lastVideoPosition;
    private boolean isPlayOfflineVideo;

    /**
     * Width-to-height ratio of the first window size, used to keep its shape when a pinch is
     * clamped to the screen width; minW and minH are the smallest size a pinch may reach, and pipW
     * and pipH are the current size.
     */
    private float ratio;
    private int minW;
    private int minH;
    private int pipW;
    private int pipH;

    private GestureDetector mTapGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;
    private PhoneLockReceiver phoneLockReceiver;
    /**
     * True only while playback is paused by a screen lock, so an unlock resumes just what the lock
     * stopped.
     */
    private boolean resumeAfterPause;

    @Override
    public void onCreate() {
        super.onCreate();
        // Builds the window parameters, gesture handling and inflated view once; ACTION_PLAY later
        // only sizes, places and shows them.
        setupWindowManager();
    }

    @Override
    public void onDestroy() {
        // Unbinding happens only once the binding has connected.
        if (mBound) {
            unbindService(connection);
            mBound = false;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one with no or an empty action, skips both branches and the foreground
        // call but still returns START_STICKY.
        if (intent != null && intent.getAction() != null && intent.getAction().length() > 0) {
            switch (intent.getAction()) {
                case ACTION_PLAY:
                    video = gson.fromJson(intent.getStringExtra(KEY_VIDEO), Video.class);
                    videoQuality = gson.fromJson(intent.getStringExtra(KEY_VIDEO_QUALITY), VideoQuality.class);
                    lastVideoPosition = intent.getIntExtra(KEY_VIDEO_POSITION, 0);
                    isPlayOfflineVideo = intent.getBooleanExtra(KEY_PLAY_OFFLINE, false);
                    // The window is laid out and shown before binding to MediaService, whose
                    // connection callback attaches the player to its TextureView.
                    attachPlayerToWindow();
                    Intent mediaIntent = new Intent(this, MediaService.class);
                    bindService(mediaIntent, connection, Context.BIND_AUTO_CREATE);
                    // A receiver left from an earlier ACTION_PLAY is dropped first so repeated
                    // plays keep just one registered; a failed unregister is only logged.
                    if (phoneLockReceiver != null) {
                        try {
                            unregisterReceiver(phoneLockReceiver);
                            phoneLockReceiver = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    phoneLockReceiver = new PhoneLockReceiver();
                    IntentFilter phoneLockFilter = new IntentFilter();
                    // The filter covers screen off and unlock by the user; onPhoneLockChangedEvent
                    // below receives PhoneLockChangedEvent posts through EventBus.
                    phoneLockFilter.addAction(Intent.ACTION_SCREEN_OFF);
                    phoneLockFilter.addAction(Intent.ACTION_USER_PRESENT);
                    registerReceiver(phoneLockReceiver, phoneLockFilter);
                    // The isRegistered check keeps a repeat ACTION_PLAY from registering the same
                    // subscriber twice, which EventBus rejects with an exception.
                    if (!EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().register(this);
                    }
                    break;
                case ACTION_CLOSE:
                    if (EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().unregister(this);
                    }
                    if (phoneLockReceiver != null) {
                        try {
                            unregisterReceiver(phoneLockReceiver);
                            phoneLockReceiver = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    windowManager.removeView(rootView);
                    stopForeground(true);
                    stopSelf();
                    break;
            }
            // The service is put in the foreground with a blank notification under id 1000.
            Notification notification = new NotificationCompat.Builder(getApplicationContext()).build();
            startForeground(1000, notification);
        }
        return START_STICKY;
    }

    private void attachPlayerToWindow() {
        // The window starts half the shorter screen side wide and half the media player height
        // tall, plus padding on each axis. With a 1080-wide screen and a 32 px margin, newWidth is
        // 540 and x is (1080 - 540 - 32) / 2 = 254; y comes the same way from the screen height,
        // the new height and the bottom margin.
        int newWidth = screenSize.x / 2;
        int newHeight = (int) (getResources().getDimension(R.dimen.media_player_height) / 2);
        int x = (int) (screenSize.x - newWidth - getResources().getDimension(R.dimen.activity_horizontal_margin)) / 2;
        int y = (int) (screenSize.y - newHeight - getResources().getDimension(R.dimen.video_player_top_view_margin_bottom)) / 2;
        windowParams.x = x;
        windowParams.y = y;
        int padding = (int) getResources().getDimension(R.dimen.padding_medium);
        // Every ACTION_PLAY resets both the pinch lower bound and the current size to this first
        // size.
        minW = pipW = newWidth + padding;
        minH = pipH = newHeight + padding;
        ratio = minW / (float) minH;
        windowParams.width = pipW;
        windowParams.height = pipH;
        // A later ACTION_PLAY finds the window already shown and only lays it out anew.
        if (rootView.getParent() == null) {
            windowManager.addView(rootView, windowParams);
        } else {
            windowManager.updateViewLayout(rootView, windowParams);
        }
    }

    private void setupWindowManager() {
        windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        screenSize = new Point();
        windowManager.getDefaultDisplay().getSize(screenSize);
        // Swapping makes x the shorter side whatever the orientation at creation, so sizes
        // computed from it match portrait.
        if (screenSize.x > screenSize.y) {
            int tmp = screenSize.x;
            screenSize.x = screenSize.y;
            screenSize.y = tmp;
        }
        // WRAP_CONTENT is replaced by explicit sizes in attachPlayerToWindow; FLAG_NOT_FOCUSABLE
        // leaves key input, and touches outside the window, to what lies behind it.
        windowParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        mTapGestureDetector = new GestureDetector(getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Using a confirmed single tap means the second tap of a double tap does not
                // toggle the bar again.
                if (mediaControlContainer.getVisibility() == View.GONE) {
                    showControlButtons(true);
                } else {
                    hideControlButtons(true);
                }
                return true;
            }
        });
        mScaleGestureDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The factor is cut to two decimals, so 1.057 becomes 1.05; the compound multiply
                // then truncates the int size again, so 556 * 1.05 gives 583.
                factor = (int) (factor * 100) / 100f;
                pipW *= factor;
                pipH *= factor;

                // Below the first width, both sides snap back to the first size rather than
                // keeping the pinched height.
                if (pipW < minW) {
                    pipW = minW;
                    pipH = minH;
                }

                // Above the screen width, the width is pinned to it and the height is rederived
                // from the ratio, so 1080 / 1.76 gives 613.
                if (pipW > screenSize.x) {
                    pipW = screenSize.x;
                    pipH = (int) (screenSize.x / ratio);
                }

                Log.d("onScale", "scale=" + factor + ", w=" + pipW + ", h=" + pipH);

                windowParams.width = pipW;
                windowParams.height = pipH;
                windowManager.updateViewLayout(rootView, windowParams);
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {

            }
        });

        rootView = (ViewGroup) LayoutInflater.from(ContextUtil.getContext()).inflate(R.layout.layout_pip_player, null);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            private int currentX;
            private int currentY;
            private float downX;
            private float downY;
            private float newX;
            private float newY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both detectors see every event first, so taps and pinches are recognized
                // alongside the drag below.
                mTapGestureDetector.onTouchEvent(event);
                mScaleGestureDetector.onTouchEvent(event);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The drag is measured from the window position and the raw screen pointer
                        // at touch down; raw coordinates are used because view-relative ones would
                        // shift as the window moves under the finger.
                        currentX = windowParams.x;
                        currentY = windowParams.y;
                        downX = event.getRawX();
                        downY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // While a pinch is in progress the window is not moved, so two fingers
                        // resize it in place.
                        if (mScaleGestureDetector.isInProgress()) {
                            return false;
                        }
                        // A window at x 254 touched at raw x 400 and moved to raw x 450 goes to x
                        // 304.
                        newX = currentX + (event.getRawX() - downX);
                        newY = currentY + (event.getRawY() - downY);
                        windowParams.x = (int) newX;
                        windowParams.y = (int) newY;
                        windowManager.updateViewLayout(rootView, windowParams);
                        return true;
                }
                // Consuming every event keeps this listener receiving the rest of the gesture.
                return true;
            }
        });

        videoView = rootView.findViewById(R.id.pip_videoView);

        loadingView = rootView.findViewById(R.id.loadingView);
        loadingView.setVisibility(View.VISIBLE);

        mediaControlContainer = rootView.findViewById(R.id.pip_mediaControlContainer);
        btnPlayPause = mediaControlContainer.findViewById(R.id.pip_btnPlayPause);
        btnPlayPause.setOnClickListener(view -> {
            // Before the connection arrives the button does nothing; after it, the icon shows the
            // state the tap produced.
            if (mBound) {
                if (mediaService.isPlaying()) {
                    mediaService.pause();
                    btnPlayPause.setImageResource(R.drawable.ic_play);
                } else {
                    mediaService.start();
                    btnPlayPause.setImageResource(R.drawable.ic_pause);
                }
            }
        });

        ImageButton btnClose = rootView.findViewById(R.id.pip_btnClose);
        // Sends the current video, quality, last position and offline flag to MainActivity as a
        // PIP redirect and brings that activity to the front; the window stays shown until an
        // ACTION_CLOSE arrives.
        btnClose.setOnClickListener(view -> {
            Bundle data = new Bundle();
            data.putString(Constants.KEY_REDIRECT, Constants.RedirectType.PIP.name());
            data.putString(KEY_VIDEO, gson.toJson(video));
            data.putString(KEY_VIDEO_QUALITY, gson.toJson(videoQuality));
            data.putInt(KEY_VIDEO_POSITION, lastVideoPosition);
            data.putBoolean(KEY_PLAY_OFFLINE, isPlayOfflineVideo);
            Intent intent = new Intent(ContextUtil.getContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtras(data);
            startActivity(intent);
        });
        mediaControlsAnimator = ObjectAnimator.ofFloat(mediaControlContainer, "alpha", 0f, 1f);
        mediaControlsAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    private void showControlButtons(boolean animate) {
        // Listeners are cleared each time so that a hide listener from an earlier run cannot set
        // the bar GONE after it is shown again.
        mediaControlsAnimator.removeAllListeners();
        mediaControlsAnimator.setDuration(animate ? ANIMATION_DURATION : 0);
        mediaControlsAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Made visible at the start so the fade-in can be seen. The icon is synced with
                // the current playing state, which is paused until the connection arrives.
                mediaControlContainer.setVisibility(View.VISIBLE);
                if (mBound && mediaService.isPlaying()) {
                    btnPlayPause.setImageResource(R.drawable.ic_pause);
                } else {
                    btnPlayPause.setImageResource(R.drawable.ic_play);
                }
            }
        });
        mediaControlsAnimator.start();
    }

    private void hideControlButtons(boolean animate) {
        mediaControlsAnimator.removeAllListeners();
        mediaControlsAnimator.setDuration(animate ? ANIMATION_DURATION : 0);
        mediaControlsAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mediaControlContainer.setVisibility(View.GONE);
            }
        });
        // Reversing plays the alpha back toward 0, and only the end of that run hides the bar.
        mediaControlsAnimator.reverse();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * POSTING delivers the event on the thread that posted it.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onPhoneLockChangedEvent(PhoneLockChangedEvent event) {
        // Lock events that come before the connection are ignored.
        if (mBound) {
            if (event.isLocked) { //lock
                // Only a playing video is paused and flagged, so an unlock never starts a video
                // the user had paused.
                if (mediaService.isPlaying()) {
                    resumeAfterPause = true;
                    mediaService.pause();
                    btnPlayPause.setImageResource(R.drawable.ic_play);
                }
            } else { //unlock
                if (resumeAfterPause) {
                    resumeAfterPause = false;
                    mediaService.start();
                    btnPlayPause.setImageResource(R.drawable.ic_pause);
                }
            }
        }
    }
}

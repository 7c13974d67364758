/*
 * Keeps one MediaPlayer for the service's life and tracks its load, prepare, play, pause, stop and
 * error states with its own flags. A caller binds, gets the service from the binder and calls
 * bindTextureView to route the picture and callbacks; setVideoPath then loads a source and start
 * plays it. The surface comes from the bound TextureView through a SurfaceTextureListener and is
 * reattached whenever that view or its texture changes. A main-looper handler drives half-second
 * progress reports and deferred error reports, and loadCount lets work left over from an older
 * load be ignored.
 */
package vn.syvira.tevi.ui.player;

import android.app.Service;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Playback engine shared by the online and offline player screens and the picture-in-picture
 * window. It owns one MediaPlayer, draws into whichever TextureView was bound last and reports
 * every state change to that view's {@link IVideoStateListener}. Binding a new view moves the
 * picture without restarting playback. All calls and callbacks happen on the main thread.
 */
public class MediaService extends Service {

    private static final String TAG = "MediaService";
    private static final int PROGRESS_UPDATE_INTERVAL = 500;

    /**
     * Returned from every onBind. Callers in this process use it to reach the service directly.
     */
    private final IBinder binder = new MediaPlayerBinder();
    /**
     * Main-looper handler, so posted progress and error runnables run on the same thread as the
     * public calls.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MediaPlayer mediaPlayer;
    private IVideoStateListener listener;
    private TextureView textureView;
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    /**
     * The path or URL last given to setVideoPath; kept after a stop or an error so start() can
     * load it again.
     */
    private String videoPath;
    private boolean preparing;
    /**
     * True while the player holds prepared media: prepared, started, paused or completed.
     */
    private boolean prepared;
    private boolean playStateError;
    /**
     * Position in ms to continue from once prepared: the start position, a seek made while not
     * prepared, or the last known position before a pause or an error.
     */
    private int resumePosition;
    private int bufferPercentage;
    private boolean firstFrameReported;
    /**
     * Counts loads and stops, so a failure posted for an earlier load is dropped.
     */
    private int loadCount;

    public class MediaPlayerBinder extends Binder {
        public MediaService getService() {
            return MediaService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(playerListener);
        mediaPlayer.setOnCompletionListener(playerListener);
        mediaPlayer.setOnErrorListener(playerListener);
        mediaPlayer.setOnBufferingUpdateListener(playerListener);
        mediaPlayer.setOnInfoListener(playerListener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Pending progress and error runnables are dropped first, so none of them runs against the
        // released player.
        handler.removeCallbacksAndMessages(null);
        if (textureView != null) {
            // Detaching first keeps a later surface callback from this view from reaching the
            // service.
            textureView.setSurfaceTextureListener(null);
            textureView = null;
        }
        // The surface is released while the player still exists, because releaseSurface also
        // clears the surface from the player.
        releaseSurface();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        preparing = false;
        listener = null;
        super.onDestroy();
    }

    /**
     * Draws the video into the given view and reports to the given listener from now on. The
     * current playback goes on; the picture appears as soon as the view's surface is available.
     */
    public void bindTextureView(TextureView view, IVideoStateListener listener) {
        if (this.listener != listener || textureView != view) {
            // The new screen has not seen a frame yet.
            firstFrameReported = false;
        }
        // Compared before the assignment below, and needed to decide the onPrepared replay at the
        // end.
        boolean newListener = this.listener != listener;
        this.listener = listener;
        if (textureView != view) {
            if (textureView != null) {
                // The old view stops sending surface callbacks, so its later destruction cannot
                // release the new view's surface.
                textureView.setSurfaceTextureListener(null);
            }
            releaseSurface();
            textureView = view;
            view.setSurfaceTextureListener(surfaceTextureListener);
        }
        if (view.isAvailable()) {
            // A view whose surface already exists sends no available callback, so it is attached
            // here. Rebinding the same view and texture is a no-op inside attachSurface.
            attachSurface(view.getSurfaceTexture());
        }
        // A screen taking over prepared media hears that it is prepared, as after loading it, so it
        // can start playback (the picture-in-picture window takes over a player paused on leaving).
        if (newListener && prepared) {
            listener.onPrepared(mediaPlayer);
        }
    }

    /**
     * Loads a new source (http URL or local file path) and starts it at startMs once prepared.
     */
    public void setVideoPath(String path, int startMs) {
        videoPath = path;
        load(startMs);
    }

    public String getVideoPath() {
        return videoPath;
    }

    /**
     * Plays or resumes. A source that was stopped or failed is loaded again from where it was.
     */
    public void start() {
        if (mediaPlayer == null) return;
        if (prepared) {
            // Calling start() while already playing changes nothing and sends no second onPlay.
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                startProgressUpdates();
                if (listener != null) listener.onPlay();
            }
        } else if (!preparing && videoPath != null) {
            // After an error, resumePosition still holds the last position the progress updater or
            // pause saw, so playback continues near where it failed. After stopPlayback it is 0.
            load(resumePosition);
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            stopProgressUpdates();
            // Kept so getCurrentPosition and a reload after a later error continue from this
            // point.
            resumePosition = mediaPlayer.getCurrentPosition();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        // When not prepared, this is the pending position: 30000 after seekTo(30000) on a source
        // still preparing.
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : resumePosition;
    }

    public int getBufferPercentage() {
        return bufferPercentage;
    }

    /**
     * Seeks now when prepared, otherwise once the source is prepared.
     */
    public void seekTo(int ms) {
        // Negative positions become 0. The value is stored even when prepared, so a later reload
        // uses it.
        resumePosition = Math.max(0, ms);
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(resumePosition);
        }
    }

    /**
     * True after a playback error, until a source is loaded again.
     */
    public boolean isPlayStateError() {
        return playStateError;
    }

    /**
     * Stops playback and unloads the source. The path is kept, so start() loads it again.
     */
    public void stopPlayback() {
        // Bumping the counter discards an error already posted for the current load, and tells
        // onPrepared that its load was stopped.
        loadCount++;
        stopProgressUpdates();
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        prepared = false;
        preparing = false;
        // A stopped source restarts from its beginning on the next start().
        resumePosition = 0;
    }

    private void load(int startMs) {
        loadCount++;
        stopProgressUpdates();
        playStateError = false;
        firstFrameReported = false;
        bufferPercentage = 0;
        // All state is reset before the null checks. A call without a player or a path still
        // leaves the service unloaded, and no onBuffer is sent.
        resumePosition = Math.max(0, startMs);
        prepared = false;
        preparing = false;
        if (mediaPlayer == null || videoPath == null) return;

        // setDataSource is only valid on an idle player, so the player is reset first.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(videoPath);
            // A new source drops the old surface, so it is set again.
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Cannot open " + videoPath, e);
            // Reported later, like any player error, so a listener that retries at once does not
            // recurse into this call.
            int failedLoad = loadCount;
            handler.post(() -> {
                if (failedLoad == loadCount) {
                    onPlayerError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                }
            });
            return;
        }
        // Marked as preparing only once prepareAsync was accepted. A failure leaves both flags
        // false, so start() may try again.
        preparing = true;
        if (listener != null) listener.onBuffer();
    }

    private void onPlayerError(int what, int extra) {
        stopProgressUpdates();
        prepared = false;
        preparing = false;
        playStateError = true;
        // Back to the idle state, so later calls are valid and start() can load again.
        mediaPlayer.reset();
        // A listener that returns false from onError also gets onStopWithExternalError with the
        // same what code.
        if (listener != null && !listener.onError(mediaPlayer, what, extra)) {
            listener.onStopWithExternalError(what);
        }
    }

    private void reportFirstFrame() {
        // Fires once per load or binding, from whichever comes first: the rendering-start info, a
        // texture update while playing, or the first progress tick.
        if (!firstFrameReported) {
            firstFrameReported = true;
            if (listener != null) listener.onFirstVideoFrameRendered();
        }
    }

    private void startProgressUpdates() {
        // Removing before posting keeps a single updater chain even when start runs twice.
        handler.removeCallbacks(progressUpdater);
        handler.post(progressUpdater);
    }

    private void stopProgressUpdates() {
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * Reports the position every PROGRESS_UPDATE_INTERVAL ms while playing; the first report
     * after a start also counts as the first frame shown.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (!isPlaying()) return;
            // Rescheduled first. A pause or stop made by the listener below removes this post
            // again.
            handler.postDelayed(this, PROGRESS_UPDATE_INTERVAL);
            int position = mediaPlayer.getCurrentPosition();
            resumePosition = position;
            reportFirstFrame();
            // Checked again because the first-frame callback just above may have paused or stopped
            // playback.
            if (listener != null && isPlaying()) {
                listener.onVideoProgressUpdate(position, mediaPlayer.getDuration());
            }
        }
    };

    private void attachSurface(SurfaceTexture texture) {
        // The same texture keeps its Surface, so rebinding does not create a second one.
        if (texture == surfaceTexture) return;
        releaseSurface();
        surfaceTexture = texture;
        surface = new Surface(texture);
        if (mediaPlayer != null) {
            // Set even before preparation; load sets it again after each reset.
            mediaPlayer.setSurface(surface);
        }
    }

    private void releaseSurface() {
        if (surface != null) {
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(null);
            }
            surface.release();
            surface = null;
        }
        surfaceTexture = null;
    }

    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            attachSurface(texture);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            if (texture == surfaceTexture) {
                releaseSurface();
            }
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            if (isPlaying()) {
                reportFirstFrame();
            }
        }
    };

    private final PlayerListener playerListener = new PlayerListener();

    private class PlayerListener implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            preparing = false;
            prepared = true;
            // A start position or pending seek is applied before the listener hears of
            // preparation; setVideoPath(url, 15000) seeks to 15000 here.
            if (resumePosition > 0) {
                mp.seekTo(resumePosition);
            }
            // Snapshot used to tell whether the listener loaded or stopped during onPrepared.
            int currentLoad = loadCount;
            if (listener != null) listener.onPrepared(mp);
            // The listener usually starts playback itself; if it did not (and did not load or
            // stop meanwhile), it is started here.
            if (currentLoad == loadCount && prepared) {
                start();
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            stopProgressUpdates();
            // prepared stays true, so start() replays the completed source from the beginning.
            resumePosition = 0;
            int duration = mp.getDuration();
            if (listener != null) {
                // A final update at the full duration, such as (120000, 120000), lets the progress
                // display reach its end. It is skipped when the duration is unknown.
                if (duration > 0) listener.onVideoProgressUpdate(duration, duration);
                listener.onCompletion(mp);
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.w(TAG, "Playback error " + what + "/" + extra + " for " + videoPath);
            onPlayerError(what, extra);
            // Handled here, so MediaPlayer does not also report a completion.
            return true;
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            bufferPercentage = percent;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    if (listener != null) listener.onBuffer();
                    return true;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    // Reported as playing again only if playback was not paused during buffering.
                    if (listener != null && isPlaying()) listener.onPlay();
                    return true;
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    reportFirstFrame();
                    return true;
            }
            // Other info codes are left unhandled.
            return false;
        }
    }
}

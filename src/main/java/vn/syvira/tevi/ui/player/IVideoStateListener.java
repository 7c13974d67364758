/*
 * Callbacks for a video's playback lifecycle, from buffering and preparation through play,
 * progress updates and the first rendered frame to completion, platform errors and stops caused by
 * external errors.
 */
package vn.syvira.tevi.ui.player;

import android.media.MediaPlayer;

public interface IVideoStateListener {
    void onBuffer();
    void onPrepared(MediaPlayer mediaPlayer);
    void onPlay();
    void onCompletion(MediaPlayer mediaPlayer);
    boolean onError(MediaPlayer mediaPlayer, int what, int extra);
    void onVideoProgressUpdate(int currentPosition, int duration);
    void onFirstVideoFrameRendered();
    boolean onStopWithExternalError(int errorCode);

}

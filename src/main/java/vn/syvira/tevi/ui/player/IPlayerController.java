/*
 * Player controls bound to an IMediaPlayer that can be shown, hidden or disabled, and that report
 * visibility changes to a listener.
 */
package vn.syvira.tevi.ui.player;

public interface IPlayerController {
    void setMediaPlayer(IMediaPlayer player);
    void show(int timeout);
    void hide();
    void show();
    void setEnabled(boolean enabled);
    void setVisibilityListener(IPlayerControllerVisibilityListener listener);
}

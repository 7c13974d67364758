package vn.syvira.tevi.ui.player;

/**
 * The player an IPlayerController drives, as handed to IPlayerController.setMediaPlayer. Nothing
 * implements IPlayerController, so no member is asked of the player.
 */
public interface IMediaPlayer {
}

/*
 * Callback that is told whether the player controls became visible or hidden.
 */
package vn.syvira.tevi.ui.player;

public interface IPlayerControllerVisibilityListener {
    void onControlsVisibilityChange(boolean controllerVisible);
}

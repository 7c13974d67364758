/*
 * Extends MediaPlayerView with an int setter for a resume position and a getter for the playing
 * video's path.
 */
package vn.syvira.tevi.view;

public interface OfflineMediaPlayerView extends MediaPlayerView{
    void setLastViewedPosition(int position);

    String getCurrentPlayingVideoPath();
}

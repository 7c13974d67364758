/*
 * Extends PlayerView for offline playback. Positions are ints, the current video is named by its
 * id string, and the downloaded list arrives as Video objects.
 */
package vn.syvira.tevi.view;

import java.util.List;

import vn.syvira.tevi.model.Video;

public interface OfflinePlayerView extends PlayerView {
    int getCurrentPlayingPosition();

    void setStartPosition(int startPosition);

    void displayCurrentPlayingVideo(String videoId);

    void updateDownloadedVideos(List<Video> downloadedVideos);
}

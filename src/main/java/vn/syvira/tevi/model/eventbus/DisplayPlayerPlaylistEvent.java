/*
 * Event object pairing a Season with the Video currently playing; both references are stored as
 * given, so either is null if the sender passes null.
 */
package vn.syvira.tevi.model.eventbus;

import vn.syvira.tevi.model.Season;
import vn.syvira.tevi.model.Video;

public class DisplayPlayerPlaylistEvent {
    public Season season;
    public Video currentPlayingVideo;

    public DisplayPlayerPlaylistEvent(Season season, Video currentPlayingVideo) {
        this.season = season;
        this.currentPlayingVideo = currentPlayingVideo;
    }
}

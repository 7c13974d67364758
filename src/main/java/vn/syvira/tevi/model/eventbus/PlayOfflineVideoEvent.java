/*
 * Event object carrying one Video reference in its downloadedVideo field, stored as passed.
 */
package vn.syvira.tevi.model.eventbus;

import vn.syvira.tevi.model.Video;

public class PlayOfflineVideoEvent {
    public Video downloadedVideo;

    public PlayOfflineVideoEvent(Video downloadedVideo) {
        this.downloadedVideo = downloadedVideo;
    }
}

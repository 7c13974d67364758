/*
 * Event object carrying one Video reference, stored as passed.
 */
package vn.syvira.tevi.model.eventbus;

import vn.syvira.tevi.model.Video;

public class PlayVideoEvent {
    public Video video;

    public PlayVideoEvent(Video video) {
        this.video = video;
    }
}

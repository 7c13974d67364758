/*
 * Event object carrying one Video reference, stored as passed.
 */
package vn.syvira.tevi.model.eventbus;

import vn.syvira.tevi.model.Video;

public class SubscribeVideoEvent {
    public Video video;

    public SubscribeVideoEvent(Video video) {
        this.video = video;
    }
}

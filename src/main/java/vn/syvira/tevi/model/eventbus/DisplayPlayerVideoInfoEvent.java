/*
 * Event object carrying a Video reference, stored as passed without copying.
 */
package vn.syvira.tevi.model.eventbus;

import vn.syvira.tevi.model.Video;

public class DisplayPlayerVideoInfoEvent {
    public Video video;

    public DisplayPlayerVideoInfoEvent(Video video) {
        this.video = video;
    }
}

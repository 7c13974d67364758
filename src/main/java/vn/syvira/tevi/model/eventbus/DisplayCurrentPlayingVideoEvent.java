/*
 * Event object carrying one video id string in a public field.
 */
package vn.syvira.tevi.model.eventbus;

public class DisplayCurrentPlayingVideoEvent {
    public String videoId;

    public DisplayCurrentPlayingVideoEvent(String videoId) {
        this.videoId = videoId;
    }
}

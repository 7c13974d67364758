/*
 * Event object carrying a single int position set by the constructor.
 */
package vn.syvira.tevi.model.eventbus;

public class PlayVideoInListEvent {
    public int position;

    public PlayVideoInListEvent(int position) {
        this.position = position;
    }
}

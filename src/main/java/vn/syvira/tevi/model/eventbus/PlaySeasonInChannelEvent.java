/*
 * Event object carrying a single int position set by the constructor.
 */
package vn.syvira.tevi.model.eventbus;

public class PlaySeasonInChannelEvent {
    public int position;

    public PlaySeasonInChannelEvent(int position) {
        this.position = position;
    }
}

/*
 * Event object carrying the id of a season as a string, read from its public field.
 */
package vn.syvira.tevi.model.eventbus;

public class DisplayCurrentPlayingSeasonEvent {
    public String currentPlayingSeasonId;

    public DisplayCurrentPlayingSeasonEvent(String currentPlayingSeasonId) {
        this.currentPlayingSeasonId = currentPlayingSeasonId;
    }
}

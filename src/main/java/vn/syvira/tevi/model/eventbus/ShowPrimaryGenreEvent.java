/*
 * Event object carrying one primary genre id string, stored as passed.
 */
package vn.syvira.tevi.model.eventbus;

public class ShowPrimaryGenreEvent {
    public String primaryGenreId;

    public ShowPrimaryGenreEvent(String primaryGenreId) {
        this.primaryGenreId = primaryGenreId;
    }
}

/*
 * Event object carrying one ListVideoEnt reference, stored as passed to the constructor.
 */
package vn.syvira.tevi.model.eventbus;

import vn.syvira.tevi.model.ListVideoEnt;

public class DisplayPlayerSuggestedVideosEvent {
    public ListVideoEnt listVideoEnt;

    public DisplayPlayerSuggestedVideosEvent(ListVideoEnt listVideoEnt) {
        this.listVideoEnt = listVideoEnt;
    }
}

/*
 * Event object carrying one ShowcaseEnt reference, stored as passed to the constructor.
 */
package vn.syvira.tevi.model.eventbus;

import vn.syvira.tevi.model.ShowcaseEnt;

public class PlayShowcaseEvent {
    public ShowcaseEnt showcaseEnt;

    public PlayShowcaseEvent(ShowcaseEnt showcaseEnt) {
        this.showcaseEnt = showcaseEnt;
    }
}

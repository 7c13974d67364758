/*
 * Event object carrying one Artist reference, stored as passed.
 */
package vn.syvira.tevi.model.eventbus;

import vn.syvira.tevi.model.Artist;

public class ShowArtistDetailEvent {
    public Artist artist;

    public ShowArtistDetailEvent(Artist artist) {
        this.artist = artist;
    }
}

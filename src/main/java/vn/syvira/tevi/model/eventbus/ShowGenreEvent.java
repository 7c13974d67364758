/*
 * Event object carrying one Genre reference, stored as passed.
 */
package vn.syvira.tevi.model.eventbus;

import vn.syvira.tevi.model.Genre;

public class ShowGenreEvent {
    public Genre genre;

    public ShowGenreEvent(Genre genre) {
        this.genre = genre;
    }
}

/*
 * MVP view contract with one call that renders a given Artist.
 */
package vn.syvira.tevi.view;

import com.hannesdorfmann.mosby.mvp.MvpView;

import vn.syvira.tevi.model.Artist;

public interface ArtistFullDescriptionView extends MvpView {
    void displayArtist(Artist artist);
}

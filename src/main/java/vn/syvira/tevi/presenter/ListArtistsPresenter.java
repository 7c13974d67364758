/*
 * Contract for an artist list presenter: loading, paging, selection, first-view setup.
 */
package vn.syvira.tevi.presenter;

import vn.syvira.tevi.model.Artist;

public interface ListArtistsPresenter {

    void loadData();

    void loadMoreData();

    void onArtistClicked(Artist artist);

    void onNewViewStateInstance();

}

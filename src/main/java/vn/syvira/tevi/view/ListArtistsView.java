/*
 * MVP view contract for an artist list, covering loading, a first page followed by appended pages,
 * and error or empty states.
 */
package vn.syvira.tevi.view;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

import vn.syvira.tevi.model.Artist;

public interface ListArtistsView extends MvpView {

    void showError();

    void showLoading();

    void hideLoading();

    void displayData(List<Artist> data);

    void displayMoreData(List<Artist> data);

    void showEmpty();

}

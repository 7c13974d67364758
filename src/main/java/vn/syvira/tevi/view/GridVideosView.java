/*
 * MVP view contract for a video grid, covering loading, a first page followed by further pages,
 * and empty or error states.
 */
package vn.syvira.tevi.view;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

import vn.syvira.tevi.model.Video;

public interface GridVideosView extends MvpView {
    void showError();
    void showLoading();
    void hideLoading();
    void displayData(List<Video> videos);
    void displayMoreData(List<Video> videos);
    void showEmpty(int message);
}

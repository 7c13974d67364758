/*
 * Contract for a video grid presenter covering first-view setup, initial and paged loading, and
 * video clicks.
 */
package vn.syvira.tevi.presenter;

import com.hannesdorfmann.mosby.mvp.MvpPresenter;

import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.view.GridVideosView;

public interface GridVideosPresenter extends MvpPresenter<GridVideosView> {

    void onNewViewStateInstance();

    void loadData();

    void loadMoreData();

    void onVideoClicked(Video video);

}

/*
 * Declares a suggested-video list with separate first and further loads. isShowLoadMore lets a
 * caller check the load-more state before asking for more.
 */
package vn.syvira.tevi.view;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

import vn.syvira.tevi.model.Video;

public interface SuggestedVideosView extends MvpView{
    void displaySuggestedVideos(List<Video> videos);

    void displayMoreSuggestedVideos(List<Video> videos);

    void hideLoadMore();

    void showError(Throwable exception);

    boolean isShowLoadMore();

    void showLoadMore();
}

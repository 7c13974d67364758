package vn.syvira.tevi.view;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

import vn.syvira.tevi.model.Video;

public interface DownloadedVideosView extends MvpView {

    void smoothScrollToTop();

    int getDownloadedVideosSize();

    void updateDownloadedVideo(List<Video> videos);

    /**
     * Takes one video plus a card type, unlike updateDownloadedVideo, which takes the whole list.
     */
    void updateDownloadingVideo(Video video, int card_type);
}

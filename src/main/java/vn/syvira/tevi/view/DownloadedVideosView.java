package vn.syvira.tevi.view;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

import vn.syvira.tevi.model.Video;

public interface DownloadedVideosView extends MvpView {

    void smoothScrollToTop();

    int getDownloadedVideosSize();

    void updateDownloadedVideo(List<Video> videos);

    /**
     * Takes the downloading video plus the count of downloads, unlike updateDownloadedVideo, which
     * takes the whole list.
     */
    void updateDownloadingVideo(Video downloadingVideo, int downloadVideosQuantity);
}

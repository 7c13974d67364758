/*
 * Shows the videos in the download queue and turns taps on the list and its toolbar buttons into
 * DownloadUtil actions. The latest list is held in downloadingVideos, which onResume and the
 * reload subject both replace, and which onVideoClicked and onBtnLeftClicked read by position and
 * size, so a load must have finished before those run. A tap outside edit mode acts on the video's
 * DownloadManager status: resume a pending or paused one after pausing the active one, pause a
 * running one, or fetch fresh streams and restart a failed one. Deletions post a
 * DeleteDownloadVideoEvent on the default EventBus, and most view calls are guarded by
 * isViewAttached.
 */
package vn.syvira.tevi.presenter;

import android.app.DownloadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import vn.syvira.tevi.R;
import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.base.SubscriberImpl;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.model.VideoQuality;
import vn.syvira.tevi.model.VideoStream;
import vn.syvira.tevi.model.eventbus.DeleteDownloadVideoEvent;
import vn.syvira.tevi.service.NetworkService;
import vn.syvira.tevi.util.DownloadUtil;
import vn.syvira.tevi.util.PrefUtil;
import vn.syvira.tevi.view.DownloadingVideosView;

public class DownloadingVideosPresenter extends BasePresenter<DownloadingVideosView> {
    /**
     * Null until the first load delivers; each load replaces the whole list rather than merging
     * into it.
     */
    private List<Video> downloadingVideos;
    /**
     * Only the emission matters to the reload chain; the Boolean value itself is never read.
     */
    private PublishSubject<Boolean> updateDownloadSubject = PublishSubject.create();

    public DownloadingVideosPresenter() {
        // Every onNext on the subject reloads the download list through flatMap, so repeated
        // progress updates reuse this one subscription, made once for the presenter's lifetime.
        // A load that fails gives nothing, so it does not end it. Results reach the view on the
        // main thread.
        updateDownloadSubject.flatMap(trigger -> DownloadUtil.getDownloadVideos().onErrorResumeNext(Observable.empty()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(videos -> {
                    downloadingVideos = videos;
                    if (isViewAttached()) {
                        getView().updateDownloadingVideos(downloadingVideos);
                    }
                })
                .subscribe(new SubscriberImpl());
    }

    /**
     * Loads directly instead of through updateDownloadSubject; onNext checks the view again
     * because it may detach before the result arrives.
     */
    public void onResume() {
        if (isViewAttached()) {
            DownloadUtil.getDownloadVideos().subscribe(new SubscriberImpl<List<Video>>() {
                @Override
                public void onNext(List<Video> videos) {
                    downloadingVideos = videos;
                    if (isViewAttached()) {
                        getView().updateDownloadingVideos(downloadingVideos);
                    }
                }
            });
        }
    }

    /**
     * Updates that arrive while no view is attached are dropped, so the list can be stale until
     * onResume loads it again.
     */
    public void onDownloadingVideoUpdate() {
        if (isViewAttached()) {
            updateDownloadSubject.onNext(true);
        }
    }

    public void onVideoClicked(int position, boolean editModeEnabled) {
        if (isViewAttached()) {
            // The position indexes the last loaded list, so it must match the order the view is
            // showing.
            Video video = downloadingVideos.get(position);
            // In edit mode a tap only toggles the selection inside the view; the presenter just
            // refreshes the delete count and select-all labels.
            if (editModeEnabled) {
                getView().changeBtnDeleteQuantity();
                getView().changeSelectAllText();
            }
            else {
                int downloadStatus = video.getDownloadStatus();
                switch (downloadStatus) {
                    case DownloadManager.STATUS_PENDING:
                    case DownloadManager.STATUS_PAUSED:
                        // Keeps one download active: the current one is paused before the tapped
                        // one resumes, and if looking up the current one fails the tapped video
                        // still resumes.
                        DownloadUtil.getDownloadingVideo().subscribe(new SubscriberImpl<Video>() {
                            @Override
                            public void onNext(Video downloadingVideo) {
                                if (downloadingVideo != null) {
                                    DownloadUtil.pauseDownloadVideo(downloadingVideo);
                                }
                                DownloadUtil.resumeDownloadVideo(video);
                            }

                            @Override
                            public void onError(Throwable e) {
                                DownloadUtil.resumeDownloadVideo(video);
                            }
                        });
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        DownloadUtil.pauseDownloadVideo(video);
                        break;
                    case DownloadManager.STATUS_FAILED:
                        // A failed download is restarted from freshly fetched stream data, stored
                        // on the video by setStreams before downloadVideo looks up its quality.
                        addSubscription(NetworkService.getVideoStream(video.getVideoId()).subscribe(new SubscriberImpl<VideoStream>() {
                            @Override
                            public void onNext(VideoStream videoStream) {
                                video.setStreams(videoStream);
                                // Mobile data needs either the saved preference or the user's
                                // consent; the dialog leads back to onConfirmDownloadVia3G, which
                                // passes true.
                                if (!PrefUtil.getAllowDownloadVia3G() && getView().isUsing3G()) {
                                    getView().showDialogConfirmDownloadVia3G(video);
                                }
                                else {
                                    // Passes the saved preference, e.g. preference off while not
                                    // on 3G gives allow3G false.
                                    downloadVideo(video, PrefUtil.getAllowDownloadVia3G());
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                getView().showCrouton(R.string.load_data_fail, false);
                            }
                        }));
                        break;
                }
            }
        }
    }

    public void onConfirmDownloadVia3G(Video video) {
        if (isViewAttached()) {
            downloadVideo(video, true);
        }
    }

    private void downloadVideo(Video video, boolean allow3G) {
        if (isViewAttached()) {
            // The quality and sort order are captured before the old download is deleted, so the
            // restarted entry keeps the same quality and its place in the list.
            VideoQuality quality = VideoQuality.getVideoQualityFromName(video, video.getDownloadedQuality());
            long sortOrder = video.getDownloadSortOrder();
            // The chain runs the steps in order: delete the old download, notify listeners, pause
            // any active download, then start this one; a failure at any step skips the rest and
            // reaches onError.
            addSubscription(DownloadUtil.deleteDownloadedVideo(video)
                    .doOnSubscribe(() -> getView().showLoading())
                    .flatMap(success -> {
                        EventBus.getDefault().post(new DeleteDownloadVideoEvent());
                        return DownloadUtil.getDownloadingVideo();
                    })
                    .flatMap(downloadingVideo -> {
                        if (downloadingVideo != null) {
                            DownloadUtil.pauseDownloadVideo(downloadingVideo);
                        }
                        return DownloadUtil.downloadSingleVideo(video, quality, allow3G);
                    })
                    .subscribe(new SubscriberImpl<Constants.DownloadState>() {

                        @Override
                        public void onNext(Constants.DownloadState downloadState) {
                            if (isViewAttached()) {
                                getView().hideLoading();
                            }

                            // Finds the record for the new download by id and quality and copies
                            // the old sort order onto it; if none is found the order is left as it
                            // is.
                            Video newVideo = DownloadUtil.getCachedVideo(video.getVideoId(), video.getDownloadedQuality());
                            if (newVideo != null) {
                                newVideo.setDownloadSortOrder(sortOrder);
                                newVideo.save();
                            }

                            // Other states only hide the loading indicator; running out of storage
                            // is the only one reported to the user.
                            if (downloadState == Constants.DownloadState.STORAGE_NOT_AVAILABLE) {
                                if (isViewAttached()) {
                                    getView().showCrouton(R.string.storage_not_available, false);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (isViewAttached()) {
                                getView().hideLoading();
                                getView().showCrouton(R.string.download_failed, false);
                            }
                        }

                    }));
        }
    }

    public void onBtnLeftClicked(boolean editModeEnabled) {
        if (isViewAttached()) {
            if (editModeEnabled) {
                // Toggles select-all: with 3 loaded videos and 3 selected it clears the selection,
                // with 2 selected it selects all 3.
                if (getView().getSelectedVideosQuantity() == downloadingVideos.size()) {
                    getView().deselectAllVideos();
                }
                else {
                    getView().selectAllVideos();
                }
                getView().changeSelectAllText();
                getView().changeBtnDeleteQuantity();
            }
            else {
                getView().navigateBack();
            }
        }
    }

    /**
     * The right button toggles edit mode; leaving it also clears the selection, while entering it
     * refreshes the labels for the empty selection.
     */
    public void onBtnRightClicked(boolean editModeEnabled) {
        if (isViewAttached()) {
            if (editModeEnabled) {
                getView().setEditMode(false);
                getView().deselectAllVideos();
            }
            else {
                getView().setEditMode(true);
                getView().changeSelectAllText();
                getView().changeBtnDeleteQuantity();
            }
        }
    }

    public void onBtnDeleteClicked() {
        if (isViewAttached()) {
            getView().showDialogConfirmDelete();
        }
    }

    public void onConfirmDeleteSelectedVideos(Map<String, Video> selectedVideos) {
        // A null or empty selection does nothing, so no delete runs and no event is posted.
        if (isViewAttached() && selectedVideos != null && selectedVideos.size() != 0) {
            DownloadUtil.deleteDownloadedVideos(new ArrayList<Video>(selectedVideos.values())).subscribe(new SubscriberImpl<Boolean>() {
                @Override
                public void onNext(Boolean success) {
                    if (isViewAttached() && success) {
                        // When nothing is left, or every shown video was selected, the screen
                        // closes; e.g. 4 shown and 4 selected calls navigateBack, 4 shown and 1
                        // selected clears the selection and refreshes the labels.
                        if (getView().getDownloadingVideosSize() == 0
                                || selectedVideos.size() == getView().getDownloadingVideosSize()) {
                            getView().navigateBack();
                        }
                        else {
                            getView().clearSelectedVideos();
                            // set check all
                            getView().changeSelectAllText();
                            // set btn delete text
                            getView().changeBtnDeleteQuantity();
                        }
                    }
                }
            });
            // Posted as soon as the delete is subscribed, independent of whether it reports
            // success.
            EventBus.getDefault().post(new DeleteDownloadVideoEvent());
        }

    }

    /**
     * One button both pauses and resumes: if any video is downloading, every queued video is
     * paused and true is emitted; with none downloading, every one is resumed and false is
     * emitted.
     */
    public void onBtnPauseAllClicked() {
        if (isViewAttached()) {
            addSubscription(DownloadUtil.getDownloadingVideos()
                    .map(videos -> videos.size() > 0)
                    .flatMap(hasDownloadingVideos -> {
                        if (hasDownloadingVideos) {
                            return DownloadUtil.getDownloadVideos().flatMap(videos -> {
                                for (Video video : videos) {
                                    DownloadUtil.pauseDownloadVideo(video);
                                }
                                return Observable.just(true);
                            });
                        }
                        else {
                            return DownloadUtil.getDownloadVideos().flatMap(videos -> {
                                for (Video video : videos) {
                                    DownloadUtil.resumeDownloadVideo(video);
                                }
                                return Observable.just(false);
                            });
                        }
                    })
                    .subscribe(new SubscriberImpl<Boolean>() {
                        @Override
                        public void onNext(Boolean paused) {
                            // The flag tells the view which state to show, e.g. false after a
                            // resume-all.
                            getView().changeBtnPauseAllState(paused);
                        }
                    }));
        }
    }

}

/*
 * Keeps the downloads screen in step with the device's downloads through two lists: the queue from
 * getDownloadVideos, reduced to its first running item plus a count, and the finished videos from
 * getDownloadedVideos. onResume loads both lists directly. Later changes, reported by the view or
 * by download and delete events, push a trigger into two PublishSubjects whose long-lived
 * pipelines reload each list. The presenter is registered with EventBus only between attachView
 * and detachView, and taps on the logo, the delete button, the downloading bar and a video are
 * forwarded as events.
 */
package vn.syvira.tevi.presenter;

import android.app.DownloadManager;
import android.support.v4.app.Fragment;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.base.SubscriberImpl;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.model.eventbus.AppLogoClickEvent;
import vn.syvira.tevi.model.eventbus.CurrentTabReselectedEvent;
import vn.syvira.tevi.model.eventbus.DeleteDownloadVideoEvent;
import vn.syvira.tevi.model.eventbus.DownloadVideoEvent;
import vn.syvira.tevi.model.eventbus.PlayOfflineVideoEvent;
import vn.syvira.tevi.model.eventbus.ShowDeleteDownloadedVideosEvent;
import vn.syvira.tevi.model.eventbus.ShowDownloadingVideosEvent;
import vn.syvira.tevi.util.DownloadUtil;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.DownloadedVideosView;

public class DownloadedVideosPresenter extends BasePresenter<DownloadedVideosView> {

    /**
     * The Boolean pushed into each subject is ignored and only marks that a reload is due. The
     * constructor replaces both subjects before it subscribes, so its instances are the ones that
     * get triggers.
     */
    private PublishSubject<Boolean> updateDownloadSubject = PublishSubject.create();
    private PublishSubject<Boolean> downloadedSubject = PublishSubject.create();

    public DownloadedVideosPresenter() {
        updateDownloadSubject = PublishSubject.create();
        // These pipelines are built once per presenter, and each onNext on a subject starts a new
        // load. Because of flatMap, loads can overlap and their results may arrive out of order.
        // A load that fails gives nothing, so the chain does not end and later triggers load again.
        updateDownloadSubject.flatMap(trigger -> DownloadUtil.getDownloadVideos().onErrorResumeNext(Observable.empty()))
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberImpl<List<Video>>() {
                    // Results are delivered on the main thread through observeOn. The view check
                    // is repeated here because a load can finish after the view is detached.
                    @Override
                    public void onNext(List<Video> videos) {
                        if (isViewAttached()) {
                            Video downloadingVideo = null;
                            // Only the first running item is passed on. For example, with three
                            // queued videos and the second one running, the view gets that second
                            // video and a count of 3. With none running it gets null and the full
                            // size.
                            for (Video video : videos) {
                                if (video.getDownloadStatus() == DownloadManager.STATUS_RUNNING) {
                                    downloadingVideo = video;
                                    break;
                                }
                            }
                            getView().updateDownloadingVideo(downloadingVideo, videos.size());
                        }
                    }
                });

        downloadedSubject = PublishSubject.create();
        downloadedSubject.flatMap(trigger -> DownloadUtil.getDownloadedVideos().onErrorResumeNext(Observable.empty()))
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberImpl<List<Video>>() {
                    @Override
                    public void onNext(List<Video> videos) {
                        if (isViewAttached()){
                            getView().updateDownloadedVideo(videos);
                        }
                    }
                });
    }

    /**
     * The screen is logged each time a new view state is created.
     */
    public void onNewViewStateInstance() {
        if(isViewAttached()) Util.notifyGA(((Fragment) getView()).getContext(),"Android.ProfileDownload");
    }

    /**
     * These one-off loads bypass the subjects and run the same view updates as the constructor
     * pipelines. They keep no subscription, so a result that arrives after detach is dropped by
     * the attachment check.
     */
    public void onResume() {
        if (isViewAttached()) {
            DownloadUtil.getDownloadVideos()
                    .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SubscriberImpl<List<Video>>() {
                        @Override
                        public void onNext(List<Video> videos) {
                            if (isViewAttached()) {
                                Video downloadingVideo = null;
                                for (Video video : videos) {
                                    if (video.getDownloadStatus() == DownloadManager.STATUS_RUNNING) {
                                        downloadingVideo = video;
                                        break;
                                    }
                                }
                                getView().updateDownloadingVideo(downloadingVideo, videos.size());
                            }
                        }
                    });

            DownloadUtil.getDownloadedVideos()
                    .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SubscriberImpl<List<Video>>() {
                        @Override
                        public void onNext(List<Video> videos) {
                            if (isViewAttached()){
                                getView().updateDownloadedVideo(videos);
                            }
                        }
                    });
        }
    }

    /**
     * Both subjects are fired, so the queue bar and the finished list refresh together.
     */
    public void onDownloadingVideoUpdate() {
        if (isViewAttached()){
            updateDownloadSubject.onNext(true);
            downloadedSubject.onNext(true);
        }
    }

    public void onBtnLogoClicked() {
        if (isViewAttached()) EventBus.getDefault().post(new AppLogoClickEvent(Constants.MainTab.DOWNLOADED_VIDEOS.ordinal()));
    }

    public void onBtnDeleteClicked(){
        // The delete page opens only when the view reports at least one finished video. With zero
        // videos the tap does nothing.
        if (isViewAttached() && getView().getDownloadedVideosSize() > 0){
            EventBus.getDefault().post(new ShowDeleteDownloadedVideosEvent());
        }
    }

    public void onDownloadingVideoBarClicked() {
        if (isViewAttached()) EventBus.getDefault().post(new ShowDownloadingVideosEvent());
    }

    public void onDownloadedVideoClicked(Video downloadedVideo) {
        if (isViewAttached()) EventBus.getDefault().post(new PlayOfflineVideoEvent(downloadedVideo));
    }

    @Override
    public void attachView(DownloadedVideosView view) {
        // Registering after the base attach means any event delivered here already sees an
        // attached view. EventBus rejects a second registration of the same object, so attachView
        // and detachView must alternate.
        super.attachView(view);
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView(boolean retainInstance) {
        // Unregistering first stops events from arriving while the view is being detached.
        EventBus.getDefault().unregister(this);
        super.detachView(retainInstance);
    }

    /**
     * A new download changes both the queue and possibly the finished list, so both are reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadVideoEvent(DownloadVideoEvent event) {
        if (isViewAttached()){
            updateDownloadSubject.onNext(true);
            downloadedSubject.onNext(true);
        }
    }

    /**
     * A deletion can remove items from either list, so both are reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteDownloadVideoEvent(DeleteDownloadVideoEvent event) {
        if (isViewAttached()){
            updateDownloadSubject.onNext(true);
            downloadedSubject.onNext(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCurrentTabReselectedEvent(CurrentTabReselectedEvent event) {
        if (isViewAttached()) {
            getView().smoothScrollToTop();
        }
    }

}

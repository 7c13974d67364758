/*
 * Runs a screen for selecting and deleting downloaded videos. The selection itself lives in the
 * view; the presenter mostly orders the view's refresh calls. Reloads go through a subject, so
 * onResume and download updates share one pipeline. Deleting goes through DownloadUtil and then
 * posts DeleteDownloadVideoEvent.
 */
package vn.syvira.tevi.presenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

import vn.syvira.tevi.base.SubscriberImpl;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.model.eventbus.DeleteDownloadVideoEvent;
import vn.syvira.tevi.util.DownloadUtil;
import vn.syvira.tevi.view.DeletableDownloadedVideosView;

public class DeletableDownloadedVideosPresenter extends BasePresenter<DeletableDownloadedVideosView> {
    /**
     * Used only as a reload trigger; the Boolean pushed into it is never read.
     */
    private PublishSubject<Boolean> downloadedSubject = PublishSubject.create();

    public DeletableDownloadedVideosPresenter() {
        downloadedSubject = PublishSubject.create();
        // Each value pushed into the subject reloads the downloaded list. The result reaches the
        // view on the main thread, and is dropped if the view has detached meanwhile. A load that
        // fails gives nothing, so the subscription lives on for the next value.
        downloadedSubject
                .flatMap(new Func1() {
                    @Override
                    public Object call(Object o) {
                        // Every push starts a fresh getDownloadedVideos call, and flatMap merges
                        // them. Overlapping reloads can therefore both deliver, and in either
                        // order.
                        return DownloadUtil.getDownloadedVideos().onErrorResumeNext(Observable.empty());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberImpl<List<Video>>() {
                    @Override
                    public void onNext(List<Video> videos) {
                        if (isViewAttached()) {
                            getView().updateDownloadedVideo(videos);
                        }
                    }
                });
    }

    public void onResume() {
        if (isViewAttached()) {
            downloadedSubject.onNext(true);
            // The delete count is refreshed right away from the current selection, without waiting
            // for the reload.
            getView().changeBtnDeleteQuantity();
        }
    }

    public void onDownloadedVideosUpdate() {
        if (isViewAttached()) {
            downloadedSubject.onNext(true);
        }
    }

    public void onSelectAllCheck(boolean checked) {
        if (isViewAttached()) {
            // The select-all text is updated before the selection changes, and the delete count is
            // updated after it.
            getView().changeSelectAllText();

            if (checked) {
                getView().selectAllVideos();
            } else {
                getView().deselectAllVideos();
            }

            getView().changeBtnDeleteQuantity();
        }
    }

    public void onVideoSelected() {
        if (isViewAttached()) {
            getView().changeBtnDeleteQuantity();
            getView().updateSelectAllCheckedState();
            getView().changeSelectAllText();
        }
    }

    public void onBtnCancelClicked() {
        if (isViewAttached()) {
            getView().navigateBack();
        }
    }

    public void onBtnDeleteClicked() {
        if (isViewAttached()) {
            getView().showDialogDeleteConfirm();
        }
    }

    public void onConfirmDeleteSelectedVideos(final Map<String, Video> selectedVideos) {
        // A null or empty selection returns without deleting or posting anything.
        if (isViewAttached() && selectedVideos != null && selectedVideos.size() != 0) {
            DownloadUtil.deleteDownloadedVideos(new ArrayList<>(selectedVideos.values()))
                    .subscribe(new SubscriberImpl<Boolean>() {
                        @Override
                        public void onNext(Boolean success) {
                            if (isViewAttached() && success) {
                                // The screen stays open only while some downloads would remain,
                                // going by the view's reported count. Example: 2 selected of 5
                                // clears the selection and refreshes the controls. 5 of 5, or a
                                // reported size of 0, navigates back.
                                if (getView().getDownloadedVideosSize() != 0
                                        && selectedVideos.size() != getView().getDownloadedVideosSize()) {
                                    getView().clearSelectedVideos();
                                    getView().updateSelectAllCheckedState();
                                    getView().changeSelectAllText();
                                    getView().changeBtnDeleteQuantity();
                                } else {
                                    getView().navigateBack();
                                }
                            }
                        }
                    });
            // Posted right after subscribing, whatever the outcome: a failed delete still sends
            // the event.
            EventBus.getDefault().post(new DeleteDownloadVideoEvent());
        }
    }
}

/*
 * Manages a stored watch-history list. It reads all saved entries newest first, then shows them or
 * an empty state. It also runs an edit mode in which entries can be selected and deleted. Clicks
 * outside edit mode post a PlayVideoEvent; inside it they only refresh the delete count and the
 * select-all text. The presenter registers on the EventBus while attached, so the
 * HistoryVideosChangeEvent it posts after a deletion comes back to onHistoryVideosChangeEvent and
 * reloads the list.
 */
package vn.syvira.tevi.presenter;

import android.support.v4.app.Fragment;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;

import vn.syvira.tevi.R;
import vn.syvira.tevi.base.SubscriberImpl;
import vn.syvira.tevi.model.HistoryVideo;
import vn.syvira.tevi.model.eventbus.HistoryVideosChangeEvent;
import vn.syvira.tevi.model.eventbus.PlayVideoEvent;
import vn.syvira.tevi.util.DebugLog;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.HistoryVideosView;

public class HistoryVideosPresenter extends BasePresenter<HistoryVideosView> {

    /**
     * List from the last successful load; onBtnBackClicked compares the selection count against
     * its size.
     */
    private List<HistoryVideo> historyVideos;

    public void onNewViewStateInstance() {
        if (isViewAttached()) {
            Util.notifyGA(((Fragment) getView()).getContext(), "Android.ProfileHistory");
        }
    }

    /**
     * Reloads on every resume, so entries saved since the last load appear.
     */
    public void onResume() {
        if (isViewAttached()) {
            loadHistoryVideos();
        }
    }

    public void loadHistoryVideos() {
        if (isViewAttached()) {
            // defer runs the query, ordered by updated_time descending, at each subscription
            // rather than when the chain is built. Loading is shown as the subscription starts.
            addSubscription(Observable.defer(() -> Observable.just(HistoryVideo.listAll(HistoryVideo.class, "updated_time DESC")))
                    .doOnSubscribe(() -> getView().showLoading())
                    .subscribe(new SubscriberImpl<List<HistoryVideo>>() {
                        @Override
                        public void onNext(List<HistoryVideo> videos) {
                            historyVideos = videos;
                            getView().hideLoading();
                            // An empty result also turns edit mode off, since nothing is left to
                            // select.
                            if (historyVideos.size() > 0) {
                                getView().displayData(videos);
                            } else {
                                getView().showEmpty(R.string.history_videos_empty, R.drawable.ic_history_big);
                                getView().setEditMode(false);
                            }
                            getView().changeBtnDeleteQuantity();
                            getView().changeSelectAllText();
                        }

                        @Override
                        public void onError(Throwable e) {
                            DebugLog.e("History-Video", e);
                            getView().hideLoading();
                            getView().showCrouton(R.string.load_data_fail, false);
                        }
                    }));
        }
    }

    public void onHistoryVideoClicked(HistoryVideo video, boolean editModeEnabled) {
        if (isViewAttached()) {
            if (editModeEnabled) {
                getView().changeBtnDeleteQuantity();
                getView().changeSelectAllText();
            } else {
                EventBus.getDefault().post(new PlayVideoEvent(HistoryVideo.toVideo(video)));
            }
        }
    }

    /**
     * In edit mode the back button toggles select-all. With 3 of 3 selected it deselects all; with
     * 2 of 3 it selects all. Outside edit mode it navigates back.
     */
    public void onBtnBackClicked(boolean editModeEnabled) {
        if (isViewAttached()) {
            if (editModeEnabled) {
                if (getView().getSelectedVideosQuantity() == historyVideos.size()) {
                    getView().deselectAllVideos();
                } else {
                    getView().selectAllVideos();
                }
                getView().changeSelectAllText();
                getView().changeBtnDeleteQuantity();
            } else {
                getView().navigateBack();
            }
        }
    }

    public void onBtnTrashClicked(boolean editModeEnabled) {
        if (isViewAttached()) {
            // When the view holds no videos, edit mode is forced off. Otherwise the trash button
            // toggles edit mode: leaving it clears the selection, and entering it refreshes the
            // counters.
            if (getView().getHistoryVideosSize() == 0) {
                getView().setEditMode(false);
            } else if (editModeEnabled) {
                getView().setEditMode(false);
                getView().deselectAllVideos();
            } else {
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

    public void onConfirmDeleteSelectedVideos(Map<String, HistoryVideo> selectedVideos) {
        // Null or empty selections do nothing. The rows are deleted in one transaction, and the
        // posted change event reloads the list through onHistoryVideosChangeEvent. The view's
        // selection is then cleared.
        if (isViewAttached() && selectedVideos != null && selectedVideos.size() != 0) {
            HistoryVideo.deleteInTx(selectedVideos.values());
            EventBus.getDefault().post(new HistoryVideosChangeEvent());
            getView().clearSelectedVideos();
            getView().changeSelectAllText();
            getView().changeBtnDeleteQuantity();
        }
    }

    @Override
    public void attachView(HistoryVideosView view) {
        // Registration happens after the superclass attaches the view, so delivered events find it
        // attached.
        super.attachView(view);
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView(boolean retainInstance) {
        // Unregistering comes before the superclass detach, so no event is delivered while the
        // view is being released.
        EventBus.getDefault().unregister(this);
        super.detachView(retainInstance);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHistoryVideosChangeEvent(HistoryVideosChangeEvent event) {
        if (isViewAttached()) {
            loadHistoryVideos();
        }
    }
}

/*
 * Shows the videos suggested for one video and pages through more of them. The first page comes
 * from outside, either through setListVideoEnt before onNewViewStateInstance or through a
 * DisplayPlayerSuggestedVideosEvent. Later pages are fetched from NetworkService using videoId.
 * Whether paging continues is decided by the view's load-more indicator together with
 * loadDataState.
 */
package vn.syvira.tevi.presenter;

import android.support.v4.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.base.SubscriberImpl;
import vn.syvira.tevi.model.ListVideoEnt;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.model.eventbus.DisplayPlayerSuggestedVideosEvent;
import vn.syvira.tevi.model.eventbus.PlayVideoEvent;
import vn.syvira.tevi.model.eventbus.SuggestedVideosEvent;
import vn.syvira.tevi.service.NetworkService;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.SuggestedVideosView;

public class SuggestedVideosPresenter extends BasePresenter<SuggestedVideosView> {
    private String videoId;
    /**
     * Counts the supplied first page as page 1, so it becomes 2 when that page has loadmore set,
     * and loadMoreSuggestedVideos then requests page 2.
     */
    private int nextPageIndex = 1;
    private ListVideoEnt listVideoEnt;
    /**
     * Starts as LOAD_NEW, so loadMoreSuggestedVideos does nothing until a first page has been
     * supplied and this is set to NONE.
     */
    private Constants.LoadDataState loadDataState = Constants.LoadDataState.LOAD_NEW;

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setListVideoEnt(ListVideoEnt listVideoEnt) {
        this.listVideoEnt = listVideoEnt;
    }

    /**
     * setVideoId and setListVideoEnt must be called first. Without a list, nothing is shown and
     * load-more stays blocked.
     */
    public void onNewViewStateInstance() {
        loadDataState = Constants.LoadDataState.LOAD_NEW;
        nextPageIndex = 1;
        if (listVideoEnt != null) {
            loadDataState = Constants.LoadDataState.NONE;
            // With no more pages, the load-more indicator is hidden, and hiding it also stops
            // loadMoreSuggestedVideos, which checks isShowLoadMore.
            if (!listVideoEnt.loadmore) {
                getView().hideLoadMore();
            } else {
                nextPageIndex++;
            }
            getView().displaySuggestedVideos(listVideoEnt.videos);
        }
    }

    public void loadMoreSuggestedVideos() {
        if (isViewAttached()) {
            // Both the visible indicator and an idle state are required, so at most one page
            // request is pending.
            if (getView().isShowLoadMore()) {
                if (loadDataState == Constants.LoadDataState.NONE) {
                    loadDataState = Constants.LoadDataState.LOAD_MORE;
                    addSubscription(
                            NetworkService.getSuggestedVideos(videoId, nextPageIndex, Constants.DEFAULT_PAGE_SIZE)
                                    .subscribe(new SubscriberImpl<ListVideoEnt>() {
                                        @Override
                                        public void onNext(ListVideoEnt videoEnt) {
                                            loadDataState = Constants.LoadDataState.NONE;
                                            // The page index moves forward only when the server
                                            // reports more pages.
                                            if (!videoEnt.loadmore) {
                                                getView().hideLoadMore();
                                            } else {
                                                nextPageIndex++;
                                            }
                                            getView().displayMoreSuggestedVideos(videoEnt.videos);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            loadDataState = Constants.LoadDataState.NONE;
                                            // A failed page hides the indicator, so paging stops
                                            // until a new first page arrives.
                                            getView().hideLoadMore();
                                        }
                                    })
                    );
                }
            }
        }
    }

    @Override
    public void attachView(SuggestedVideosView view) {
        super.attachView(view);
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView(boolean retainInstance) {
        EventBus.getDefault().unregister(this);
        super.detachView(retainInstance);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisplayPlayerSuggestedVideosEvent(DisplayPlayerSuggestedVideosEvent event) {
        loadDataState = Constants.LoadDataState.NONE;
        // The event's list replaces the one set through setListVideoEnt, and paging starts over.
        listVideoEnt = event.listVideoEnt;
        nextPageIndex = 1;
        if (!listVideoEnt.loadmore) {
            // As in onNewViewStateInstance, a list without more pages hides the load-more
            // indicator, and otherwise the next request asks for page 2.
            getView().hideLoadMore();
        } else {
            nextPageIndex++;
        }
        getView().displaySuggestedVideos(listVideoEnt.videos);
    }

    public void onGroupHeaderClicked() {
        if (isViewAttached()) {
            // Posts a SuggestedVideosEvent with false.
            EventBus.getDefault().post(new SuggestedVideosEvent(false));
        }
    }

    public void onSuggestedVideoClicked(Video video) {
        if (isViewAttached()) {
            // The view must be a Fragment. The click is logged before the PlayVideoEvent is
            // posted.
            Util.notifyGA(((Fragment) getView()).getContext(), "Android_video_play_recommend_video");
            EventBus.getDefault().post(new PlayVideoEvent(video));
        }
    }
}

/*
 * Shows video search results for one keyword in a grid, fetching pages from NetworkService and
 * passing them to a GridVideosView. loadData fetches page 1 and replaces the kept result, and
 * loadMoreData appends later pages to it. Both methods share currentPageIndex and loadDataState,
 * so only one request is pending unless loadData replaces it. A SearchKeywordEvent changes the
 * keyword and reloads, and it arrives only between attachView and detachView. When a view is
 * recreated, onNewViewStateInstance reuses the kept result instead of fetching again.
 */
package vn.syvira.tevi.presenter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.syvira.tevi.R;
import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.base.SubscriberImpl;
import vn.syvira.tevi.model.ListVideoEnt;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.model.eventbus.PlayVideoEvent;
import vn.syvira.tevi.model.eventbus.SearchKeywordEvent;
import vn.syvira.tevi.service.NetworkService;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.GridVideosView;

public class SearchGridVideosPresenter extends BasePresenter<GridVideosView> implements GridVideosPresenter {
    /**
     * Holds the last result with every page loaded so far appended. It stays null until page 1
     * arrives, and onNewViewStateInstance uses that to decide whether to fetch.
     */
    private ListVideoEnt listVideoEnt;
    /**
     * Holds the page the next request asks for. It is raised only when the server reports more
     * pages, so page 1 with loadmore true leaves it at 2 and loadMoreData then fetches page 2.
     */
    private int currentPageIndex = 1;
    /**
     * NONE means idle, and LOAD_NEW or LOAD_MORE means a request is pending, which makes
     * loadMoreData do nothing.
     */
    private Constants.LoadDataState loadDataState = Constants.LoadDataState.NONE;
    private String keyword = "";

    public SearchGridVideosPresenter(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void onNewViewStateInstance() {
        if (isViewAttached()) {
            if (listVideoEnt == null) {
                loadData();
            } else {
                // A copy, as in loadData, so later pages are not added twice.
                getView().displayData(new ArrayList<>(listVideoEnt.videos));
            }
        }
    }

    @Override
    public void loadData() {
        if (isViewAttached()) {
            // A request still pending from an earlier load is dropped first, so an older page
            // cannot arrive after the fresh page 1.
            if (loadDataState != Constants.LoadDataState.NONE) {
                unsubscribeAllSubscriptions();
            }
            loadDataState = Constants.LoadDataState.LOAD_NEW;
            currentPageIndex = 1;
            addSubscription(
                    NetworkService.searchVideosByKeyword(keyword, currentPageIndex, Constants.DEFAULT_PAGE_SIZE)
                            .doOnSubscribe(() -> getView().showLoading())
                            .subscribe(new SubscriberImpl<ListVideoEnt>() {
                                @Override
                                public void onNext(ListVideoEnt videoEnt) {
                                    listVideoEnt = videoEnt;
                                    loadDataState = Constants.LoadDataState.NONE;
                                    getView().hideLoading();
                                    // A null or empty list shows the no-result message instead of
                                    // an empty grid.
                                    if (videoEnt.videos != null && videoEnt.videos.size() > 0) {
                                        getView().displayData(new ArrayList<>(videoEnt.videos));
                                    } else {
                                        getView().showEmpty(R.string.search_no_result);
                                    }
                                    if (listVideoEnt.loadmore) {
                                        currentPageIndex++;
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // The state stays LOAD_NEW here, so loadMoreData does nothing
                                    // until a later loadData succeeds.
                                    getView().hideLoading();
                                    getView().showError();
                                }
                            })
            );
        }
    }

    @Override
    public void loadMoreData() {
        // Repeated scroll triggers while a page is loading send only one request, because of this
        // check.
        if (loadDataState == Constants.LoadDataState.NONE) {
            if (listVideoEnt.loadmore) {
                if (isViewAttached()) {
                    loadDataState = Constants.LoadDataState.LOAD_MORE;
                    addSubscription(
                            NetworkService.searchVideosByKeyword(keyword, currentPageIndex, Constants.DEFAULT_PAGE_SIZE)
                                    .subscribe(new SubscriberImpl<ListVideoEnt>() {
                                        @Override
                                        public void onNext(ListVideoEnt videoEnt) {
                                            // The kept list grows here, but the view got its own
                                            // copy through displayData, so only the new page goes
                                            // to displayMoreData.
                                            listVideoEnt.videos.addAll(videoEnt.videos);
                                            listVideoEnt.loadmore = videoEnt.loadmore;
                                            loadDataState = Constants.LoadDataState.NONE;
                                            getView().displayMoreData(videoEnt.videos);
                                            if (listVideoEnt.loadmore) {
                                                currentPageIndex++;
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // currentPageIndex was not advanced, so the next
                                            // loadMoreData asks for the same page again.
                                            loadDataState = Constants.LoadDataState.NONE;
                                            getView().showError();
                                        }
                                    })
                    );
                }
            }
        }
    }

    @Override
    public void onVideoClicked(Video video) {
        if (isViewAttached()) {
            EventBus.getDefault().post(new PlayVideoEvent(video));
        }
    }

    @Override
    public void attachView(GridVideosView view) {
        super.attachView(view);
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView(boolean retainInstance) {
        EventBus.getDefault().unregister(this);
        super.detachView(retainInstance);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchKeywordEvent(SearchKeywordEvent event) {
        // The keyword is stored even while no view is attached, so the next loadData searches for
        // it.
        keyword = event.keyword;
        if (isViewAttached()) {
            if (Util.isNullOrEmpty(keyword)) {
                // An empty keyword clears the grid with null and sends no request.
                getView().displayData(null);
            } else {
                loadData();
            }
        }
    }
}

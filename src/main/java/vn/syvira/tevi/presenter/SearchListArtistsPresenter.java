/*
 * Shows artist search results for one keyword in a list, fetching pages from NetworkService and
 * passing them to a ListArtistsView. loadData starts over at page 1 and replaces the kept
 * ListArtistEnt, and loadMoreData appends the next page to it. Both methods rely on
 * currentPageIndex and loadDataState, so that at most one load-more is pending at a time. Keyword
 * changes arrive as SearchKeywordEvent while a view is attached, and each non-empty keyword
 * triggers a fresh loadData.
 */
package vn.syvira.tevi.presenter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.base.SubscriberImpl;
import vn.syvira.tevi.model.Artist;
import vn.syvira.tevi.model.ListArtistEnt;
import vn.syvira.tevi.model.eventbus.SearchKeywordEvent;
import vn.syvira.tevi.model.eventbus.ShowArtistDetailEvent;
import vn.syvira.tevi.service.NetworkService;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.ListArtistsView;

public class SearchListArtistsPresenter extends BasePresenter<ListArtistsView> implements ListArtistsPresenter {
    /**
     * Holds the accumulated result across pages. It stays null until the first page arrives, and
     * loadMoreData reads its loadmore flag to decide whether another page exists.
     */
    private ListArtistEnt listArtistEnt;
    /**
     * Points at the next page to request. For example, page 1 with loadmore true moves it to 2,
     * and page 2 with loadmore false leaves it at 2 while loadMoreData stops sending requests.
     */
    private int currentPageIndex = 1;
    /**
     * Guards against overlapping requests: loadMoreData runs only while this is NONE.
     */
    private Constants.LoadDataState loadDataState = Constants.LoadDataState.NONE;
    private String keyword = "";

    public SearchListArtistsPresenter(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void onNewViewStateInstance() {
        if (isViewAttached()) {
            if (listArtistEnt == null) {
                loadData();
            } else {
                getView().displayData(listArtistEnt.artists);
            }
        }
    }

    @Override
    public void loadData() {
        if (isViewAttached()) {
            // Any request still pending is dropped before page 1 is requested, so a late response
            // for an old keyword does not show up after the new one.
            if (loadDataState != Constants.LoadDataState.NONE) {
                unsubscribeAllSubscriptions();
            }
            loadDataState = Constants.LoadDataState.LOAD_NEW;
            currentPageIndex = 1;
            addSubscription(
                    NetworkService.searchArtistsByKeyword(keyword, currentPageIndex, Constants.DEFAULT_PAGE_SIZE)
                            .doOnSubscribe(() -> getView().showLoading())
                            .subscribe(new SubscriberImpl<ListArtistEnt>() {
                                @Override
                                public void onNext(ListArtistEnt artistEnt) {
                                    listArtistEnt = artistEnt;
                                    loadDataState = Constants.LoadDataState.NONE;
                                    getView().hideLoading();
                                    // A null or empty list shows the empty state instead.
                                    if (artistEnt.artists != null && artistEnt.artists.size() > 0) {
                                        // A copy goes to the view, so the addAll done later in
                                        // loadMoreData does not add the same artists to the view's
                                        // list twice.
                                        getView().displayData(new ArrayList<>(artistEnt.artists));
                                    } else {
                                        getView().showEmpty();
                                    }
                                    if (listArtistEnt.loadmore) {
                                        currentPageIndex++;
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // loadDataState is not reset here, so it stays LOAD_NEW and
                                    // blocks loadMoreData until the next loadData succeeds.
                                    getView().hideLoading();
                                    getView().showError();
                                }
                            })
            );
        }
    }

    @Override
    public void loadMoreData() {
        if (loadDataState == Constants.LoadDataState.NONE) {
            if (listArtistEnt.loadmore) {
                if (isViewAttached()) {
                    loadDataState = Constants.LoadDataState.LOAD_MORE;
                    addSubscription(
                            NetworkService.searchArtistsByKeyword(keyword, currentPageIndex, Constants.DEFAULT_PAGE_SIZE)
                                    .subscribe(new SubscriberImpl<ListArtistEnt>() {
                                        @Override
                                        public void onNext(ListArtistEnt artistEnt) {
                                            // The new page is appended to the kept list and its
                                            // loadmore flag replaces the old one, so the next call
                                            // knows whether to continue.
                                            listArtistEnt.artists.addAll(artistEnt.artists);
                                            listArtistEnt.loadmore = artistEnt.loadmore;
                                            loadDataState = Constants.LoadDataState.NONE;
                                            getView().displayMoreData(artistEnt.artists);
                                            if (listArtistEnt.loadmore) {
                                                currentPageIndex++;
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // Back to NONE with the page index unchanged, so the
                                            // next attempt requests the same page.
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
    public void onArtistClicked(Artist artist) {
        if (isViewAttached()) {
            EventBus.getDefault().post(new ShowArtistDetailEvent(artist));
        }
    }

    @Override
    public void attachView(ListArtistsView view) {
        super.attachView(view);
        // The presenter receives SearchKeywordEvent only while registered, from attachView until
        // detachView unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView(boolean retainInstance) {
        EventBus.getDefault().unregister(this);
        super.detachView(retainInstance);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchKeywordEvent(SearchKeywordEvent event) {
        // The keyword is kept even without a view, so it is used by the next loadData.
        keyword = event.keyword;
        if (isViewAttached()) {
            if (Util.isNullOrEmpty(keyword)) {
                getView().displayData(null);
            } else {
                loadData();
            }
        }
    }
}

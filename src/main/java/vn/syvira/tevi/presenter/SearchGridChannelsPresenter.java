/*
 * Runs a paged channel search for one keyword and feeds the results to a grid view. loadData
 * restarts at page 1 and keeps the response as listChannelEnt, and loadMoreData appends later
 * pages to that same list and to the view. currentPageIndex advances only when the server reports
 * more pages. loadDataState stops a load-more from starting while another request is running. A
 * SearchKeywordEvent, received while registered between attachView and detachView, replaces the
 * keyword and either reruns the search or clears the grid.
 */
package vn.syvira.tevi.presenter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.syvira.tevi.R;
import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.base.SubscriberImpl;
import vn.syvira.tevi.model.Channel;
import vn.syvira.tevi.model.ListChannelEnt;
import vn.syvira.tevi.model.eventbus.PlayChannelEvent;
import vn.syvira.tevi.model.eventbus.SearchKeywordEvent;
import vn.syvira.tevi.service.NetworkService;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.GridChannelsView;

public class SearchGridChannelsPresenter extends BasePresenter<GridChannelsView> implements GridChannelsPresenter{
    /**
     * The 1-based page number for the next request. For example, after page 1 returns with
     * loadmore true it becomes 2, and the next loadMoreData requests page 2.
     */
    private int currentPageIndex = 1;
    /**
     * The accumulated search result. It is null until the first loadData succeeds, and each
     * load-more page is appended to its channels.
     */
    private ListChannelEnt listChannelEnt;
    /**
     * NONE means no request is running. LOAD_NEW and LOAD_MORE mark which kind of request is in
     * flight.
     */
    private Constants.LoadDataState loadDataState = Constants.LoadDataState.NONE;
    private String keyword = "";

    public SearchGridChannelsPresenter(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void onNewViewStateInstance() {
        if (isViewAttached()) {
            // A null result means no search has succeeded yet. Otherwise the cached channels are
            // shown again without a network request.
            if (listChannelEnt == null) {
                loadData();
            } else {
                // A copy, as in loadData, so later pages are not added twice.
                getView().displayData(new ArrayList<Channel>(listChannelEnt.channels));
            }
        }
    }

    @Override
    public void loadData() {
        if (isViewAttached()) {
            // When a request is already running, all subscriptions are dropped before the search
            // starts over from page 1.
            if (loadDataState != Constants.LoadDataState.NONE) {
                unsubscribeAllSubscriptions();
            }

            loadDataState = Constants.LoadDataState.LOAD_NEW;
            currentPageIndex = 1;
            addSubscription(
                    NetworkService.searchChannelsByKeyword(keyword, currentPageIndex, Constants.DEFAULT_PAGE_SIZE)
                            .doOnSubscribe(
                                    () -> getView().showLoading()
                            )
                            .subscribe(
                                    new SubscriberImpl<ListChannelEnt>() {
                                        @Override
                                        public void onNext(ListChannelEnt channelEnt) {
                                            // The response becomes the base list that later pages
                                            // are appended to, while the view receives a separate
                                            // copy.
                                            listChannelEnt = channelEnt;
                                            loadDataState = Constants.LoadDataState.NONE;
                                            getView().hideLoading();
                                            // A null or empty channel list shows the no-result
                                            // message instead of the grid.
                                            if (channelEnt.channels != null && channelEnt.channels.size() > 0) {
                                                getView().displayData(new ArrayList<Channel>(channelEnt.channels));
                                            } else {
                                                getView().showEmpty(R.string.search_no_result);
                                            }

                                            // The page advances only when the server reports
                                            // another page. Otherwise it stays put, and
                                            // loadMoreData's loadmore check blocks further
                                            // requests.
                                            if (listChannelEnt.loadmore) {
                                                currentPageIndex++;
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            getView().hideLoading();
                                            getView().showError();
                                        }
                                    }
                            ));
        }
    }

    @Override
    public void loadMoreData() {
        // Starts only when idle and when the last response allowed more pages. It reads
        // listChannelEnt, so it depends on an earlier successful loadData.
        if ((loadDataState == Constants.LoadDataState.NONE)
                && listChannelEnt.loadmore
                && isViewAttached()) {

            loadDataState = Constants.LoadDataState.LOAD_MORE;
            addSubscription(
                    NetworkService.searchChannelsByKeyword(keyword, currentPageIndex, Constants.DEFAULT_PAGE_SIZE)
                            .subscribe(
                                    new SubscriberImpl<ListChannelEnt>() {
                                        @Override
                                        public void onNext(ListChannelEnt channelEnt) {
                                            // The cache grows by the new page, but the view is
                                            // given only that page to append. The server's
                                            // loadmore flag replaces the cached one, so the last
                                            // page ends further paging.
                                            listChannelEnt.channels.addAll(channelEnt.channels);
                                            listChannelEnt.loadmore = channelEnt.loadmore;
                                            loadDataState = Constants.LoadDataState.NONE;
                                            getView().displayMoreData(channelEnt.channels);

                                            if (listChannelEnt.loadmore) {
                                                currentPageIndex++;
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // The state is reset to idle without advancing the
                                            // page, so the next load-more request asks for the
                                            // same page again.
                                            loadDataState = Constants.LoadDataState.NONE;
                                            getView().showError();
                                        }
                                    }
                            ));
        }
    }

    @Override
    public void onChannelClicked(Channel channel) {
        if (isViewAttached()) {
            EventBus.getDefault().post(new PlayChannelEvent(channel));
        }
    }

    @Override
    public void attachView(GridChannelsView view) {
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
        // The keyword is stored even when no view is attached, so the next loadData uses it.
        keyword = event.keyword;
        if (isViewAttached()) {
            if (Util.isNullOrEmpty(keyword)) {
                // An empty keyword clears the grid and sends no request.
                getView().displayData(null);
            } else {
                loadData();
            }
        }
    }
}

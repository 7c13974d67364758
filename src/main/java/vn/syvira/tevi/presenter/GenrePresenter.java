/*
 * Shows a paged grid of channels for one genre, requested with the current queryParamType. Paging
 * works like the followed-channels list: page 1 replaces the cached list, later pages append while
 * loadmore holds, and loadDataState keeps a load-more from starting during another load. Between
 * attachView and detachView the presenter is registered on the EventBus. A filter event reloads
 * with the new type, and regaining connectivity reloads if the grid is empty. listChannelEnt
 * outlives the view, so a recreated view is filled from the cache without a request.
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
import vn.syvira.tevi.model.Genre;
import vn.syvira.tevi.model.ListChannelEnt;
import vn.syvira.tevi.model.eventbus.FilterGenreEvent;
import vn.syvira.tevi.model.eventbus.NetworkConnectivityChangedEvent;
import vn.syvira.tevi.model.eventbus.PlayChannelEvent;
import vn.syvira.tevi.service.NetworkService;
import vn.syvira.tevi.view.GridChannelsView;

public class GenrePresenter extends BasePresenter<GridChannelsView> implements GridChannelsPresenter {

    /**
     * Null until the first successful loadData; onNewViewStateInstance uses it to choose between
     * fetching and restoring.
     */
    private ListChannelEnt listChannelEnt;
    private int currentPageIndex = 1;
    private Constants.LoadDataState loadDataState = Constants.LoadDataState.NONE;
    private Genre genre;
    /**
     * The constructor always overwrites this default; FilterGenreEvent later replaces it.
     */
    private Constants.QueryParamType queryParamType = Constants.QueryParamType.NEW;

    public GenrePresenter(Genre genre, Constants.QueryParamType queryParamType) {
        this.genre = genre;
        this.queryParamType = queryParamType;
    }

    @Override
    public void onNewViewStateInstance() {
        if (isViewAttached()) {
            // Offline, the error view is shown and nothing is requested.
            // onNetworkConnectivityChangedEvent loads later when the connection returns.
            if (getView().isOnline()) {
                getView().showContentView();
                if (listChannelEnt == null) {
                    loadData();
                } else {
                    // Restore view's data. A copy, as in loadData, so later pages are not added twice.
                    getView().displayData(new ArrayList<>(listChannelEnt.channels));
                }
            } else {
                getView().showErrorView(R.drawable.ic_disconnect, R.string.no_internet_connection_prompt);
            }
        }
    }

    public void loadData() {
        if (isViewAttached()) {
            if (loadDataState != Constants.LoadDataState.NONE) {
                unsubscribeAllSubscriptions();
            }
            loadDataState = Constants.LoadDataState.LOAD_NEW;
            // Unlike the followed-channels list, the index is reset before the request is sent.
            currentPageIndex = 1;
            addSubscription(
                    NetworkService.getChannels(genre.id, queryParamType, currentPageIndex, Constants.DEFAULT_PAGE_SIZE)
                            .doOnSubscribe(() -> getView().showLoading())
                            .subscribe(new SubscriberImpl<ListChannelEnt>() {
                                @Override
                                public void onNext(ListChannelEnt channelEnt) {
                                    listChannelEnt = channelEnt;
                                    loadDataState = Constants.LoadDataState.NONE;
                                    getView().hideLoading();
                                    if (channelEnt.channels != null && channelEnt.channels.size() > 0) {
                                        getView().showContentView();
                                        getView().displayData(new ArrayList<>(channelEnt.channels));
                                    } else {
                                        // Only the generic data_empty text is shown here, with no
                                        // icon.
                                        getView().showEmpty(R.string.data_empty);
                                    }
                                    if (listChannelEnt.loadmore) {
                                        currentPageIndex++;
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    loadDataState = Constants.LoadDataState.NONE;
                                    getView().hideLoading();
                                    getView().showError();
                                }
                            })
            );
        }
    }

    public void loadMoreData() {
        // Same guards as the followed-channels list: idle state, a cached list whose last page
        // reported loadmore, and an attached view.
        if (loadDataState == Constants.LoadDataState.NONE && listChannelEnt.loadmore && isViewAttached()) {
            loadDataState = Constants.LoadDataState.LOAD_MORE;
            addSubscription(
                    NetworkService.getChannels(genre.id, queryParamType, currentPageIndex, Constants.DEFAULT_PAGE_SIZE)
                            .subscribe(new SubscriberImpl<ListChannelEnt>() {
                                @Override
                                public void onNext(ListChannelEnt channelEnt) {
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
                                    loadDataState = Constants.LoadDataState.NONE;
                                    getView().showError();
                                }
                            })
            );
        }
    }

    public void onChannelClicked(Channel channel) {
        if (isViewAttached()) {
            EventBus.getDefault().post(new PlayChannelEvent(channel));
        }
    }

    @Override
    public void attachView(GridChannelsView view) {
        super.attachView(view);
        // Registered after super.attachView, so an event handled right away already sees the view
        // attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView(boolean retainInstance) {
        // Unregistered first so no filter or connectivity event can trigger loadData during the
        // detach.
        EventBus.getDefault().unregister(this);
        super.detachView(retainInstance);
        // Resetting to NONE lets the next view's loadData or connectivity reload start without
        // being taken for a load still running.
        loadDataState = Constants.LoadDataState.NONE;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilterGenreEvent(FilterGenreEvent event) {
        // The type is stored before the attach check, so a later loadData uses it even if this
        // reload is skipped.
        queryParamType = event.queryParamType;
        if (isViewAttached()) {
            loadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkConnectivityChangedEvent(NetworkConnectivityChangedEvent event) {
        // Only a change to online matters; going offline leaves the current grid as it is.
        if (isViewAttached() && event.isOnline) {
            loadDataOnNetworkConnectivityChanged();
        }
    }

    /**
     * Also public, so the view can trigger the same idle-and-empty check itself.
     */
    public void loadDataOnNetworkConnectivityChanged() {
        if (isViewAttached()) {
            getView().showContentView();
            // Reload only when idle and the view shows no data
            if (loadDataState == Constants.LoadDataState.NONE && !getView().hasDataOnUI()) {
                loadData();
            }
        }
    }
}

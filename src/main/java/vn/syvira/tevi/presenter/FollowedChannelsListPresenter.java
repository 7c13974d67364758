/*
 * Shows the user's followed channels as a paged list. loadData fetches page 1 and replaces the
 * list, and loadMoreData appends the page at currentPageIndex while the server's loadmore flag is
 * true. loadDataState keeps a load-more from starting while another load runs, and listChannelEnt
 * builds up every channel loaded so far. Each channel's action sheet can share it, copy its link
 * or unfollow it. A successful unfollow posts a SubscribeChannelEvent, and onSubscribeChannelEvent
 * handles such events by reloading from page 1.
 */
package vn.syvira.tevi.presenter;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.syvira.tevi.R;
import vn.syvira.tevi.activity.MainActivity;
import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.base.SubscriberImpl;
import vn.syvira.tevi.model.Channel;
import vn.syvira.tevi.model.ListChannelEnt;
import vn.syvira.tevi.model.eventbus.PlayChannelEvent;
import vn.syvira.tevi.model.eventbus.ShareFbEvent;
import vn.syvira.tevi.model.eventbus.SubscribeChannelEvent;
import vn.syvira.tevi.service.NetworkService;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.FollowedChannelsListView;

public class FollowedChannelsListPresenter extends DataPresenter<FollowedChannelsListView> {
    private ListChannelEnt listChannelEnt;
    /**
     * NONE when idle, LOAD_NEW while page 1 loads, LOAD_MORE while a further page loads;
     * loadMoreData starts only from NONE.
     */
    private Constants.LoadDataState loadDataState = Constants.LoadDataState.NONE;
    /**
     * Number of the next page to request.
     */
    private int currentPageIndex = 1;

    /**
     * Indexed in parallel with ACTION_SHEET_ICONS by the sheet position, which
     * onActionSheetItemSelected's switch also uses. Reordering one means changing the other array
     * and the switch cases too.
     */
    private static final int[] ACTION_SHEET_TITLES = {
        R.string.share_fb,
        R.string.copy_link,
        R.string.unsubscribe_channel
    };

    private static final int[] ACTION_SHEET_ICONS = {
        R.drawable.selector_button_share,
        R.drawable.selector_button_copy_link,
        R.drawable.selector_button_unsubscribe_video
    };

    private void showFollowedChannelsEmpty() {
        if (isViewAttached()) {
            getView().showEmpty(R.string.followed_channels_empty, R.drawable.ic_follow_big);
        }
    }

    @Override
    public void loadData() {
        if (isViewAttached()) {
            // A load still in flight is cancelled through unsubscribeAllSubscriptions, so its late
            // result cannot overwrite the new page 1.
            if (loadDataState != Constants.LoadDataState.NONE) {
                unsubscribeAllSubscriptions();
            }
            loadDataState = Constants.LoadDataState.LOAD_NEW;
            // Asks for page 1. The index restarts only when it arrives, so a failed reload keeps
            // the paging of the list still shown. After page 1 reports loadmore, the index is 2.
            addSubscription(
                    NetworkService.getSubscribedChannels(1, Constants.DEFAULT_PAGE_SIZE)
                            .doOnSubscribe(() -> getView().showLoading())
                            .subscribe(new SubscriberImpl<ListChannelEnt>() {
                                @Override
                                public void onNext(ListChannelEnt channelEnt) {
                                    listChannelEnt = channelEnt;
                                    currentPageIndex = 1;
                                    loadDataState = Constants.LoadDataState.NONE;
                                    getView().hideLoading();
                                    // A null or empty channel list shows the empty-state message
                                    // and icon instead of the grid.
                                    if (channelEnt.channels != null && channelEnt.channels.size() > 0) {
                                        // The view gets a copy, so loadMoreData's addAll on
                                        // listChannelEnt.channels does not also grow the view's
                                        // list.
                                        getView().displayData(new ArrayList<>(channelEnt.channels));
                                    } else {
                                        showFollowedChannelsEmpty();
                                    }
                                    if (listChannelEnt.loadmore) {
                                        currentPageIndex++;
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    loadDataState = Constants.LoadDataState.NONE;
                                    getView().hideLoading();
                                    getView().showCrouton(R.string.load_data_fail, false);
                                }
                            })
            );
        }
    }

    public void loadMoreData() {
        // listChannelEnt must already be set by a successful loadData. The NONE check keeps two
        // load-more requests from fetching the same page.
        if (loadDataState == Constants.LoadDataState.NONE && listChannelEnt.loadmore && isViewAttached()) {
            loadDataState = Constants.LoadDataState.LOAD_MORE;
            addSubscription(
                    NetworkService.getSubscribedChannels(currentPageIndex, Constants.DEFAULT_PAGE_SIZE)
                            .subscribe(new SubscriberImpl<ListChannelEnt>() {
                                @Override
                                public void onNext(ListChannelEnt channelEnt) {
                                    // The cache gets every page, while the view is handed only the
                                    // new page to append.
                                    listChannelEnt.channels.addAll(channelEnt.channels);
                                    listChannelEnt.loadmore = channelEnt.loadmore;
                                    loadDataState = Constants.LoadDataState.NONE;
                                    getView().displayMoreData(channelEnt.channels);
                                    // Example: page 1 with loadmore sets the index to 2, and page
                                    // 2 with loadmore sets it to 3. If page 3 comes back without
                                    // loadmore, the index stays 3 and the guard in loadMoreData
                                    // stops further requests.
                                    if (listChannelEnt.loadmore) {
                                        currentPageIndex++;
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // The page index is left unchanged, so the next loadMoreData
                                    // retries the same page.
                                    loadDataState = Constants.LoadDataState.NONE;
                                    getView().showCrouton(R.string.load_data_fail, false);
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

    /**
     * The more button is always offered for every followed channel.
     */
    public boolean isShowBtnMore() {
        return true;
    }

    public void onBtnMoreClicked(Channel channel) {
        if (isViewAttached()) {
            getView().showActionSheet(channel, ACTION_SHEET_TITLES, ACTION_SHEET_ICONS);
        }
    }

    public void onActionSheetItemSelected(final Channel channel, int position) {
        if (isViewAttached()) {
            switch (position) {
                case 0: // share
                    if (Util.isNullOrEmpty(channel.linkShare)) {
                        getView().showCrouton(R.string.channel_link_share_empty, false);
                    } else {
                        EventBus.getDefault().post(new ShareFbEvent(channel.linkShare));
                    }
                    break;
                case 1: // copy link
                    if (Util.isNullOrEmpty(channel.linkShare)) {
                        getView().showCrouton(R.string.channel_link_share_empty, false);
                    } else {
                        ((MainActivity)((Fragment) getView()).getActivity()).copyLink(channel.linkShare);
                    }
                    break;
                case 2: // unfollow
                    addSubscription(
                            NetworkService.unsubscribeChannel(channel.id)
                                    .subscribe(new SubscriberImpl<Boolean>() {
                                        @Override
                                        public void onNext(Boolean success) {
                                            if (success) {
                                                // The shared channel object is marked unfollowed
                                                // before the event is posted, so receivers see the
                                                // new state.
                                                channel.isSubscribed = false;
                                                EventBus.getDefault().post(new SubscribeChannelEvent(channel));
                                            } else {
                                                getView().showCrouton(R.string.unfollow_channel_fail, false);
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            getView().showCrouton(R.string.unfollow_channel_fail, false);
                                        }
                                    })
                    );
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeChannelEvent(SubscribeChannelEvent event) {
        if (isViewAttached()) {
            loadData();
        }
    }
}

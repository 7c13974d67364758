/*
 * Drives the news feed screen. It fetches the feed from NetworkService in pages of 30, tracks
 * paging and request state, and tells the NewsFeedView what to show for the logged-out, offline,
 * empty, loaded and error cases. loadData always reloads page 1 and resets paging. loadMoreData
 * appends the next page, but only when no request is marked as running and the last response
 * reported more pages. Both methods use the base class's loadDataState as a guard, so a load-more
 * cannot start while a refresh is running. The ids of the videos in the first page are saved with
 * PrefUtil, and EventBus events for login, channel subscription and tab reselection trigger
 * reloads or scrolling.
 */
package vn.syvira.tevi.presenter;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.syvira.tevi.R;
import vn.syvira.tevi.activity.MainActivity;
import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.base.SubscriberImpl;
import vn.syvira.tevi.model.NewsFeedWrapper;
import vn.syvira.tevi.model.UserAccount;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.model.eventbus.CurrentTabReselectedEvent;
import vn.syvira.tevi.model.eventbus.PlayVideoEvent;
import vn.syvira.tevi.model.eventbus.SubscribeChannelEvent;
import vn.syvira.tevi.model.eventbus.ToggleNewsFeedIndicatorEvent;
import vn.syvira.tevi.model.eventbus.UserAccountEvent;
import vn.syvira.tevi.service.NetworkService;
import vn.syvira.tevi.util.PrefUtil;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.NewsFeedView;

public class NewsFeedPresenter extends DataPresenter<NewsFeedView> {
    /**
     * Page size sent with every feed request, for the first page and later pages alike.
     */
    private static final int PAGE_SIZE = 30;

    /**
     * The last page received. Each successful refresh resets it to 1, and it advances only after a
     * later page arrives.
     */
    private int pageIndex = 1;
    /**
     * Whether the last response reported more pages. It starts false, so loadMoreData does nothing
     * before the first refresh succeeds.
     */
    private boolean isMore = false;

    @Override
    public void onNewViewStateInstance() {
        // The follow-channel coach mark is offered only to a logged-in user who has not dismissed
        // it yet. The news feed indicator is turned off whether or not a view is attached.
        if (isViewAttached()) {
            Util.notifyGA(((Fragment) getView()).getContext(), "Android.NewsFeed");
            if (PrefUtil.isUserLogin() && !PrefUtil.isCoachMarkViewed(PrefUtil.COACHMARK_NEWS_FEED_FOLLOW_CHANNEL)) {
                getView().showCoachMarkFollowChannel();
            }
        }

        EventBus.getDefault().post(new ToggleNewsFeedIndicatorEvent(false));
    }

    public void onResume() {
        if (isViewAttached()) {
            // Being offline takes precedence over login state, so a logged-out user without a
            // connection sees the disconnect error rather than the login prompt.
            if (getView().isOnline()) {
                if (PrefUtil.isUserLogin()) {
                    getView().showLoading();
                    loadData();
                } else {
                    getView().showNotLogin();
                }
            } else {
                getView().showErrorView(R.drawable.ic_disconnect, R.string.no_internet_connection_prompt);
            }
        }
    }

    @Override
    public void loadDataOnNetworkConnectivityChanged() {
        if (isViewAttached()) {
            if (PrefUtil.isUserLogin()) {
                getView().showContentView();
                // Loads only when no request is running and the UI has nothing to show. Otherwise
                // existing content stays as it is, and no spinner is shown that nothing would hide.
                if (loadDataState == Constants.LoadDataState.NONE && !getView().hasDataOnUI()) {
                    getView().showLoading();
                    loadData();
                }
            } else {
                getView().showNotLogin();
            }
        }
    }

    public void onLoginClicked() {
        if (isViewAttached()) {
            ((MainActivity) ((Fragment) getView()).getActivity()).loginWithDialogIfNeed()
                    .subscribe(new SubscriberImpl<UserAccount>() {
                        @Override
                        public void onNext(UserAccount userAccount) {
                            PrefUtil.setCurrentLoginUser(userAccount);
                        }
                    });
        }
    }

    @Override
    public void loadData() {
        if (isViewAttached()) {
            // If a refresh or load-more is still marked as running, unsubscribeAllSubscriptions is
            // called first. The state is then set to LOAD_NEW in every case, which keeps
            // loadMoreData out until this request finishes.
            if (loadDataState != Constants.LoadDataState.NONE) {
                unsubscribeAllSubscriptions();
            }
            loadDataState = Constants.LoadDataState.LOAD_NEW;

            addSubscription(NetworkService.getNewsFeed(1, PAGE_SIZE).subscribe(new SubscriberImpl<NewsFeedWrapper>() {
                        @Override
                        public void onNext(NewsFeedWrapper newsFeedWrapper) {
                            // A refresh always restarts paging. After page 1 arrives, the next
                            // loadMoreData asks for page 2, even if earlier loads had gone
                            // further.
                            pageIndex = 1;
                            loadDataState = Constants.LoadDataState.NONE;
                            getView().hideLoading();
                            if (newsFeedWrapper != null) {
                                isMore = newsFeedWrapper.isMore;
                                displayDataOrEmpty(newsFeedWrapper);
                                // The load-more footer follows isMore from this response.
                                // Scrolling to the top and saving ids happen only for a non-null
                                // wrapper.
                                if (isMore) {
                                    getView().showLoadMore();
                                } else {
                                    getView().hideLoadMore();
                                }
                                getView().smoothScrollToTop();
                                checkAndSaveNewsFeedVideoIds(newsFeedWrapper);
                            } else {
                                // A null wrapper shows the empty state and leaves isMore at its
                                // previous value.
                                getView().showEmpty();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // Resetting the state to NONE lets the user retry, either with another
                            // refresh or with a load-more.
                            loadDataState = Constants.LoadDataState.NONE;
                            getView().hideLoading();
                            getView().showMessage(e);
                        }
                    }));
        }
    }

    public void loadMoreData() {
        // All three conditions must hold: a view is attached, no request is marked as running, and
        // the previous response had isMore true.
        if (isViewAttached() && loadDataState == Constants.LoadDataState.NONE && isMore) {
            loadDataState = Constants.LoadDataState.LOAD_MORE;
            // The page number is fixed here, and pageIndex moves only on success. From pageIndex 2
            // this requests page 3, and pageIndex becomes 3 only when page 3 arrives. If the
            // request fails, pageIndex stays 2 and the next call asks for page 3 again.
            final int nextPage = pageIndex + 1;

            addSubscription(NetworkService.getNewsFeed(nextPage, PAGE_SIZE)
                    .subscribe(new SubscriberImpl<NewsFeedWrapper>() {
                        @Override
                        public void onNext(NewsFeedWrapper newsFeedWrapper) {
                            pageIndex = nextPage;
                            isMore = newsFeedWrapper.isMore;
                            loadDataState = Constants.LoadDataState.NONE;
                            getView().displayMoreData(newsFeedWrapper);
                            if (!isMore) {
                                getView().hideLoadMore();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            loadDataState = Constants.LoadDataState.NONE;
                            // On failure the footer is hidden but isMore keeps its value, so a
                            // later loadMoreData call can retry the same page.
                            getView().hideLoadMore();
                        }
                    }));
        }
    }

    private void displayDataOrEmpty(NewsFeedWrapper newsFeedWrapper) {
        if (isViewAttached() && newsFeedWrapper != null) {
            getView().showContentView();

            // The empty state is shown only when all three sections have no videos. A null section
            // or null video list counts as empty.
            if ((newsFeedWrapper.todayNewsFeed != null && newsFeedWrapper.todayNewsFeed.videos != null
                            && newsFeedWrapper.todayNewsFeed.videos.size() > 0)
                    || (newsFeedWrapper.yesterdayNewsFeed != null && newsFeedWrapper.yesterdayNewsFeed.videos != null
                            && newsFeedWrapper.yesterdayNewsFeed.videos.size() > 0)
                    || (newsFeedWrapper.olderNewsFeed != null && newsFeedWrapper.olderNewsFeed.videos != null
                            && newsFeedWrapper.olderNewsFeed.videos.size() > 0)) {
                getView().displayData(newsFeedWrapper);
            } else {
                getView().showEmpty();
            }
        }
    }

    /**
     * Flattens the three sections, in today, yesterday, older order, into one id list. A null
     * section or video list adds nothing, so a feed with 2 today and 3 older videos saves 5 ids.
     * It is called only from loadData with a non-null wrapper, so pages from loadMoreData are
     * never saved.
     */
    private void checkAndSaveNewsFeedVideoIds(NewsFeedWrapper wrapper) {
        if (isViewAttached()) {
            List<Video> videos = new ArrayList<>();
            if (wrapper.todayNewsFeed != null && wrapper.todayNewsFeed.videos != null) {
                videos.addAll(wrapper.todayNewsFeed.videos);
            }

            if (wrapper.yesterdayNewsFeed != null && wrapper.yesterdayNewsFeed.videos != null) {
                videos.addAll(wrapper.yesterdayNewsFeed.videos);
            }

            if (wrapper.olderNewsFeed != null && wrapper.olderNewsFeed.videos != null) {
                videos.addAll(wrapper.olderNewsFeed.videos);
            }

            List<String> ids = new ArrayList<>();
            for (Video video : videos) {
                ids.add(video.getVideoId());
            }
            PrefUtil.setNewsFeedNewVideoIds(ids);
        }
    }

    public void onVideoClicked(Video video) {
        if (isViewAttached()) {
            EventBus.getDefault().post(new PlayVideoEvent(video));
        }
    }

    public void onLogoClicked() {
        if (isViewAttached()) {
            getView().navigateToHomePage();
        }
    }

    public void onSearchClicked() {
        if (isViewAttached()) {
            getView().navigateToSearchPage();
        }
    }

    public void onCoachMarkFollowChannelDismissed() {
        if (isViewAttached()) {
            PrefUtil.setCoachMarkViewed(PrefUtil.COACHMARK_NEWS_FEED_FOLLOW_CHANNEL);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserAccountEvent(UserAccountEvent event) {
        if (isViewAttached()) {
            // A successful login reloads the feed and may show the coach mark, and a successful
            // logout shows the login prompt. A failed event in either direction is ignored.
            if (event.login && event.success) {
                getView().showContentView();
                getView().showLoading();
                loadData();
                if (!PrefUtil.isCoachMarkViewed(PrefUtil.COACHMARK_NEWS_FEED_FOLLOW_CHANNEL)) {
                    getView().showCoachMarkFollowChannel();
                }
            } else if (!event.login && event.success) {
                getView().showNotLogin();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeChannelEvent(SubscribeChannelEvent event) {
        if (isViewAttached()) {
            // A channel subscription triggers a full reload from page 1, which resets any paging
            // done so far.
            getView().showLoading();
            loadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCurrentTabReselectedEvent(CurrentTabReselectedEvent event) {
        if (isViewAttached()) {
            getView().smoothScrollToTop();
        }
    }
}

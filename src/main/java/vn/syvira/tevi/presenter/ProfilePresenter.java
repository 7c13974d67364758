/*
 * Drives the profile screen by loading the three most recently updated watch-history rows from the
 * local database and the local notifications from the network service, then handing both to the
 * view. Clicks either call the view directly or post EventBus events for other screens to handle.
 * Three of the buttons first go through the host activity's login dialog flow, then save and show
 * the returned account. Between attachView and detachView the presenter is registered on the
 * default EventBus, so account, history, tab-reselect, connectivity and indicator events update
 * the view on the main thread. The shared TeviApplication.enableProfileIndicator flag decides
 * whether the notifications header is highlighted on resume and whether the indicator is turned
 * back on when the view is destroyed.
 */
package vn.syvira.tevi.presenter;

import android.support.v4.app.Fragment;

import com.orm.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;

import vn.syvira.tevi.activity.MainActivity;
import vn.syvira.tevi.base.SubscriberImpl;
import vn.syvira.tevi.base.TeviApplication;
import vn.syvira.tevi.model.HistoryVideo;
import vn.syvira.tevi.model.LocalNotificationEnt;
import vn.syvira.tevi.model.UserAccount;
import vn.syvira.tevi.model.eventbus.CurrentTabReselectedEvent;
import vn.syvira.tevi.model.eventbus.HistoryVideosChangeEvent;
import vn.syvira.tevi.model.eventbus.NetworkConnectivityChangedEvent;
import vn.syvira.tevi.model.eventbus.PlayLocalNotificationEvent;
import vn.syvira.tevi.model.eventbus.PlayVideoEvent;
import vn.syvira.tevi.model.eventbus.ShowFollowedChannelsEvent;
import vn.syvira.tevi.model.eventbus.ShowHistoryVideosEvent;
import vn.syvira.tevi.model.eventbus.ShowLocalNotificationsEvent;
import vn.syvira.tevi.model.eventbus.ShowViewLaterVideosEvent;
import vn.syvira.tevi.model.eventbus.ToggleProfileIndicatorEvent;
import vn.syvira.tevi.model.eventbus.UserAccountEvent;
import vn.syvira.tevi.service.NetworkService;
import vn.syvira.tevi.util.PrefUtil;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.ProfileView;

public class ProfilePresenter extends BasePresenter<ProfileView> {
    /**
     * First-time setup for a new view state: it logs the screen view and starts both loads.
     * Because this presenter is registered while attached, the ToggleProfileIndicatorEvent(false)
     * it posts also reaches its own onToggleProfileIndicatorEvent, which passes false to the
     * view's header reload.
     */
    public void onNewViewStateInstance() {
        if (isViewAttached()) {
            Util.notifyGA(((Fragment) getView()).getContext(), "Android.Profile");
            loadHistoryVideos();
            loadLocalNotifications();
            EventBus.getDefault().post(new ToggleProfileIndicatorEvent(false));
        }
    }

    /**
     * The header state comes from the shared application flag rather than from the last fetch.
     * User info is shown only when a stored account exists with a non-empty username, so a missing
     * or anonymous account leaves the current display untouched.
     */
    public void onResume() {
        if (isViewAttached()) {
            getView().reloadLocalNotificationsHeader(TeviApplication.enableProfileIndicator);
            UserAccount userAccount = PrefUtil.getCurrentLoginUser();
            if (userAccount != null && !Util.isNullOrEmpty(userAccount.username)) {
                getView().displayUserInfo(PrefUtil.getCurrentLoginUser());
            }
        }
    }

    /**
     * Counterpart to the false event posted in onNewViewStateInstance: the indicator is turned
     * back on only while the application flag is still set.
     */
    public void onDestroyView() {
        if (isViewAttached()) {
            if (TeviApplication.enableProfileIndicator) {
                EventBus.getDefault().post(new ToggleProfileIndicatorEvent(true));
            }
        }
    }

    /**
     * The view must be attached when this is called, because both callbacks use getView() without
     * checking. Observable.defer runs the query at subscription time rather than while the chain
     * is built. The query returns at most three rows, newest updated_time first.
     */
    public void loadHistoryVideos() {
        addSubscription(
                Observable.defer(
                        () -> Observable.just(Select.from(HistoryVideo.class).limit("3").orderBy("updated_time DESC").list())
                ).subscribe(
                        new SubscriberImpl<List<HistoryVideo>>() {

                            @Override
                            public void onNext(List<HistoryVideo> historyVideos) {
                                getView().displayHistory(historyVideos);

                                //show coach mark
                                if (!PrefUtil.isCoachMarkViewed(PrefUtil.COACHMARK_PROFILE)) {
                                    getView().showCoachMarkProfileHistory();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                getView().showError(e);
                            }
                        }
                )
        );
    }

    /**
     * The view must be attached when this is called, since the doOnSubscribe hook and both
     * callbacks call getView(). The loading indicator is shown as the request is subscribed and
     * hidden in both onNext and onError.
     */
    public void loadLocalNotifications() {
        addSubscription(
                NetworkService.getLocalNotifications(null)
                        .doOnSubscribe(
                                () -> getView().showLoading()
                        )
                        .subscribe(
                                new SubscriberImpl<List<LocalNotificationEnt>>() {

                                    @Override
                                    public void onNext(List<LocalNotificationEnt> localNotificationEnts) {
                                        // Collects the key of each fetched notification so the
                                        // keys can be compared with the ids stored in preferences.
                                        List<String> ids = new ArrayList<String>(localNotificationEnts.size());
                                        for (LocalNotificationEnt notif : localNotificationEnts) {
                                            ids.add(notif.key);
                                        }
                                        List<String> cachedIds = PrefUtil.getProfileNewNotificationsIds();
                                        // The header is highlighted when any fetched key is
                                        // missing from the stored ids. For example, fetched [a, b,
                                        // c] against stored [a, b] makes containsAll false, so the
                                        // header is shown. An empty fetch is contained in any
                                        // list, so it never turns the header on. This method only
                                        // reads the stored ids and never updates them.
                                        if (!cachedIds.containsAll(ids)) {
                                            getView().reloadLocalNotificationsHeader(true);
                                        }

                                        getView().hideLoading();
                                        int limit = 5;
                                        // The profile shows at most five notifications. A list of
                                        // 8 becomes subList(0, 5), a view of its first five
                                        // elements, while a list of 3 is passed through unchanged.
                                        List<LocalNotificationEnt> list = (localNotificationEnts.size() > limit)
                                                ? localNotificationEnts.subList(0, limit)
                                                : localNotificationEnts;
                                        getView().displayLocalNotifications(list);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        getView().hideLoading();
                                        getView().showError(e);
                                    }
                                }
                        )
        );
    }

    /**
     * The casts require the view to be a Fragment hosted by MainActivity. Saving the account on
     * success is what lets onResume and onUserAccountEvent read it back from PrefUtil later.
     */
    public void onAvatarClicked() {
        if (isViewAttached()) {
            addSubscription(((MainActivity) (((Fragment) getView()).getActivity())).loginWithDialogIfNeed()
                    .subscribe(
                            new SubscriberImpl<UserAccount>() {
                                @Override
                                public void onNext(UserAccount userAccount) {
                                    PrefUtil.setCurrentLoginUser(userAccount);
                                    getView().displayUserInfo(userAccount);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    getView().showLoginError(e);
                                }
                            }
                    ));
        }
    }

    public void onBtnSettingsClicked() {
        if (isViewAttached()) {
            getView().navigateToSettings();
        }
    }

    /**
     * Follows the same login flow as the avatar, but posts ShowViewLaterVideosEvent only after a
     * successful login. A login error shows the error and does not open the list.
     */
    public void onBtnViewLaterVideosClicked() {
        if (isViewAttached()) {
            addSubscription(((MainActivity) (((Fragment) getView()).getActivity())).loginWithDialogIfNeed()
                    .subscribe(
                            new SubscriberImpl<UserAccount>() {
                                @Override
                                public void onNext(UserAccount userAccount) {
                                    PrefUtil.setCurrentLoginUser(userAccount);
                                    getView().displayUserInfo(userAccount);
                                    EventBus.getDefault().post(new ShowViewLaterVideosEvent());
                                }

                                @Override
                                public void onError(Throwable e) {
                                    getView().showLoginError(e);
                                }
                            }
                    ));
        }
    }

    /**
     * Follows the same login-then-open flow as the view-later button, posting
     * ShowFollowedChannelsEvent only when login succeeds.
     */
    public void onBtnFollowedChannelsClicked() {
        if (isViewAttached()) {
            addSubscription(((MainActivity) (((Fragment) getView()).getActivity())).loginWithDialogIfNeed()
                    .subscribe(
                            new SubscriberImpl<UserAccount>() {
                                @Override
                                public void onNext(UserAccount userAccount) {
                                    PrefUtil.setCurrentLoginUser(userAccount);
                                    getView().displayUserInfo(userAccount);
                                    EventBus.getDefault().post(new ShowFollowedChannelsEvent());
                                }

                                @Override
                                public void onError(Throwable e) {
                                    getView().showLoginError(e);
                                }
                            }
                    ));
        }
    }

    public void onBtnDownloadedVideosClicked() {
        if (isViewAttached()) {
            getView().navigateToDownloadedVideosPage();
        }
    }

    /**
     * Both header clicks post an event instead of navigating, leaving the full list screens to
     * whichever subscriber handles these events.
     */
    public void onHistoryVideosHeaderClicked() {
        if (isViewAttached()) {
            EventBus.getDefault().post(new ShowHistoryVideosEvent());
        }
    }

    public void onLocalNotificationsHeaderClicked() {
        if (isViewAttached()) {
            EventBus.getDefault().post(new ShowLocalNotificationsEvent());
        }
    }

    /**
     * A history row is converted with HistoryVideo.toVideo so that the playback event carries a
     * video object rather than the database entity.
     */
    public void onHistoryVideoClicked(HistoryVideo video) {
        if (isViewAttached()) {
            EventBus.getDefault().post(new PlayVideoEvent(HistoryVideo.toVideo(video)));
        }
    }

    public void onLocalNotificationClicked(LocalNotificationEnt localNotificationEnt) {
        if (isViewAttached()) {
            EventBus.getDefault().post(new PlayLocalNotificationEvent(localNotificationEnt));
        }
    }

    /**
     * Marks the key as viewed. For COACHMARK_PROFILE, this stops loadHistoryVideos from showing
     * the coach mark again.
     */
    public void onCoachMarkDismiss(String key) {
        if (isViewAttached()) {
            PrefUtil.setCoachMarkViewed(key);
        }
    }

    @Override
    public void attachView(ProfileView view) {
        // The view is attached before registering, so any event delivered right after registration
        // finds isViewAttached true.
        super.attachView(view);
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView(boolean retainInstance) {
        // Unregistering comes before the base detach, so no event handler runs against a view that
        // is already being detached. Each attachView must be paired with a detachView, because
        // EventBus rejects registering the same object twice.
        EventBus.getDefault().unregister(this);
        super.detachView(retainInstance);
    }

    /**
     * The event's payload is ignored, and the account is read again from preferences, where the
     * login flows store it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserAccountEvent(UserAccountEvent event) {
        if (isViewAttached()) {
            getView().displayUserInfo(PrefUtil.getCurrentLoginUser());
        }
    }

    /**
     * History lives in the local database, so any change event simply reruns the query.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHistoryVideosChangeEvent(HistoryVideosChangeEvent event) {
        if (isViewAttached()) {
            loadHistoryVideos();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCurrentTabReselectedEvent(CurrentTabReselectedEvent event) {
        if (isViewAttached()) {
            getView().smoothScrollToTop();
        }
    }

    /**
     * Reacts only when the device goes online. Going offline leaves the screen as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkConnectivityChangedEvent(NetworkConnectivityChangedEvent event) {
        if (isViewAttached() && event.isOnline) {
            loadDataOnNetworkConnectivityChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToggleProfileIndicatorEvent(ToggleProfileIndicatorEvent event) {
        if (isViewAttached()) {
            getView().reloadLocalNotificationsHeader(event.show);
        }
    }

    /**
     * Refetches notifications only if the view reports that they never loaded, which avoids a
     * duplicate request after a successful load. History is not refetched because it comes from
     * the local database.
     */
    public void loadDataOnNetworkConnectivityChanged() {
        if (isViewAttached()) {
            if (!getView().localNotificationsLoaded()) {
                loadLocalNotifications();
            }
        }
    }
}

/*
 * Runs the main screen, which holds a tab host of top-level fragments, a stack of overlay
 * fragments above the tabs, and one player fragment in its own container, and steers between them
 * mostly through EventBus events. onCreate starts connectivity monitoring and builds the tabs,
 * unless the launch intent has extras, in which case it forwards them to the splash screen.
 * onStart and onStop register and unregister for events, and onResume runs the version, ads-popup
 * and what's-new checks. Redirect intents become sticky events that fan out to push-notification,
 * URL-scheme or picture-in-picture playback handlers. Login and logout are RxJava chains that also
 * update stored user state and post account events.
 */
package vn.syvira.tevi.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import com.github.pwittchen.reactivenetwork.library.ConnectivityStatus;
import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.sromku.simple.fb.entities.Profile;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import vn.syvira.tevi.R;
import vn.syvira.tevi.base.ActionListener;
import vn.syvira.tevi.base.BaseActivity;
import vn.syvira.tevi.base.BaseFragment;
import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.base.SubscriberImpl;
import vn.syvira.tevi.base.TeviApplication;
import vn.syvira.tevi.fragment.ArtistDetailFragment;
import vn.syvira.tevi.fragment.ChannelDetailFragment;
import vn.syvira.tevi.fragment.DeletableDownloadedVideosFragment;
import vn.syvira.tevi.fragment.DownloadingVideosFragment;
import vn.syvira.tevi.fragment.FeedbackFragment;
import vn.syvira.tevi.fragment.FollowedChannelsFragment;
import vn.syvira.tevi.fragment.GenresFragment;
import vn.syvira.tevi.fragment.HistoryVideosFragment;
import vn.syvira.tevi.fragment.LocalNotificationsDetailFragment;
import vn.syvira.tevi.fragment.OfflinePlayerFragment;
import vn.syvira.tevi.fragment.OnlinePlayerFragment;
import vn.syvira.tevi.fragment.RelatedAppsFragment;
import vn.syvira.tevi.fragment.SearchFragment;
import vn.syvira.tevi.fragment.SettingsFragment;
import vn.syvira.tevi.fragment.ViewLaterFragment;
import vn.syvira.tevi.model.Artist;
import vn.syvira.tevi.model.Channel;
import vn.syvira.tevi.model.Genre;
import vn.syvira.tevi.model.LocalNotificationEnt;
import vn.syvira.tevi.model.RateAppEnt;
import vn.syvira.tevi.model.UserAccount;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.model.VideoQuality;
import vn.syvira.tevi.model.eventbus.AppLogoClickEvent;
import vn.syvira.tevi.model.eventbus.NetworkConnectivityChangedEvent;
import vn.syvira.tevi.model.eventbus.PlayChannelEvent;
import vn.syvira.tevi.model.eventbus.PlayLocalNotificationEvent;
import vn.syvira.tevi.model.eventbus.PlayOfflineVideoEvent;
import vn.syvira.tevi.model.eventbus.PlayShowcaseEvent;
import vn.syvira.tevi.model.eventbus.PlayVideoAtPositionEvent;
import vn.syvira.tevi.model.eventbus.PlayVideoEvent;
import vn.syvira.tevi.model.eventbus.RateAppEvent;
import vn.syvira.tevi.model.eventbus.ReceivedUrlSchemeEvent;
import vn.syvira.tevi.model.eventbus.RedirectEvent;
import vn.syvira.tevi.model.eventbus.RequestOrientationEvent;
import vn.syvira.tevi.model.eventbus.ShareFbEvent;
import vn.syvira.tevi.model.eventbus.ShowArtistDetailEvent;
import vn.syvira.tevi.model.eventbus.ShowChannelDetailEvent;
import vn.syvira.tevi.model.eventbus.ShowDeleteDownloadedVideosEvent;
import vn.syvira.tevi.model.eventbus.ShowDownloadingVideosEvent;
import vn.syvira.tevi.model.eventbus.ShowFeedbackEvent;
import vn.syvira.tevi.model.eventbus.ShowFollowedChannelsEvent;
import vn.syvira.tevi.model.eventbus.ShowGenreEvent;
import vn.syvira.tevi.model.eventbus.ShowHistoryVideosEvent;
import vn.syvira.tevi.model.eventbus.ShowHomeLauncherEvent;
import vn.syvira.tevi.model.eventbus.ShowLocalNotificationsEvent;
import vn.syvira.tevi.model.eventbus.ShowPrimaryGenreEvent;
import vn.syvira.tevi.model.eventbus.ShowRelatedAppsEvent;
import vn.syvira.tevi.model.eventbus.ShowSearchPageEvent;
import vn.syvira.tevi.model.eventbus.ShowSettingsEvent;
import vn.syvira.tevi.model.eventbus.ShowViewLaterVideosEvent;
import vn.syvira.tevi.model.eventbus.StoragePermissionPromptEvent;
import vn.syvira.tevi.model.eventbus.ToggleNewsFeedIndicatorEvent;
import vn.syvira.tevi.model.eventbus.ToggleProfileIndicatorEvent;
import vn.syvira.tevi.model.eventbus.UserAccountEvent;
import vn.syvira.tevi.model.eventbus.UserNotLoginExceptionEvent;
import vn.syvira.tevi.model.network.DeviceInfo;
import vn.syvira.tevi.model.network.PopupEnt;
import vn.syvira.tevi.model.network.UpdateVersionEnt;
import vn.syvira.tevi.presenter.MainActivityPresenter;
import vn.syvira.tevi.serverpush.PushConstants;
import vn.syvira.tevi.serverpush.eventbus.ReceivedServerPushNotificationEvent;
import vn.syvira.tevi.serverpush.models.ServerNotification;
import vn.syvira.tevi.service.FacebookService;
import vn.syvira.tevi.service.NetworkService;
import vn.syvira.tevi.ui.PIPVideoService;
import vn.syvira.tevi.ui.ReclickableFragmentTabHost;
import vn.syvira.tevi.util.DebugLog;
import vn.syvira.tevi.util.DialogUtil;
import vn.syvira.tevi.util.DownloadUtil;
import vn.syvira.tevi.util.PrefUtil;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.MainActivityView;
import vn.syvira.tevi.view.PlayerView;

/**
 * Implements its own view interface so that the presenter returned by createPresenter can call
 * back into showAdsPopup.
 */
public class MainActivity
        extends BaseActivity<MainActivityView, MainActivityPresenter>
        implements MainActivityView {

    /**
     * Fixed overlay name passed to pushOverlayFragment. Because a push first drops any entry with
     * the same name, the overlay stack holds at most one genre page at a time.
     */
    private static final String GENRE_TAG = "genre_fragment";
    /**
     * Fixed overlay name for channel detail pages. onShowChannelDetailEvent also searches the name
     * stack for it to decide whether the requested channel is already showing.
     */
    private static final String CHANNEL_DETAIL_TAG = "channel_detail_fragment";
    /**
     * Fixed overlay name for artist detail pages. It keeps at most one artist page in the stack
     * and is searched by onShowArtistDetailEvent.
     */
    private static final String ARTIST_DETAIL_TAG = "artist_detail_fragment";
    /**
     * Used both when the player is added to video_player_fragment_container and when
     * getPlayerFragment looks it up, so the lookup finds only a fragment placed through
     * showPlayerFragment.
     */
    private static final String PLAYER_FRAGMENT_TAG = "player_fragment";
    /**
     * Non-null while an ads popup is showing. onAdsPopupDismissed clears it, so onResume asks the
     * presenter for a popup again only when none is on screen.
     */
    private Dialog adsPopupDialog;

    private ReactiveNetwork rxNetwork;
    /**
     * Collects the connectivity, version and indicator subscriptions so that onDestroy can end
     * them all in one call.
     */
    private CompositeSubscription compositeSubscription;

    private ReclickableFragmentTabHost tabHost;
    /**
     * Parallel to overlayFragments: the name at index i belongs to the fragment at index i. Every
     * push, pop and duplicate removal below changes both stacks together to keep them aligned.
     */
    private Stack<String> overlayFragmentNames = new Stack<>();
    /**
     * Holds the fragment instances. Only the top one is attached to overlay_fragment_container,
     * and the rest live only here until a pop puts one back.
     */
    private Stack<BaseFragment> overlayFragments = new Stack<>();
    /**
     * Counts back presses at tab level that the tab fragment did not consume. A reset timer sets
     * it back to 0, so two presses only count when they fall within BACK_PRESS_DELAY.
     */
    private int backPressCount = 0;
    /**
     * Assigned only when the server reports an update. onResume calls checkVersion only while this
     * is null, so the check repeats on every resume until an upgrade dialog has been shown once.
     */
    Dialog checkVersionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        rxNetwork = new ReactiveNetwork();
        // Created before the extras check, so even on the redirect path the connectivity
        // subscription is tracked and ended in onDestroy.
        compositeSubscription = new CompositeSubscription();
        // Connectivity changes are watched on the io scheduler but delivered on the main thread,
        // where onConnectivityChanged turns each status into an online or offline event.
        compositeSubscription.add(rxNetwork
                .observeConnectivity(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MainActivity::onConnectivityChanged));

        // Redirect to Splash if the launch intent carries extras
        Bundle extras = getIntent().getExtras();
        // Extras are forwarded unchanged to SplashActivity and this instance finishes. The early
        // return skips all tab setup, so tabHost stays null on this path.
        if (extras != null) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.putExtras(extras);
            startActivity(intent);
            finish();

            return;
        }

        // Setup tabs | Start work with UI
        tabHost = (ReclickableFragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any tab is added. It binds the fragment manager and makes
        // fragment_container the place where tab fragments are shown.
        tabHost.setup(this, getSupportFragmentManager(), R.id.fragment_container);
        initializeTabs();
        // Starts with the status bar shown, using the flag set described in setStatusBarVisible.
        setStatusBarVisible(true);
        // Both indicator checks are asynchronous. They only post toggle events, which the
        // subscribers below apply to the tab icons.
        checkShowNewsFeedIndicator();
        checkShowProfileIndicator();
    }

    /**
     * Only WIFI_CONNECTED and MOBILE_CONNECTED count as online. Every other status falls to the
     * default branch and posts false.
     */
    private static void onConnectivityChanged(ConnectivityStatus connectivityStatus) {
        switch (connectivityStatus) {
            case WIFI_CONNECTED:
            case MOBILE_CONNECTED:
                EventBus.getDefault().post(new NetworkConnectivityChangedEvent(true));
                break;
            default:
                EventBus.getDefault().post(new NetworkConnectivityChangedEvent(false));
                break;
        }
    }

    /**
     * Launches FinishActivity and then finishes this activity. It is reached from the second quick
     * back press on a tab.
     */
    final void quitApp() {
        Intent finishApp = new Intent(this, FinishActivity.class);
        this.startActivity(finishApp);
        this.finish();
    }

    /*
     * Redirect flow:
     * MainActivity --> SplashActivity --> MainActivity
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Intents without extras are ignored. With extras, the sticky post means onRedirectEvent
        // runs now if this activity is registered, or at the next register in onStart otherwise.
        super.onNewIntent(intent);
        Bundle data = intent.getExtras();
        if (data != null) {
            EventBus.getDefault().postSticky(new RedirectEvent(data));
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRedirectEvent(RedirectEvent event) {
        // Removed first so the same redirect is not delivered again the next time onStart
        // registers this activity.
        EventBus.getDefault().removeStickyEvent(event);

        if (event.data == null) {
            return;
        }

        // No redirect key means nothing to do. A value that matches no RedirectType constant makes
        // valueOf throw IllegalArgumentException.
        String redirectType = event.data.getString(Constants.KEY_REDIRECT);
        if (redirectType == null) {
            return;
        }

        switch (Constants.RedirectType.valueOf(redirectType)) {
            case PUSH_SERVER:
                // Only the SERVER notification type has a branch. Any other type that valueOf
                // accepts passes through the inner switch without effect.
                String notificationType = event.data.getString(PushConstants.NOTIFICATION_TYPE);
                if (notificationType == null) {
                    break;
                }

                switch (PushConstants.NotificationType.valueOf(notificationType)) {
                    case SERVER:
                        // Get Server Notification
                        String serverNotificationJson = event.data.getString(PushConstants.NOTIFICATION_VALUE);
                        // Gson returns null for a null JSON string, so a missing value ends up in
                        // the null check below rather than in a half-built notification.
                        ServerNotification serverNotification = TeviApplication.GSON.fromJson(serverNotificationJson, ServerNotification.class);
                        if (serverNotification == null) {
                            break;
                        }

                        // Server notification
                        EventBus.getDefault().postSticky(new ReceivedServerPushNotificationEvent(serverNotification));
                        break;
                }
                break;
            case URL_SCHEME:
                // The media type arrives as a JSON string and Gson maps it onto the TeviMediaType
                // enum. A missing key or null JSON drops the redirect.
                String teviMediaType = event.data.getString(Constants.KEY_URL_SCHEME_TYPE);
                if (teviMediaType == null) {
                    break;
                }
                // Get media type
                Constants.TeviMediaType mediaType = TeviApplication.GSON.fromJson(teviMediaType, Constants.TeviMediaType.class);
                if (mediaType == null) {
                    break;
                }
                // Get media value
                String value = event.data.getString(Constants.KEY_URL_SCHEME_VALUE);
                // value is not checked and may be null when the key is absent.
                // Sticky: this handler runs inside register(), possibly before the URL-scheme
                // handler is subscribed.
                EventBus.getDefault().postSticky(new ReceivedUrlSchemeEvent(mediaType, value));
                break;
            case PIP:
                // Video and quality come from JSON written by the picture-in-picture service.
                // getInt and getBoolean return 0 and false when their keys are absent, so playback
                // then starts at position 0 in online mode.
                Video video = TeviApplication.GSON.fromJson(event.data.getString(PIPVideoService.KEY_VIDEO), Video.class);
                VideoQuality videoQuality = TeviApplication.GSON.fromJson(event.data.getString(PIPVideoService.KEY_VIDEO_QUALITY), VideoQuality.class);
                int videoPosition = event.data.getInt(PIPVideoService.KEY_VIDEO_POSITION);
                boolean isPlayOfflineVideo = event.data.getBoolean(PIPVideoService.KEY_PLAY_OFFLINE);
                // A plain post is enough here because this code runs inside a subscriber of the
                // same activity, so onPlayVideoAtPositionEvent is already registered.
                EventBus.getDefault().post(new PlayVideoAtPositionEvent(video, videoQuality, videoPosition, isPlayOfflineVideo));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read by the server-push handler: while visible it asks the user in a dialog, otherwise
        // it acts on the notification at once.
        TeviApplication.isVisibleToUser = true;
        // The Facebook helper is given each lifecycle step (resume, pause, destroy, activity
        // result) this activity goes through.
        FacebookService.onResume(this);
        if(checkVersionDialog == null) checkVersion();
        // Skipped while the app-wide showPopup flag is set or a popup is already showing.
        if(!TeviApplication.showPopup && adsPopupDialog == null){
            checkAdsPopup();
        }
        // Check to show what new
        checkShowWhatNewIfNeed();
    }

    /**
     * Shows the what's-new dialog once per build increase. For example, with 41 stored and 42
     * installed, it stores 42 and shows the dialog, and the next resume compares 42 < 42 and skips
     * it.
     */
    private void checkShowWhatNewIfNeed() {
        // Get last app build code
        int lastBuildCode = PrefUtil.getLastAppBuildCode();
        // Get current app build code
        int currentBuildCode = Util.getAppVersionCode(this);
        // The new build code is saved before the dialog appears, so closing the app before
        // pressing OK still counts as seen.
        if (lastBuildCode < currentBuildCode) {
            // Set new app build
            PrefUtil.setLastAppBuildCode(currentBuildCode);

            // Show What New
            new AlertDialog.Builder(this)
                    .setTitle(R.string.whatnew)
                    .setMessage(Constants.WHAT_NEW)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so that push notifications arriving while paused are acted on directly instead
        // of through a dialog.
        TeviApplication.isVisibleToUser = false;
        FacebookService.onPause(this);
    }

	@Override
    protected void onDestroy() {
        // Only unsubscribes when something was added and it has not already been unsubscribed.
        if (compositeSubscription.hasSubscriptions() && !compositeSubscription.isUnsubscribed()) {
            compositeSubscription.unsubscribe();
        }
        DialogUtil.onDestroy();
        FacebookService.onDestroy();

	    // Dismissing the popup here keeps its window from outliving the activity, and nulling it
	    // matches the state onResume checks.
	    if (adsPopupDialog != null) {
            adsPopupDialog.dismiss();
            adsPopupDialog = null;
        }

        super.onDestroy();
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to the Facebook helper first so that its login flow can finish before the
		// base class sees them.
		FacebookService.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Begin Methods for TabHosts
    private void initializeTabs() {
        // Lets build some tabs
        for (Constants.MainTab tab : Constants.MainTab.values()) {
            addTab(tab);
        }
    }

    public void selectTab(Constants.MainTab tab) {
        // Tab index and enum ordinal match because initializeTabs adds the tabs in values() order.
        tabHost.setCurrentTab(tab.ordinal());
    }

    private void addTab(Constants.MainTab tab) {
        // The tag is the tab's name string. onBackPressed finds the tab's fragment by looking up
        // this same string.
        TabHost.TabSpec spec = tabHost.newTabSpec(
                getString(tab.getTabName())
        );

        // Hack to get around the content parameter of addTab which is no longer used...
        spec.setContent(this::createTabContent);

        // Set the Tab view
        spec.setIndicator(createTabView(tab.getTabIcon()));

        // Each tab shows a fragment of the class its enum constant names, created with no
        // arguments.
        tabHost.addTab(spec, tab.getFragmentClass(), null);
    }

    final View createTabContent(String tag) {
        return this.findViewById(R.id.fragment_container);
    }

    private View createTabView(int iconRes) {
        // Each tab gets its own inflated indicator. The icon view id it uses is the one the toggle
        // methods later look up to swap drawables.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_tab_item, null);
        ImageView tabIcon = (ImageView) view.findViewById(R.id.layout_tab_item_ivIcon);
        tabIcon.setImageResource(iconRes);
        return view;
    }

    private void checkShowNewsFeedIndicator() {
        // The news feed is checked only for logged-in users. Otherwise the indicator is left as it
        // is.
        if (PrefUtil.isUserLogin()) {
            compositeSubscription.add(NetworkService.checkNewsFeed()
                    .subscribe(new SubscriberImpl<List<String>>() {
                        @Override
                        public void onNext(List<String> videoIds) {
                            // A dot is shown when the server returns any id missing from the
                            // stored list. With stored [a, b] and returned [b, c], c is new and
                            // the event posts true. An empty returned list passes containsAll and
                            // shows nothing.
                            List<String> ids = PrefUtil.getNewsFeedNewVideoIds();
                            if (!ids.containsAll(videoIds)) {
                                EventBus.getDefault().post(new ToggleNewsFeedIndicatorEvent(true));
                            }
                        }
                    }));
        }
    }

    private void checkShowProfileIndicator() {
        // Runs whether or not a user is logged in, passing null to the notifications request.
        compositeSubscription.add(NetworkService.getLocalNotifications(null)
                .subscribe(new SubscriberImpl<List<LocalNotificationEnt>>() {
                    @Override
                    public void onNext(List<LocalNotificationEnt> localNotificationEnts) {
                        // Reduces the notifications to their keys so they can be compared with the
                        // cached id list.
                        List<String> ids = new ArrayList<>(localNotificationEnts.size());
                        for (LocalNotificationEnt notif : localNotificationEnts) {
                            ids.add(notif.key);
                        }

                        List<String> cachedIds = PrefUtil.getProfileNewNotificationsIds();
                        // The same rule as the news feed: any key not already cached turns the dot
                        // on, and the app-wide enableProfileIndicator flag is set so other screens
                        // can read it.
                        if (!cachedIds.containsAll(ids)) {
                            TeviApplication.enableProfileIndicator = true;
                            EventBus.getDefault().post(new ToggleProfileIndicatorEvent(true));
                        }
                    }
                }));
    }

    private void toggleNewsFeedIndicator(boolean show) {
        // The news-feed tab's view is found by its ordinal as child index, then its icon is
        // swapped between the dotted and plain selectors.
        ImageView tabIcon = (ImageView) tabHost.getTabWidget()
                .getChildTabViewAt(Constants.MainTab.NEWSFEED.ordinal())
                .findViewById(R.id.layout_tab_item_ivIcon);
        tabIcon.setImageResource(show
                ? R.drawable.selector_tab_newsfeed_dot
                : R.drawable.selector_tab_newsfeed);
    }

    private void toggleProfileIndicator(boolean show) {
        // Same as the news-feed toggle, using the ACCOUNT tab's ordinal and the profile drawables.
        ImageView tabIcon = (ImageView) tabHost.getTabWidget()
                .getChildTabViewAt(Constants.MainTab.ACCOUNT.ordinal())
                .findViewById(R.id.layout_tab_item_ivIcon);
        tabIcon.setImageResource(show
                ? R.drawable.selector_tab_profile_dot
                : R.drawable.selector_tab_profile);
    }

    // End Methods for TabHosts

    // Begin Overlay Fragment
    public void pushOverlayFragment(BaseFragment fragment, Constants.TransitionType transitionType) {
        // Appending the current time in milliseconds makes each default name differ, so these
        // pushes never replace an earlier entry the way the fixed tags do.
        String fragmentName = fragment.getClass().getSimpleName() + System.currentTimeMillis();
        pushOverlayFragment(fragment, transitionType, fragmentName);
    }

    public void pushOverlayFragment(BaseFragment fragment, Constants.TransitionType transitionType, String fragmentName) {
        // Called before each overlay and player transition in this class, ahead of the transaction
        // that starts the animation.
        blockAllTouchEventOnAnimation();

        // The name is stored in the fragment's arguments, and the transition type is kept on the
        // fragment so popOverlayFragment and hidePlayerFragment can play its matching pop
        // animations later.
        fragment.setFragmentNameToArgument(fragmentName);
        fragment.transitionType = transitionType;

        // If the name is already present, the older entry is taken out of both stacks at the same
        // index so the name moves to the top. For example, names [A, channel_detail_fragment, B]
        // become [A, B, channel_detail_fragment].
        int index = overlayFragmentNames.indexOf(fragmentName);
        if (index != -1) {
            overlayFragments.remove(index);
            overlayFragmentNames.remove(index);
        }

        // replace keeps only the new fragment attached. Nothing goes on the FragmentManager back
        // stack, so back navigation relies entirely on the two stacks kept here.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(
                        transitionType.enter,
                        transitionType.exit,
                        transitionType.popEnter,
                        transitionType.popExit)
                .replace(R.id.overlay_fragment_container, fragment)
                .commit();

        // Pushed after the commit call so both stacks grow together and stay index-aligned.
        overlayFragmentNames.push(fragmentName);
        overlayFragments.push(fragment);
    }

    public void popOverlayFragment() {
        // The size is read before popping: above 1 means a fragment remains beneath, and exactly 1
        // means the container becomes empty.
        int size = overlayFragmentNames.size();
        if (size > 0) {
            blockAllTouchEventOnAnimation();

            // Only the pop enter and exit animations of the departing fragment are used, as the
            // enter and exit of this transaction.
            BaseFragment lastFragment = overlayFragments.pop();
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(lastFragment.transitionType.popEnter, lastFragment.transitionType.popExit);

            if (size > 1) {
                // The new top fragment instance is put back into the container, since replace had
                // detached it when it was covered.
                Fragment previousFragment = overlayFragments.peek();
                ft.replace(R.id.overlay_fragment_container, previousFragment);
            } else {
                ft.remove(lastFragment);
            }
            ft.commit();

            // The name is popped last, after the fragment stack, which returns both stacks to the
            // same size.
            overlayFragmentNames.pop();
        }
    }
    // End Overlay Fragment

    // Begin Player Fragment
    private void showPlayerFragment(Video video, int startPosition, boolean replaceFragment) {
        // Asking to play the video that an online player already holds does nothing. Matching is
        // by video id only, so quality and start position are ignored for a repeat request.
        BaseFragment fragment = getPlayerFragment();
        if (fragment != null && fragment instanceof OnlinePlayerFragment) {
            Video playingVideo = ((OnlinePlayerFragment) fragment).getVideo();
            if (playingVideo != null && video.getVideoId().equals(playingVideo.getVideoId())) {
                return;
            }
        }

        // Any other case, including an offline player or no player, builds a new online player
        // that starts at startPosition.
        fragment = OnlinePlayerFragment.newInstance(video, startPosition);
        fragment.transitionType = Constants.TransitionType.SLIDE_IN_BOTTOM;
        showPlayerFragment(fragment, replaceFragment);
    }

    /**
     * Same duplicate check as the overload above. The new player is also given the chosen quality.
     */
    private void showPlayerFragment(Video video, VideoQuality videoQuality, int startPosition, boolean replaceFragment) {
        BaseFragment fragment = getPlayerFragment();
        if (fragment != null && fragment instanceof OnlinePlayerFragment) {
            Video playingVideo = ((OnlinePlayerFragment) fragment).getVideo();
            if (playingVideo != null && video.getVideoId().equals(playingVideo.getVideoId())) {
                return;
            }
        }

        fragment = OnlinePlayerFragment.newInstance(video, videoQuality, startPosition);
        fragment.transitionType = Constants.TransitionType.SLIDE_IN_BOTTOM;
        showPlayerFragment(fragment, replaceFragment);
    }

    private void showPlayerFragment(Channel channel, boolean replaceFragment) {
        BaseFragment fragment = getPlayerFragment();
        if (fragment != null && fragment instanceof OnlinePlayerFragment) {
            Video playingVideo = ((OnlinePlayerFragment) fragment).getVideo();
            // A channel counts as already playing when its first video key equals the id of the
            // video in the online player.
            if (playingVideo != null && channel.firstVideoKey.equals(playingVideo.getVideoId())) {
                return;
            }
        }

        fragment = OnlinePlayerFragment.newInstance(channel);
        fragment.transitionType = Constants.TransitionType.SLIDE_IN_BOTTOM;
        showPlayerFragment(fragment, replaceFragment);
    }

    /**
     * Shared by all the overloads. With replaceFragment true, the new player appears in place with
     * the stand_still animation instead of sliding up from the bottom. The pop exit animation
     * slides out to the bottom either way.
     */
    private void showPlayerFragment(BaseFragment playerFragment, boolean replaceFragment) {
        blockAllTouchEventOnAnimation();

        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(
                        replaceFragment ? R.anim.stand_still : R.anim.slide_in_bottom,
                        R.anim.stand_still,
                        R.anim.stand_still,
                        R.anim.slide_out_bottom)
                .replace(R.id.video_player_fragment_container, playerFragment, PLAYER_FRAGMENT_TAG)
                .commit();
    }

    /**
     * The offline player has no duplicate check, so each request replaces the current player with
     * a new one.
     */
    private void showOfflinePlayerFragment(Video video, boolean replaceFragment) {
        OfflinePlayerFragment fragment = OfflinePlayerFragment.newInstance(video);
        fragment.transitionType = Constants.TransitionType.SLIDE_IN_BOTTOM;
        showPlayerFragment(fragment, replaceFragment);
    }

    public void hidePlayerFragment() {
        // Does nothing when no player is shown. Otherwise the player is removed with the pop
        // animations of its own transition type.
        BaseFragment fragment = getPlayerFragment();
        if (fragment != null) {
            blockAllTouchEventOnAnimation();

            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(
                            fragment.transitionType.popEnter,
                            fragment.transitionType.popExit)
                    .remove(fragment)
                    .commit();
        }
    }

    public boolean isShowPlayerFragment() {
        return getPlayerFragment() != null;
    }

    /**
     * Returns null when no fragment carries the player tag.
     */
    public BaseFragment getPlayerFragment() {
        return (BaseFragment) getSupportFragmentManager().findFragmentByTag(PLAYER_FRAGMENT_TAG);
    }
    // End Player Fragment

	public void copyLink(String linkShare){
		Util.notifyGA(this, "Android_share_on_copy_link");
		// Copy link video
		Util.copyToClipboard(this, R.string.copy_link_success, linkShare);
		DialogUtil.showCrouton(this, R.string.copy_link_success, true);
	}

    // Begin Facebook methods
    public Observable<UserAccount> loginWithDialogIfNeed() {
        return Observable.just(PrefUtil.isUserLogin())
                .flatMap(this::loginIfNeeded)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    final Observable<UserAccount> loginIfNeeded(Boolean isLogin) {
        return !isLogin ? DialogUtil.showLoginDialogObservable(this) : Observable.just(PrefUtil.getCurrentLoginUser());
    }

    /**
     * Facebook login yields a token, then the profile is fetched at avatar size, then the server
     * logs in with the Facebook id, name and email, and finally the picture URL is attached to the
     * stored account.
     */
    public Observable<UserAccount> loginFb() {
        Util.notifyGA(this, "Android_login");
        // A one-element array lets requestFbLogin store the picture URL and onFbLoginSuccess read
        // it later in the chain, since lambdas can only capture effectively final locals.
        String[] avatarUrl = {""};
        return FacebookService.login()
                .flatMap(this::fetchFacebookProfile)
                .flatMap(profile -> requestFbLogin(avatarUrl, profile))
                .doOnNext(userAccount -> onFbLoginSuccess(avatarUrl, userAccount))
                .doOnError(this::onFbLoginError);
    }

    final Observable<Profile> fetchFacebookProfile(String accessToken) {
        // The avatar dimension is converted to pixels and truncated to int, then passed as the
        // size for all three sizes the profile request takes.
        int avatarSize = (int) getResources().getDimension(R.dimen.avatar_size);
        return FacebookService.getProfile(avatarSize, avatarSize, avatarSize);
    }

    static Observable<UserAccount> requestFbLogin(String[] avatarUrl, Profile profile) {
        String fbUserId = profile.getId();
        String fbFullName = profile.getName();
        String fbEmail = profile.getEmail();
        avatarUrl[0] = profile.getPicture();

        return NetworkService.loginFb(fbUserId, fbFullName, fbEmail);
    }

    /**
     * Profile picture URL is used for both avatar and cover. The event is posted sticky so screens
     * that register later still see the new login state.
     */
    static void onFbLoginSuccess(String[] avatarUrl, UserAccount userAccount) {
        userAccount.avatarUrl = avatarUrl[0];
        userAccount.coverUrl = avatarUrl[0];
        PrefUtil.setCurrentLoginUser(userAccount);
        // The four call sites use (true, true) after login, (true, false) on login error, (false,
        // true) after logout and (false, false) on logout error.
        EventBus.getDefault().postSticky(new UserAccountEvent(true, true));
    }

    final void onFbLoginError(Throwable throwable) {
        // Error stays sticky like the success event, and a failure crouton is shown as well.
        EventBus.getDefault().postSticky(new UserAccountEvent(true, false));
        DialogUtil.showCrouton(this, R.string.login_fail, false);
    }

    /**
     * The server logout runs first. Facebook logs out only if the server reports success, and
     * otherwise false flows on to onLogoutResult.
     */
    public Observable<Boolean> logout() {
        return NetworkService.logout()
                .flatMap(MainActivity::logoutFacebookIfSucceeded)
                .doOnNext(this::onLogoutResult)
                .doOnError(MainActivity::onLogoutError);
    }

    static Observable<Boolean> logoutFacebookIfSucceeded(Boolean success) {
        return success ? FacebookService.logout() : Observable.just(false);
    }

    /**
     * On success, an empty UserAccount replaces the stored user and the device info is rebuilt. A
     * false result changes no state and posts no event.
     */
    final void onLogoutResult(Boolean success) {
        if (success) {
            PrefUtil.setCurrentLoginUser(new UserAccount());
            TeviApplication.deviceInfo = new DeviceInfo(this);
            EventBus.getDefault().postSticky(new UserAccountEvent(false, true));
        }
    }

    /**
     * Unlike the login events, the logout error is posted non-sticky.
     */
    static void onLogoutError(Throwable throwable) {
        EventBus.getDefault().post(new UserAccountEvent(false, false));
    }
    // End Facebook methods

    // Begin immersive mode, show or hide status bar
    public void setStatusBarVisible(boolean visible) {
        // Both branches keep LAYOUT_STABLE and the fullscreen layout flags, so content stays laid
        // out behind the bars whether or not they are shown.
        int uiOptions;

        if (visible) {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            // To show the bars, the no-limits and fullscreen window flags are cleared and
            // FORCE_NOT_FULLSCREEN is added.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            // Hiding adds the flags that hide the navigation and status bars. IMMERSIVE keeps them
            // hidden until the user swipes from a screen edge.
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navigation bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;

            // The reverse of the visible branch: FORCE_NOT_FULLSCREEN is cleared, then no-limits
            // and fullscreen are added.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }
    // End immersive mode

    // Begin back button override
    @Override
    public void onBackPressed() {
        // blockBackPress is inherited state. While it is set, back presses are dropped entirely.
        if (blockBackPress) return;

        // Back is handled in order: the player first, then the overlay stack, then the current tab
        // fragment.
        PlayerView playerFragment = (PlayerView) getPlayerFragment();
        if (playerFragment != null) {
            // A player that reports true from onBackPressed has handled the press itself.
            if (((BaseFragment) playerFragment).onBackPressed()) {
                // Consumed event
                return;
            }

            // Handle overlay fragments on player
            if (playerFragment.isPlayerMinimized()) {
                // When the player is minimized, back goes to the overlay stack, whose top fragment
                // may consume it. Only with no overlays does the minimized player close to the
                // left.
                if (overlayFragmentNames.size() > 0) {
                    BaseFragment topOverlayFragment = getTopOverlayFragment();
                    if (topOverlayFragment == null || !topOverlayFragment.onBackPressed()) {
                        popOverlayFragment();
                    }
                } else {
                    playerFragment.closePlayerToLeft();
                }
                return;
            }

            // A player in landscape asks for an orientation change instead of closing.
            if (!playerFragment.isPlayerInPortrait()) {
                EventBus.getDefault().post(new RequestOrientationEvent());
                return;
            }

            // Reached only with a portrait player that is neither minimized nor consumed the
            // press, so the player is removed.
            hidePlayerFragment();
            // Check to show rate app
            int minViewedSeconds = 30 * 60;
            RateAppEnt rateAppEnt = PrefUtil.getRateApp();
            // The rating prompt appears when the user has not rated and has watched at least 1800
            // seconds. The counter is reset to 0 first, so the next prompt needs another 1800
            // seconds of viewing.
            if (!rateAppEnt.rated && rateAppEnt.videoViewedSeconds >= minViewedSeconds) {
                // reset last viewed
                rateAppEnt.videoViewedSeconds = 0;
                PrefUtil.setRateApp(rateAppEnt);
                // show rate app
                EventBus.getDefault().post(new RateAppEvent());
            }
        } else if (overlayFragmentNames.size() > 0) {
            BaseFragment topOverlayFragment = getTopOverlayFragment();
            if (topOverlayFragment == null || !topOverlayFragment.onBackPressed()) {
                popOverlayFragment();
            }
        } else {
            // The current tab's fragment is found by the tab name tag set in addTab.
            int tabIndex = tabHost.getCurrentTab();
            Constants.MainTab tab = Constants.MainTab.values()[tabIndex];
            BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(getString(tab.getTabName()));

            if (!fragment.onBackPressed()) {
                // First unconsumed press: the count goes to 1, a toast appears, and a timer resets
                // the count after BACK_PRESS_DELAY. A second press before the timer fires reaches
                // 2 and quits.
                backPressCount++;
                if (backPressCount >= 2) {
                    backPressCount = 0;
                    quitApp();
                } else {
                    DialogUtil.showToastWithIcon(this, R.string.press_back_again_to_quit, Toast.LENGTH_SHORT);
                    Util.delayExecute(BACK_PRESS_DELAY)
                            .subscribe(new SubscriberImpl<Long>() {
                                @Override
                                public void onNext(Long aLong) {
                                    backPressCount = 0;
                                }
                            });
                }
            }
        }
    }

    private BaseFragment getTopOverlayFragment() {
        // Returns null when the stack is empty, which the callers treat as not consumed and then
        // pop.
        return (overlayFragments != null && overlayFragments.size() > 0) ? overlayFragments.peek() : null;
    }
    // End back button override

    @Override
    protected void onStart() {
        super.onStart();
        // Register to receive messages.
        EventBus.getDefault().register(this);
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        // Unregister
        EventBus.getDefault().unregister(this);
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    @NonNull
    @Override
    public MainActivityPresenter createPresenter() {
        // Fresh presenter for the base class to attach to this view.
        return new MainActivityPresenter();
    }
    
    private void checkVersion() {
        compositeSubscription.add(NetworkService.checkVersion()
                .subscribe(new SubscriberImpl<UpdateVersionEnt>() {
                    @Override
                    public void onNext(UpdateVersionEnt updateVersionEnt) {
                        // The hot line is stored for other screens whether or not an update is
                        // needed.
                        super.onNext(updateVersionEnt);
                        // The settings screen shows this hot line.
                        TeviApplication.hotLine = updateVersionEnt.hotLine;
                        // The server decides from the sent device info whether this build needs
                        // an upgrade; a forced upgrade cannot be cancelled.
                        if (updateVersionEnt.isUpdate) {
                            // The dialog is cancelable only when the update is not forced, which
                            // is the negation of the force flag.
                            checkVersionDialog = DialogUtil.showUpgradeAppDialog(MainActivity.this,
                                    !updateVersionEnt.force, updateVersionEnt.url);
                        }
                    }
                }));
    }

    // Begin Methods for AdsPopup
    private void checkAdsPopup() {
        // The presenter decides whether a popup is due and calls showAdsPopup when it is.
        getPresenter().checkAdsPopup();
    }

    @Override
    public void showAdsPopup(PopupEnt popupEnt) {
        // Any popup still showing is dismissed before a new one is shown, so at most one is on
        // screen.
        if (adsPopupDialog != null) {
            adsPopupDialog.dismiss();
            adsPopupDialog = null;
        }

        adsPopupDialog = DialogUtil.showPopupDialog(this, popupEnt);
        // The dismiss listener clears the field, which lets onResume request a popup again.
        adsPopupDialog.setOnDismissListener(this::onAdsPopupDismissed);
    }

    final void onAdsPopupDismissed(DialogInterface dialog) {
        adsPopupDialog = null;
    }
    // End Methods for AdsPopup

    // Begin EventBus events
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareFbEvent(ShareFbEvent event) {
		getPresenter().shareFb(event.linkShare);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ReceivedServerPushNotificationEvent event) {
        // Removed first so the notification is handled once.
        EventBus.getDefault().removeStickyEvent(event);

        // Each of the four types builds a callback that acts on params.value. While visible, the
        // user confirms through a two-button dialog. Otherwise the view is logged to the server
        // and the callback runs at once.
        switch (event.serverNotification.params.type) {
            case VIDEO:
                // Confirm to play video
                ActionListener<Boolean> playVideoCallback = new ActionListener<Boolean>() {
                    @Override
                    public void onCallback(final Boolean aBoolean) {
                        // A Video carrying only its id is enough. The player handler is reached
                        // through a sticky post, so it still receives the video if it is
                        // registered later.
                        Video video = new Video();
                        video.setVideoId(event.serverNotification.params.value);
                        EventBus.getDefault().postSticky(new PlayVideoEvent(video));
                    }
                };
                if (TeviApplication.isVisibleToUser) {
                    DialogUtil.showTwoButtonDialog(this, getString(R.string.notice),
                            event.serverNotification.message,
                            true,
                            getString(R.string.close),
                            null,
                            getString(R.string.view),
                            (dialog, which) -> confirmPlayVideo(playVideoCallback, dialog, which));
                } else {
                    // The log subscription's result is not used. Only the request matters.
                    NetworkService.logNotifyViewed(String.valueOf(event.serverNotification.notifId))
							.subscribe(new SubscriberImpl());
                    playVideoCallback.onCallback(true);
                }
                break;
            case CHANNEL:
                // Confirm to play channel
                ActionListener<Boolean> playChannelCallback = new ActionListener<Boolean>() {
                    @Override
                    public void onCallback(Boolean aBoolean) {
                        // A Channel holding only its id is posted sticky for onPlayChannelEvent.
                        Channel channel = new Channel();
                        channel.id = event.serverNotification.params.value;
                        EventBus.getDefault().postSticky(new PlayChannelEvent(channel));
                    }
                };
                if (TeviApplication.isVisibleToUser) {
                    DialogUtil.showTwoButtonDialog(this, getString(R.string.notice),
                            event.serverNotification.message,
                            true,
                            getString(R.string.close),
                            null,
                            getString(R.string.view),
                            (dialog, which) -> confirmPlayChannel(playChannelCallback, dialog, which));
                } else {
                    NetworkService.logNotifyViewed(String.valueOf(event.serverNotification.notifId))
							.subscribe(new SubscriberImpl());
                    playChannelCallback.onCallback(true);
                }
                break;
            case LINK:
                // Confirm to open webDialog
                ActionListener<Boolean> showWebDialogCallback = new ActionListener<Boolean>() {
                    @Override
                    public void onCallback(Boolean aBoolean) {
                        // For LINK, params.value is the web page URL to open in a web dialog.
                        String linkUrl = event.serverNotification.params.value;
                        DialogUtil.showWebDialog(MainActivity.this, linkUrl, null);
                    }
                };
                if (TeviApplication.isVisibleToUser) {
                    DialogUtil.showTwoButtonDialog(this, getString(R.string.notice),
                            event.serverNotification.message,
                            true,
                            getString(R.string.close),
                            null,
                            getString(R.string.view),
                            (dialog, which) -> confirmOpenWebDialog(showWebDialogCallback, dialog, which));
                } else {
                    NetworkService.logNotifyViewed(String.valueOf(event.serverNotification.notifId))
							.subscribe(new SubscriberImpl());
                    showWebDialogCallback.onCallback(true);
                }
                break;
            case APP:
                // Confirm to open store
                ActionListener<Boolean> showStoreCallback = new ActionListener<Boolean>() {
                    @Override
                    public void onCallback(Boolean aBoolean) {
                        // For APP, params.value is a store URL passed to the store opener.
                        String storeUrl = event.serverNotification.params.value;
                        Util.showDownloadAppByStoreUrl(MainActivity.this, storeUrl);
                    }
                };
                if (TeviApplication.isVisibleToUser) {
                    DialogUtil.showTwoButtonDialog(this, getString(R.string.notice),
                            event.serverNotification.message,
                            true,
                            getString(R.string.close),
                            null,
                            getString(R.string.view),
                            (dialog, which) -> confirmOpenStore(showStoreCallback, dialog, which));
                } else {
                    NetworkService.logNotifyViewed(String.valueOf(event.serverNotification.notifId))
							.subscribe(new SubscriberImpl());
                    showStoreCallback.onCallback(true);
                }
                break;
        }
    }

    /**
     * The dialog and button arguments are ignored. Each of these four helpers passes true to its
     * callback.
     */
    static void confirmPlayVideo(ActionListener playVideoCallback, DialogInterface dialog, int which) {
        playVideoCallback.onCallback(true);
    }

    static void confirmPlayChannel(ActionListener playChannelCallback, DialogInterface dialog, int which) {
        playChannelCallback.onCallback(true);
    }

    static void confirmOpenWebDialog(ActionListener showWebDialogCallback, DialogInterface dialog, int which) {
        showWebDialogCallback.onCallback(true);
    }

    static void confirmOpenStore(ActionListener showStoreCallback, DialogInterface dialog, int which) {
        showStoreCallback.onCallback(true);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPlayVideoEvent(final PlayVideoEvent event) {
        // Sticky event removed on receipt so it plays once.
        EventBus.getDefault().removeStickyEvent(event);
        Util.hideKeyboard(this);
        // Switch fragment based on current state
        PlayerView fragment = (PlayerView) getPlayerFragment();
        // With no player, the new player slides in from the bottom. A maximized player is swapped
        // in place.
        if (fragment == null) {
            showPlayerFragment(event.video, 0, false);
        } else if (fragment.isPlayerMaximized()) {
            showPlayerFragment(event.video, 0, true);
        } else if (fragment.isPlayerMinimized()) {
            fragment.maximizePlayer();
            Util.delayExecute(500)
                    .subscribe(new SubscriberImpl<Long>() {
                        @Override
                        public void onNext(Long aLong) {
                            showPlayerFragment(event.video, 0, true);
                        }
                    });
        } else {
            showPlayerFragment(event.video, 0, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayVideoAtPositionEvent(final PlayVideoAtPositionEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        Util.hideKeyboard(this);
        // Offline requests are re-posted as a PlayOfflineVideoEvent so that one handler chooses
        // how the offline player appears.
        if (event.isPlayOfflineVideo) {
            EventBus.getDefault().post(new PlayOfflineVideoEvent(event.video));
            return;
        }

        // Switch fragment based on current state
        PlayerView fragment = (PlayerView) getPlayerFragment();
        if (fragment == null) {
            showPlayerFragment(event.video, event.videoQuality, event.position, false);
        } else if (fragment.isPlayerMaximized()) {
            showPlayerFragment(event.video, event.videoQuality, event.position, true);
        } else if (fragment.isPlayerMinimized()) {
            fragment.maximizePlayer();
            Util.delayExecute(500)
                    .subscribe(new SubscriberImpl<Long>() {
                        @Override
                        public void onNext(Long aLong) {
                            showPlayerFragment(event.video, event.videoQuality, event.position, true);
                        }
                    });
        } else {
            showPlayerFragment(event.video, event.videoQuality, event.position, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayOfflineVideoEvent(final PlayOfflineVideoEvent event) {
        // Switch fragment based on current state
        Util.hideKeyboard(this);
        // The same state branching as the online handlers, always building a new offline player.
        PlayerView fragment = (PlayerView) getPlayerFragment();
        if (fragment == null) {
            showOfflinePlayerFragment(event.downloadedVideo, false);
        } else if (fragment.isPlayerMaximized()) {
            showOfflinePlayerFragment(event.downloadedVideo, true);
        } else if (fragment.isPlayerMinimized()) {
            fragment.maximizePlayer();
            Util.delayExecute(500)
                    .subscribe(new SubscriberImpl<Long>() {
                        @Override
                        public void onNext(Long aLong) {
                            showOfflinePlayerFragment(event.downloadedVideo, true);
                        }
                    });
        } else {
            showOfflinePlayerFragment(event.downloadedVideo, false);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPlayChannelEvent(PlayChannelEvent event) {
        // Sticky because URL-scheme and push redirects post it, possibly before this handler is
        // registered.
        EventBus.getDefault().removeStickyEvent(event);
        Util.hideKeyboard(this);
        // Switch fragment based on current state
        PlayerView fragment = (PlayerView) getPlayerFragment();
        if (fragment == null) {
            showPlayerFragment(event.channel, false);
        } else if (fragment.isPlayerMaximized()) {
            showPlayerFragment(event.channel, true);
        } else if (fragment.isPlayerMinimized()) {
            fragment.maximizePlayer();
            Util.delayExecute(500)
                    .subscribe(new SubscriberImpl<Long>() {
                        @Override
                        public void onNext(Long aLong) {
                            showPlayerFragment(event.channel, true);
                        }
                    });
        } else {
            showPlayerFragment(event.channel, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowChannelDetailEvent(ShowChannelDetailEvent event) {
        int delay = 0;
        PlayerView fragment = (PlayerView) getPlayerFragment();
        // Only a player that is not already minimized is minimized, and only then does the 500 ms
        // wait apply. Otherwise the overlay is pushed at once.
        if (fragment != null && !fragment.isPlayerMinimized()) {
            fragment.minimizePlayer();
            delay = 500;
        }

        Util.delayExecute(delay)
                .subscribe(new SubscriberImpl<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        // If a channel detail page exists for the same channel id and a channel
                        // detail page is on top of the stack, nothing happens. Otherwise the fixed
                        // tag moves or replaces the existing entry.
                        int index = overlayFragmentNames.indexOf(CHANNEL_DETAIL_TAG);
                        if (index != -1) {
                            ChannelDetailFragment channelDetailFragment = (ChannelDetailFragment) overlayFragments.get(index);
                            if (channelDetailFragment != null) {
                                Channel channel = channelDetailFragment.getPresenter().getChannel();
                                String channelId = channel.id;
                                if (event.channel.id.equals(channelId)) {
                                    if (overlayFragments.peek() instanceof ChannelDetailFragment) {
                                        return;
                                    }
                                }
                            }
                        }

                        pushOverlayFragment(ChannelDetailFragment.newInstance(event.channel),
                                Constants.TransitionType.SLIDE_IN_RIGHT_TO_LEFT, CHANNEL_DETAIL_TAG);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowArtistDetailEvent(ShowArtistDetailEvent event) {
        int delay = 0;
        PlayerView fragment = (PlayerView) getPlayerFragment();
        if (fragment != null && !fragment.isPlayerMinimized()) {
            fragment.minimizePlayer();
            delay = 500;
        }

        Util.delayExecute(delay)
                .subscribe(new SubscriberImpl<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        // The same rule as channel detail, comparing artist ids and requiring an
                        // artist detail page on top.
                        int index = overlayFragmentNames.indexOf(ARTIST_DETAIL_TAG);
                        if (index != -1) {
                            ArtistDetailFragment artistDetailFragment = (ArtistDetailFragment) overlayFragments.get(index);
                            if (artistDetailFragment != null) {
                                Artist artist = artistDetailFragment.getPresenter().getArtist();
                                String artistId = artist.id;
                                if (event.artist.id.equals(artistId)) {
                                    if (overlayFragments.peek() instanceof ArtistDetailFragment){
                                        return;
                                    }
                                }
                            }
                        }

                        pushOverlayFragment(ArtistDetailFragment.newInstance(event.artist),
                                Constants.TransitionType.SLIDE_IN_RIGHT_TO_LEFT, ARTIST_DETAIL_TAG);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowSettingsEvent(ShowSettingsEvent event) {
        int delay = 0;
        PlayerView fragment = (PlayerView) getPlayerFragment();
        // Settings also waits only when the player has to be minimized first.
        if (fragment != null && !fragment.isPlayerMinimized()) {
            fragment.minimizePlayer();
            delay = 500;
        }

        Util.delayExecute(delay)
                .subscribe(new SubscriberImpl<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        // The default timestamp name is used, so each Settings request adds a new
                        // overlay entry.
                        pushOverlayFragment(new SettingsFragment(), Constants.TransitionType.SLIDE_IN_RIGHT_TO_LEFT);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowRelatedAppsEvent(ShowRelatedAppsEvent event) {
        int delay = 0;
        PlayerView fragment = (PlayerView) getPlayerFragment();
        if (fragment != null && !fragment.isPlayerMinimized()) {
            fragment.minimizePlayer();
            delay = 500;
        }

        Util.delayExecute(delay)
                .subscribe(new SubscriberImpl<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        // Like Settings, each request pushes a new related-apps overlay under a
                        // unique name.
                        pushOverlayFragment(new RelatedAppsFragment(), Constants.TransitionType.SLIDE_IN_RIGHT_TO_LEFT);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowSearchPageEvent(ShowSearchPageEvent event) {
        int delay = 0;
        PlayerView fragment = (PlayerView) getPlayerFragment();
        // Unlike the detail pages, any existing player is minimized and the push waits 500 ms even
        // if the player was already minimized.
        if (fragment != null) {
            fragment.minimizePlayer();
            delay = 500;
        }

        Util.delayExecute(delay)
                .subscribe(new SubscriberImpl<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        pushOverlayFragment(new SearchFragment(), Constants.TransitionType.SLIDE_IN_RIGHT_TO_LEFT);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowPrimaryGenreEvent(ShowPrimaryGenreEvent event) {
        // Maps a primary genre id to its enum entry, builds a Genre with that id and localized
        // title, and re-posts it as a ShowGenreEvent.
        Constants.PrimaryGenre primaryGenre = Constants.PrimaryGenre.getPrimaryGenreFromId(event.primaryGenreId);
        Genre genre = new Genre();
        genre.id = primaryGenre.getGenreId();
        genre.name = getString(primaryGenre.getTitleResId());
        EventBus.getDefault().post(new ShowGenreEvent(genre));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowGenreEvent(ShowGenreEvent event) {
        int delay = 0;
        PlayerView fragment = (PlayerView) getPlayerFragment();
        if (fragment != null) {
            fragment.minimizePlayer();
            delay = 500;
        }

        Util.delayExecute(delay)
                .subscribe(new SubscriberImpl<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        String primaryGenreId;
                        String childGenreId;
                        // A genre without a parent is primary itself. Otherwise its parent is
                        // primary and it becomes the child selection. For example, genre id 7 with
                        // parent 3 opens primary 3 with child 7.
                        if (Util.isNullOrEmpty(event.genre.parentGenreId)) {
                            primaryGenreId = event.genre.id;
                            childGenreId = "";
                        } else {
                            primaryGenreId = event.genre.parentGenreId;
                            childGenreId = event.genre.id;
                        }

                        Constants.PrimaryGenre primaryGenre = Constants.PrimaryGenre.getPrimaryGenreFromId(primaryGenreId);
                        // The page always gets the primary genre, with its localized title, while
                        // the child id is passed separately.
                        Genre genre = new Genre();
                        genre.id = primaryGenre.getGenreId();
                        genre.name = getString(primaryGenre.getTitleResId());

                        // The fixed genre tag keeps only one genre page in the stack.
                        pushOverlayFragment(GenresFragment.newInstance(genre, childGenreId),
                                Constants.TransitionType.SLIDE_IN_RIGHT_TO_LEFT, GENRE_TAG);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppLogoClickEvent(AppLogoClickEvent event) {
        // Tapping the logo jumps to the HOME tab.
        selectTab(Constants.MainTab.HOME);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowDeleteDownloadedVideosEvent(ShowDeleteDownloadedVideosEvent event) {
        int delay = 0;
        PlayerView fragment = (PlayerView) getPlayerFragment();
        if (fragment != null) {
            fragment.minimizePlayer();
            delay = 500;
        }

        Util.delayExecute(delay)
                .subscribe(new SubscriberImpl<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        // Each of the following list screens waits for the player to minimize,
                        // then pushes its overlay under a unique default name.
                        pushOverlayFragment(new DeletableDownloadedVideosFragment(), Constants.TransitionType.SLIDE_IN_RIGHT_TO_LEFT);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowDownloadingVideosEvent(ShowDownloadingVideosEvent event) {
        int delay = 0;
        PlayerView fragment = (PlayerView) getPlayerFragment();
        if (fragment != null) {
            fragment.minimizePlayer();
            delay = 500;
        }

        Util.delayExecute(delay)
                .subscribe(new SubscriberImpl<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        pushOverlayFragment(new DownloadingVideosFragment(), Constants.TransitionType.SLIDE_IN_RIGHT_TO_LEFT);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowViewLaterVideosEvent(ShowViewLaterVideosEvent event) {
        int delay = 0;
        PlayerView fragment = (PlayerView) getPlayerFragment();
        if (fragment != null) {
            fragment.minimizePlayer();
            delay = 500;
        }

        Util.delayExecute(delay)
                .subscribe(new SubscriberImpl<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        pushOverlayFragment(new ViewLaterFragment(), Constants.TransitionType.SLIDE_IN_RIGHT_TO_LEFT);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowFollowedChannelsEvent(ShowFollowedChannelsEvent event) {
        int delay = 0;
        PlayerView fragment = (PlayerView) getPlayerFragment();
        if (fragment != null) {
            fragment.minimizePlayer();
            delay = 500;
        }

        Util.delayExecute(delay)
                .subscribe(new SubscriberImpl<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        pushOverlayFragment(new FollowedChannelsFragment(), Constants.TransitionType.SLIDE_IN_RIGHT_TO_LEFT);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowFeedbackEvent(ShowFeedbackEvent event) {
        int delay = 0;
        PlayerView fragment = (PlayerView) getPlayerFragment();
        if (fragment != null) {
            fragment.minimizePlayer();
            delay = 500;
        }

        Util.delayExecute(delay)
                .subscribe(new SubscriberImpl<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        pushOverlayFragment(new FeedbackFragment(), Constants.TransitionType.SLIDE_IN_RIGHT_TO_LEFT);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowHistoryVideosEvent(ShowHistoryVideosEvent event) {
        int delay = 0;
        PlayerView fragment = (PlayerView) getPlayerFragment();
        if (fragment != null) {
            fragment.minimizePlayer();
            delay = 500;
        }

        Util.delayExecute(delay)
                .subscribe(new SubscriberImpl<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        pushOverlayFragment(new HistoryVideosFragment(), Constants.TransitionType.SLIDE_IN_RIGHT_TO_LEFT);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowLocalNotificationsEvent(ShowLocalNotificationsEvent event) {
        int delay = 0;
        PlayerView fragment = (PlayerView) getPlayerFragment();
        if (fragment != null) {
            fragment.minimizePlayer();
            delay = 500;
        }

        Util.delayExecute(delay)
                .subscribe(new SubscriberImpl<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        pushOverlayFragment(new LocalNotificationsDetailFragment(), Constants.TransitionType.SLIDE_IN_RIGHT_TO_LEFT);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayShowcaseEvent(PlayShowcaseEvent event) {
        int delay = 0;
        PlayerView fragment = (PlayerView) getPlayerFragment();
        // Showcase URLs open in a browser, so the player is left as is for them.
        if (fragment != null && event.showcaseEnt.type != Constants.TeviMediaType.URL) {
            fragment.minimizePlayer();
            delay = 500;
        }

        Util.delayExecute(delay)
                .subscribe(new SubscriberImpl<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        // Each showcase type re-posts itemKey as a non-sticky play or detail
                        // event, except URL, which opens the key as a browser address.
                        switch (event.showcaseEnt.type) {
                            case VIDEO:
                                Video video = new Video();
                                video.setVideoId(event.showcaseEnt.itemKey);
                                EventBus.getDefault().post(new PlayVideoEvent(video));
                                break;
                            case CHANNEL:
                                Channel channel = new Channel();
                                channel.id = event.showcaseEnt.itemKey;
                                EventBus.getDefault().post(new PlayChannelEvent(channel));
                                break;
                            case ARTIST:
                                Artist artist = new Artist();
                                artist.id = event.showcaseEnt.itemKey;
								EventBus.getDefault().post(new ShowArtistDetailEvent(artist));
								break;
                            case URL:
                                String url = event.showcaseEnt.itemKey;
                                Util.openBrowser(MainActivity.this, url);
                                break;
                        }
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayLocalNotificationEvent(PlayLocalNotificationEvent event) {
        int delay = 0;
        PlayerView fragment = (PlayerView) getPlayerFragment();
        if (fragment != null) {
            fragment.minimizePlayer();
            delay = 500;
        }

        Util.delayExecute(delay)
                .subscribe(new SubscriberImpl<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        // Only VIDEO, CHANNEL and ARTIST notifications are acted on. Other types
                        // do nothing after the delay.
                        switch (event.localNotificationEnt.type) {
                            case VIDEO:
                                Video video = new Video();
                                video.setVideoId(event.localNotificationEnt.key);
                                EventBus.getDefault().post(new PlayVideoEvent(video));
                                break;
                            case CHANNEL:
                                Channel channel = new Channel();
                                channel.id = event.localNotificationEnt.key;
                                EventBus.getDefault().post(new PlayChannelEvent(channel));
                                break;
							case ARTIST:
								Artist artist = new Artist();
								artist.id = event.localNotificationEnt.key;
								EventBus.getDefault().post(new ShowArtistDetailEvent(artist));
								break;
                        }
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToggleNewsFeedIndicatorEvent(ToggleNewsFeedIndicatorEvent event) {
        // The icon swap happens on the main thread, as the threadMode requires.
        toggleNewsFeedIndicator(event.show);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToggleProfileIndicatorEvent(ToggleProfileIndicatorEvent event) {
        toggleProfileIndicator(event.show);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserNotLoginExceptionEvent(UserNotLoginExceptionEvent event) {
        // Shown when some request reports a missing or expired login.
        DialogUtil.showCrouton(this, R.string.not_login_or_expired, false);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onReceivedUrlSchemeEvent(ReceivedUrlSchemeEvent event) {
        // Removed first, then only VIDEO and CHANNEL types lead anywhere, each re-posted sticky to
        // the play handlers.
        EventBus.getDefault().removeStickyEvent(event);

        switch (event.type) {
            case VIDEO:
                Video video = new Video();
                // event.value may be null here, and it is passed to the video as it is.
                video.setVideoId(event.value);
                EventBus.getDefault().postSticky(new PlayVideoEvent(video));
                break;
            case CHANNEL:
                Channel channel = new Channel();
                channel.id = event.value;
                EventBus.getDefault().postSticky(new PlayChannelEvent(channel));
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRateAppEvent(RateAppEvent event) {
        // The app-wide flag records that the rating prompt has been shown.
        TeviApplication.showedRateApp = true;
        DialogUtil.showAppRatingDialog(this,
                this::onRateNowClicked,
                MainActivity::onRateRemindLaterClicked,
                MainActivity::onRateIgnoreClicked);
    }

    /**
     * Marks the app as rated and stores the time, which stops the 30-minute prompt in
     * onBackPressed, then opens the store page for this app's own package.
     */
    final void onRateNowClicked(DialogInterface dialog, int which) {
        RateAppEnt rateAppEnt = PrefUtil.getRateApp();
        rateAppEnt.rated = true;
        rateAppEnt.lastCheckTimestamp = System.currentTimeMillis();
        PrefUtil.setRateApp(rateAppEnt);

        Util.showDownloadApp(this, getPackageName());
    }

    /**
     * Remind-later only stamps the time and reject type. The rated flag stays false.
     */
    static void onRateRemindLaterClicked(DialogInterface dialog, int which) {
        RateAppEnt rateAppEnt = PrefUtil.getRateApp();
        rateAppEnt.lastCheckTimestamp = System.currentTimeMillis();
        rateAppEnt.rejectType = RateAppEnt.RateAppRejectType.REMIND_LATER;
        PrefUtil.setRateApp(rateAppEnt);
    }

    /**
     * Ignore records its own reject type and timestamp. The rated flag is left unchanged here too.
     */
    static void onRateIgnoreClicked(DialogInterface dialog, int which) {
        RateAppEnt rateAppEnt = PrefUtil.getRateApp();
        rateAppEnt.lastCheckTimestamp = System.currentTimeMillis();
        rateAppEnt.rejectType = RateAppEnt.RateAppRejectType.IGNORE;
        PrefUtil.setRateApp(rateAppEnt);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowHomeLauncherEvent(ShowHomeLauncherEvent event) {
        // Sends the user to the home screen without finishing this activity.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStoragePermissionPromptEvent(StoragePermissionPromptEvent event) {
        // Asks for storage permission. The answer comes back in onRequestPermissionsResult.
        DownloadUtil.requestStoragePermission(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only when storage permission is now granted, whatever requestCode this result was
        // for.
        if (DownloadUtil.isStoragePermissionGranted(this)) {
            DebugLog.d("Permission", "Permission: " + permissions[0] + " was " + grantResults[0]);
            // Restart application
            DebugLog.d("Permission", "Restarting application");
            // The same launch intent is wrapped in a PendingIntent. FLAG_CANCEL_CURRENT cancels
            // any earlier one with the same request code.
            PendingIntent pi = PendingIntent.getActivity(this, 0, getIntent(), PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            // An alarm relaunches the activity about 1000 ms from now, and System.exit then ends
            // the process, so the app restarts fresh with the permission in effect.
            am.set(AlarmManager.RTC, System.currentTimeMillis() + 1000L, pi);
            System.exit(0);
        }
    }
    // End EventBus events
}

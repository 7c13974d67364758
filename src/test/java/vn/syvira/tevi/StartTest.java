/*
 * Robolectric tests of the app's start, each driving the inherited phone from a fresh install:
 * splash to welcome pages to the five-tab main screen, push registration, home-page loading and
 * the first API token. ShellTest also uses openMain, which depends on the welcome-pages preference
 * and on closing every window above the activity. Network effects are checked through the request
 * log of Phone.server() and the tokens PrefUtil stores.
 */
package vn.syvira.tevi;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TabWidget;

import com.google.android.gms.iid.InstanceID;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import device.Phone;
import vn.syvira.tevi.activity.MainActivity;
import vn.syvira.tevi.activity.SplashActivity;
import vn.syvira.tevi.activity.WelcomeActivity;
import vn.syvira.tevi.fragment.DiscoverFragment;
import vn.syvira.tevi.fragment.DownloadedVideosFragment;
import vn.syvira.tevi.fragment.HomeFragment;
import vn.syvira.tevi.fragment.NewsFeedFragment;
import vn.syvira.tevi.fragment.ProfileFragment;
import vn.syvira.tevi.model.HomePageViewEnt;
import vn.syvira.tevi.service.NetworkService;
import vn.syvira.tevi.util.PrefUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start: splash, welcome pages, main screen and its tabs, push registration, first token. */
public class StartTest extends PhoneTest {

    /**
     * Launches with the welcome pages seen, and closes what the main screen opens with: the ads
     * popup (once per phone) and the what's-new notes.
     */
    static MainActivity openMain(Phone phone) {
        PrefUtil.setViewWelcomePage(true);
        phone.launch();
        phone.waitMs(2500);
        // Ads popups close by their negative button and other dialogs by button1; shows() searches
        // every window, so the loop ends only when the activity's window is alone.
        while (phone.windows().size() > 1) {
            phone.tap(phone.shows("dialog_popup_btnNegative") ? "dialog_popup_btnNegative" : "button1");
        }
        return (MainActivity) phone.current();
    }

    @Test
    public void firstLaunchGoesFromSplashThroughWelcomePagesToMainTabs() {
        // launch returns right after settling, while the splash screen is still up; the move to
        // the welcome pages comes within the 2500 ms wait.
        assertTrue(phone.launch() instanceof SplashActivity);
        phone.waitMs(2500);
        assertTrue(phone.current() instanceof WelcomeActivity);
        phone.swipe("welcome_viewPager", "left");
        phone.swipe("welcome_viewPager", "left");
        phone.tap("welcome_btnNext");
        TabWidget tabs = phone.current().findViewById(android.R.id.tabs);
        assertEquals(5, tabs.getTabCount());
    }

    @Test
    public void secondLaunchSkipsWelcomePages() {
        openMain(phone);
        phone.back();
        phone.back();
        assertNull(phone.current());
        phone.launch();
        phone.waitMs(2500);
        assertTrue(phone.current() instanceof MainActivity);
    }

    @Test
    public void splashRegistersForPush() throws IOException {
        phone.launch();
        // The token is asked of InstanceID with the app's own sender id; the app must then store
        // the same one and report it to the server.
        String token = InstanceID.getInstance(phone.app).getToken(phone.app.getString(R.string.gcm_defaultSenderId), "GCM", null);
        assertTrue(phone.until(() -> token.equals(PrefUtil.getGCMToken())));
        assertTrue(Phone.server().requests().contains("commons/key-notify"));
    }

    @Test
    public void homeShowsShowcaseAndSectionsAndPullToRefreshReloads() {
        MainActivity main = openMain(phone);
        RecyclerView list = main.findViewById(R.id.home_rvList);
        assertTrue(list.getAdapter().getItemCount() > 3);
        ViewPager showcase = main.findViewById(R.id.showcase);
        assertEquals(4, showcase.getAdapter().getCount());
        // This baseline count means the pull-down must add exactly one home/indexv2 request.
        int loads = Collections.frequency(Phone.server().requests(), "home/indexv2");
        phone.swipe("home_swipeRefreshLayout", "down");
        assertTrue(phone.until(() -> Collections.frequency(Phone.server().requests(), "home/indexv2") == loads + 1));
    }

    @Test
    public void eachTabShowsItsScreenAndTappingItAgainScrollsToTop() {
        MainActivity main = openMain(phone);
        Class<?>[] screens = {HomeFragment.class, DiscoverFragment.class, NewsFeedFragment.class,
                ProfileFragment.class, DownloadedVideosFragment.class};
        // Tabs are visited last to first so the loop ends on the home tab, which the scroll check
        // below needs; #i picks the i-th tab icon in reading order.
        for (int i = screens.length; i >= 1; i--) {
            phone.tap("layout_tab_item_ivIcon#" + i);
            if (phone.windows().size() > 1) {
                phone.tap("layout_tab_item_ivIcon#" + i); // a first-time hint over the screen took the tap
            }
            assertEquals(screens[i - 1], shownTab(main).getClass());
        }
        RecyclerView list = main.findViewById(R.id.home_rvList);
        phone.swipe("home_rvList", "up");
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // The swipe up must have scrolled the list away from its first row, or the later check
        // would pass with no scroll-back at all.
        assertTrue(layout.findFirstVisibleItemPosition() > 0);
        phone.tap("layout_tab_item_ivIcon#1");
        phone.waitMs(1000);
        // Tapping the already selected home tab scrolls its list back to the top; the 1000 ms wait
        // covers the scroll.
        assertEquals(0, layout.findFirstVisibleItemPosition());
    }

    @Test
    public void freshInstallGetsItsTokenThroughTheRetryHandler() {
        // A fresh install starts with an empty access token, so the first getHomePage call has to
        // fetch one before the page arrives.
        assertEquals("", PrefUtil.getNetworkApiToken().accessToken);
        List<HomePageViewEnt> pages = new ArrayList<>();
        NetworkService.getHomePage().subscribe(pages::add);
        assertTrue(phone.until(() -> !pages.isEmpty()));
        assertTrue(Phone.server().requests().contains("commons/token"));
        assertFalse(PrefUtil.getNetworkApiToken().accessToken.isEmpty());
    }

    private static Fragment shownTab(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }
}

/*
 * Robolectric tests of the shell around the app's tabs, each driving the inherited phone: taps,
 * back presses and waitMs move the app, while windows(), shows() and the request log of
 * Phone.server() observe the screen and the network. Tests start through StartTest.openMain, or
 * launch with the welcome pages marked seen and clear overlays with uncover. State shared across
 * tests (the server's advertised release, the Rx computation hook) is restored in finally blocks.
 */
package vn.syvira.tevi;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import device.Phone;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import vn.syvira.tevi.activity.MainActivity;
import vn.syvira.tevi.ui.player.MediaService;
import vn.syvira.tevi.util.PrefUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shell around the tabs: back, what's new, version check, ads popup, rate prompt, connectivity. */
public class ShellTest extends PhoneTest {

    @Test
    public void backClosesTheOverlayThenTwoPressesWithinTwoSecondsQuit() {
        StartTest.openMain(phone);
        phone.tap("home_btnSearch");
        assertTrue(phone.shows("search_etSearch"));
        // The first back only closes the search overlay; it must not count toward the two quitting
        // presses.
        phone.back();
        assertFalse(phone.shows("search_etSearch"));
        phone.back();
        TextView toast = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals(text(R.string.press_back_again_to_quit), toast.getText().toString());
        // Waiting 2500 ms lets the two-second window lapse, so the next press shows the hint
        // again; the one after it, 500 ms later, quits.
        phone.waitMs(2500);
        phone.back();
        assertTrue(phone.current() instanceof MainActivity);
        phone.back();
        assertNull(phone.current());
    }

    @Test
    public void whatsNewShowsOnceAfterEachUpdate() {
        PrefUtil.setViewWelcomePage(true);
        launchAndReadWhatsNew();
        assertEquals(1, PrefUtil.getLastAppBuildCode());
        phone.back();
        phone.back();
        phone.launch();
        phone.waitMs(2500);
        assertFalse(phone.shows(text(R.string.whatnew)));
        phone.back();
        phone.back();
        // Raising versionCode in Robolectric's package record makes the next launch look like one
        // after an update.
        shadowOf(phone.app.getPackageManager()).getInternalMutablePackageInfo(phone.app.getPackageName()).versionCode = 2;
        launchAndReadWhatsNew();
        assertEquals(2, PrefUtil.getLastAppBuildCode());
    }

    private void launchAndReadWhatsNew() {
        phone.launch();
        phone.waitMs(2500);
        uncover(text(R.string.whatnew));
        phone.tap("button1");
        while (phone.windows().size() > 1) {
            phone.tap("dialog_popup_btnNegative");
        }
    }

    @Test
    public void olderAppIsAskedToUpgradeAndUpgradeOpensTheStore() {
        // The finally block restores 1.0 because the static server is shared by later tests, which
        // would otherwise all meet the upgrade prompt.
        Phone.server().release("1.1");
        try {
            PrefUtil.setViewWelcomePage(true);
            phone.launch();
            phone.waitMs(2500);
            uncover(text(R.string.upgrade_app_prompt));
            phone.tap(text(R.string.upgrade_app));
        } finally {
            Phone.server().release("1.0");
        }
        assertEquals("market://details?id=" + phone.app.getPackageName(), lastOther());
    }

    /** Closes the ads popup and the what's-new notes while they lie over the window showing text. */
    private void uncover(String text) {
        View top;
        // Only the top window is checked; if the target never surfaces and nothing is left to
        // close, tap throws from find instead of looping forever.
        while (!has(top = phone.windows().get(phone.windows().size() - 1), text)) {
            phone.tap(has(top, "dialog_popup_btnNegative") ? "dialog_popup_btnNegative" : "button1");
        }
    }

    private static boolean has(View view, String textOrId) {
        // Matches a TextView's whole text or a view's resource entry name; getId() > 0 skips views
        // without an id, which have no entry name.
        if (view instanceof TextView && textOrId.contentEquals(((TextView) view).getText())
                || view.getId() > 0 && textOrId.equals(view.getResources().getResourceEntryName(view.getId()))) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (has(((ViewGroup) view).getChildAt(i), textOrId)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void adsPopupButtonPlaysTheChannelItNames() {
        // The lastIndexOf check counts only channel-detail requests at or past this index, so
        // requests from earlier tests cannot satisfy it.
        int earlier = Phone.server().requests().size();
        Phone.server().popup("3", "kqVxwhBJPQyHd");
        PrefUtil.setViewWelcomePage(true);
        phone.launch();
        phone.waitMs(2500);
        // The player service must exist before the popup's button starts playback, since
        // Robolectric does not create it on bind.
        phone.bindable(MediaService.class);
        uncover("dialog_popup_btnPositive");
        phone.tap("dialog_popup_btnPositive");
        phone.waitMs(1500);
        assertTrue(phone.until(() -> Phone.server().requests().lastIndexOf("channels/detail/kqVxwhBJPQyHd") >= earlier));
    }

    /** The watch counter ticks on Rx's computation timers: a test clock gives them the 30 minutes. */
    @Test
    public void rateAppPromptFollowsThirtyMinutesOfWatching() {
        TestScheduler clock = new TestScheduler();
        // Every Rx computation scheduler becomes the test clock, so the watch timers move only
        // when advanceTimeBy jumps them 30 minutes.
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        try {
            StartTest.openMain(phone);
            phone.bindable(MediaService.class);
            phone.tap("showcase_page_ivThumbnail");
            phone.waitMs(2000);
            clock.advanceTimeBy(30, TimeUnit.MINUTES);
            phone.back();
        } finally {
            // A null hook restores the default scheduler for later tests.
            RxJavaHooks.setOnComputationScheduler(null);
        }
        assertTrue(phone.shows(text(R.string.rate_app_tevi)));
        phone.tap(text(R.string.rate_now));
        assertEquals("market://details?id=" + phone.app.getPackageName(), lastOther());
    }

    @Test
    public void comingBackOnlineLoadsTheHomePage() {
        phone.wifi(false);
        MainActivity main = StartTest.openMain(phone);
        assertTrue(phone.shows(text(R.string.no_internet_connection_prompt)));
        // Counting after the offline launch proves that reconnecting causes exactly one more home
        // load.
        int loads = Collections.frequency(Phone.server().requests(), "home/indexv2");
        phone.wifi(true);
        RecyclerView list = main.findViewById(R.id.home_rvList);
        assertTrue(phone.until(() -> list.getAdapter().getItemCount() > 3));
        assertEquals(loads + 1, Collections.frequency(Phone.server().requests(), "home/indexv2"));
    }
}

/*
 * Drives the running app on a simulated phone to check the account, the settings and the app's
 * entry points from outside. Each test reaches its screen through the same helpers: openProfile,
 * then signIn or openSettings. Results are read from the preferences, the views on screen, and the
 * paths the test server received. requested counts only the paths asked for after the current test
 * began, because the server keeps its request log for the whole class. Several tests make
 * MediaService bindable before they start playback.
 */
package vn.syvira.tevi;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import device.Phone;
import vn.syvira.tevi.activity.MainActivity;
import vn.syvira.tevi.base.TeviApplication;
import vn.syvira.tevi.fragment.DownloadedVideosFragment;
import vn.syvira.tevi.presenter.FeedbackPresenter;
import vn.syvira.tevi.ui.player.MediaService;
import vn.syvira.tevi.util.PrefUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The account, settings and the app's callers from outside: push messages and links. */
public class AccountTest extends PhoneTest {
    /**
     * Sent as the video id, both in push messages and in the tevi link.
     */
    private static final String VIDEO = "FBV0QKxxLtqwF";
    /**
     * Sent as the channel id, both in a push message and in the web link.
     */
    private static final String CHANNEL = "kqVxwhBJPQyHd";
    /**
     * The text of the child-genres hint, which the test finds and taps by its exact wording.
     */
    private static final String CHILD_GENRES_HINT = "Vuốt sang trái hoặc phải để xem các thể loại con";
    /**
     * The text of the player hint, matched by its exact wording.
     */
    private static final String PLAYER_HINT = "Chạm vào đây để xem danh sách tập và chọn tập khác";
    /**
     * The text of the main-genre hint, which appears after the child-genres hint.
     */
    private static final String GENRES_HINT = "Chạm vào tên thể loại để chọn thể loại chính khác";

    /** The server's requests before this test (it serves the whole class). */
    private final int earlier = Phone.server().requests().size();

    /** A push message as the server sends it. */
    private static String push(int id, String type, String value, String message) {
        // push(7, "VIDEO", id, text) gives
        // {"NotifId":7,"Message":text,"Params":{"Key":"VIDEO","Value":id}}. The message is
        // inserted as it is.
        return "{\"NotifId\":" + id + ",\"Message\":\"" + message + "\",\"Params\":{\"Key\":\"" + type
                + "\",\"Value\":\"" + value + "\"}}";
    }

    /** Whether the app asks the server for path during this test. */
    private boolean requested(String path) {
        // A path counts only as an exact element of the list, so "users/feedback" is not matched
        // by "users/get-feedback".
        return phone.until(() -> {
            List<String> requests = Phone.server().requests();
            return requests.subList(earlier, requests.size()).contains(path);
        });
    }

    /** The profile tab, its first-visit hint tapped away. */
    private MainActivity openProfile() {
        MainActivity main = StartTest.openMain(phone);
        phone.tap("layout_tab_item_ivIcon#4");
        // More than one window means the hint is open over the tab. Tapping the username is done
        // only then, so the login dialog is not opened when there is no hint.
        if (phone.windows().size() > 1) {
            phone.tap("profile_tvUsername");
        }
        return main;
    }

    private void signIn() {
        phone.tap("profile_tvUsername");
        phone.tap("dialog_login_btnLoginFB");
        // The pause afterwards lets the screen show the signed-in state before the next tap.
        assertTrue(phone.until(PrefUtil::isUserLogin));
        phone.waitMs(500);
    }

    private void openSettings() {
        phone.tap("profile_btnSettings");
        phone.waitMs(500);
    }

    @Test
    public void signInThroughTheLoginDialogShowsTheFacebookAccount() {
        openProfile();
        phone.tap("profile_tvUsername");
        assertTrue(phone.shows("dialog_login_btnLoginFB"));
        phone.tap("dialog_login_btnLoginFB");
        assertTrue(requested("users/login-fb"));
        // The username view first shows the login label, so the check waits until the text differs
        // from it before comparing it with the stored user's display name.
        assertTrue(phone.until(() -> !text(R.string.login).contentEquals(((TextView) phone.find("profile_tvUsername")).getText())));
        assertEquals(PrefUtil.getCurrentLoginUser().displayName, ((TextView) phone.find("profile_tvUsername")).getText().toString());
    }

    @Test
    public void loginDialogClosedByBackOrAFailedLoginEndsTheLoginRequest() {
        MainActivity main = openProfile();
        List<String> ends = new ArrayList<>();
        // ends records the kind of each callback. A closed dialog must end the stream with
        // completion alone, with no user and no error.
        main.loginWithDialogIfNeed().subscribe(user -> ends.add("user"), e -> ends.add("error"), () -> ends.add("end"));
        assertTrue(phone.until(() -> phone.shows("dialog_login_btnLoginFB")));
        phone.back();
        assertTrue(phone.until(() -> ends.equals(Collections.singletonList("end"))));
        main.loginWithDialogIfNeed().subscribe(user -> ends.add("user"), e -> ends.add("error"), () -> ends.add("end"));
        assertTrue(phone.until(() -> phone.shows("dialog_login_btnLoginFB")));
        // With the server's API down, the login attempt fails, and the request must still only
        // complete, giving a second "end".
        Phone.server().apiDown(true);
        phone.tap("dialog_login_btnLoginFB");
        assertTrue(phone.until(() -> ends.equals(Arrays.asList("end", "end"))));
        Phone.server().apiDown(false);
        assertFalse(PrefUtil.isUserLogin());
    }

    @Test
    public void logOutFromSettingsForgetsTheAccount() {
        openProfile();
        signIn();
        openSettings();
        phone.tap("settings_btnLogout");
        assertTrue(requested("users/logout"));
        assertTrue(phone.until(() -> !PrefUtil.isUserLogin()));
        // The logout button is gone once the account is forgotten; after going back, the profile
        // shows the login label again.
        assertFalse(phone.shows("settings_btnLogout"));
        phone.back();
        assertEquals(text(R.string.login), ((TextView) phone.find("profile_tvUsername")).getText().toString());
    }

    @Test
    public void profileTabShowsNotificationsAndItsShortcutsOpenTheirScreens() {
        MainActivity main = openProfile();
        // The profile tab lists the server's notification text, and its download shortcut must
        // bring up the downloaded-videos tab.
        assertTrue(phone.shows("Chuyện tình Sài Gòn vừa có tập 8, xem ngay!"));
        phone.tap("profile_top_buttons_tvDownload");
        assertEquals(DownloadedVideosFragment.class, shownTab(main).getClass());
    }

    @Test
    public void settingsShowVersionAndHotlineAndTheirTogglesTakeEffect() {
        openProfile();
        openSettings();
        assertTrue(phone.shows("v1.0"));
        assertTrue(phone.shows("1800 0000"));
        // The defaults are: downloads over mobile data off, notifications on. Each toggle flips
        // one of them.
        assertFalse(PrefUtil.getAllowDownloadVia3G());
        assertTrue(PrefUtil.getAllowNotification());
        phone.tap("settings_item_switchToggle#1");
        phone.tap("settings_item_switchToggle#2");
        assertTrue(PrefUtil.getAllowDownloadVia3G());
        assertFalse(PrefUtil.getAllowNotification());
        // With notifications turned off, a push message must not appear anywhere on screen.
        phone.push(push(9, "VIDEO", VIDEO, "Không làm phiền"));
        assertFalse(phone.shows("Không làm phiền"));
    }

    /** Only the flag is checked: a request now would still go to the stand-in, never to the dev address. */
    @Test
    public void devServerSwitchSelectsTheDevServerAndBack() {
        openProfile();
        openSettings();
        // One tap turns dev mode on, and a second tap turns it off again.
        phone.tap("settings_switchNetworkToggle");
        assertTrue(TeviApplication.isNetworkDevMode);
        phone.tap("settings_switchNetworkToggle");
        assertFalse(TeviApplication.isNetworkDevMode);
    }

    @Test
    public void feedbackAsksForSignInThenSendsAndCountsDown() {
        openProfile();
        openSettings();
        // Without an account, asking for feedback opens the login dialog first. After signing in,
        // the screen loads through users/get-feedback.
        phone.tap(text(R.string.feedback));
        phone.tap("dialog_login_btnLoginFB");
        assertTrue(requested("users/get-feedback"));
        phone.waitMs(500);
        phone.type("feedback_etDescription", "Video bị giật");
        phone.tap("feedback_btnSendFeedback");
        assertTrue(requested("users/feedback"));
        assertTrue(phone.until(() -> phone.shows(text(R.string.send_feedback_success))));
        // After a send, the button shows a countdown in place of its label; the pattern accepts
        // whole numbers from 0 to 69.
        assertTrue(((TextView) phone.find("feedback_btnSendFeedback")).getText().toString().matches("[1-6]?[0-9]"));
        phone.back(); // the countdown, which ticks by the wall clock, ends with the screen
        // Waits 1.5 seconds after leaving the screen, so that at least one tick would have come
        // due, then checks that the presenter logged no error.
        long end = System.currentTimeMillis() + 1500;
        phone.until(() -> System.currentTimeMillis() > end);
        assertFalse(errorLoggedFrom(FeedbackPresenter.class));
    }

    @Test
    public void relatedAppOpensItsStorePage() {
        openProfile();
        openSettings();
        phone.tap(text(R.string.related_app));
        assertTrue(requested("commons/app"));
        phone.waitMs(500);
        // The second related app's download button must open the market: URI for that app's
        // package.
        phone.tap("related_app_btnDownload#1");
        assertEquals("market://details?id=vn.syvira.music", lastOther());
    }

    @Test
    public void rateFromSettingsOpensTheStorePage() {
        openProfile();
        openSettings();
        phone.tap(text(R.string.rate_app));
        // Rating opens the market: page of the app itself.
        assertEquals("market://details?id=" + phone.app.getPackageName(), lastOther());
    }

    @Test
    public void coachMarksOfAGenreShowOnceChildGenresFirst() {
        StartTest.openMain(phone);
        phone.tap("layout_tab_item_ivIcon#2");
        // On the first visit to the genre, its child-genres hint comes first; tapping it brings up
        // the main-genre hint.
        phone.tap(phone.app.getString(R.string.shortfilm) + "#1");
        phone.waitMs(1000);
        assertTrue(phone.shows(CHILD_GENRES_HINT));
        phone.tap(CHILD_GENRES_HINT);
        assertTrue(phone.shows(GENRES_HINT));
        phone.tap(GENRES_HINT);
        assertFalse(phone.shows(GENRES_HINT));
        phone.back();
        // On the second visit to the genre, the screen opens with no hint.
        phone.tap(phone.app.getString(R.string.shortfilm) + "#1");
        phone.waitMs(1000);
        assertTrue(phone.shows("genres_btnBack"));
        assertFalse(phone.shows(CHILD_GENRES_HINT));
    }

    @Test
    public void playerCoachMarkGoesWithThePlayer() {
        StartTest.openMain(phone);
        phone.bindable(MediaService.class);
        phone.tap("showcase_page_ivThumbnail");
        phone.waitMs(2000);
        // The player's hint appears over the player, and going back, which leaves the player, must
        // remove it too.
        assertTrue(phone.shows(PLAYER_HINT));
        phone.back();
        assertFalse(phone.shows(PLAYER_HINT));
    }

    @Test
    public void pushWhileVisibleAsksFirstThenPlays() {
        StartTest.openMain(phone);
        phone.bindable(MediaService.class);
        phone.push(push(7, "VIDEO", VIDEO, "Tập mới đã lên sóng"));
        assertTrue(phone.shows("Tập mới đã lên sóng"));
        // button1 is the platform's id for the positive button of an alert dialog; confirming it
        // must request the stream.
        phone.tap("button1");
        assertTrue(requested("videos/stream/" + VIDEO));
    }

    @Test
    public void pushWhileAwayNotifiesAndItsTapPlays() {
        StartTest.openMain(phone);
        // Two backs take the app off screen, so the push arrives as a system notification.
        phone.back();
        phone.back();
        phone.bindable(MediaService.class);
        phone.push(push(8, "CHANNEL", CHANNEL, "Kênh mới cho bạn"));
        phone.tapNotification("Kênh mới cho bạn");
        phone.waitMs(4000);
        // The 8 in the path is the push's NotifId. Tapping the notification reports it as viewed
        // and then opens the channel.
        assertTrue(requested("logs/notify-viewed/8"));
        assertTrue(requested("channels/detail/" + CHANNEL));
    }

    @Test
    public void teviLinkOpensTheAppAndPlaysTheVideo() {
        // Marking the welcome page as seen makes the link go straight to the main screen and
        // playback.
        PrefUtil.setViewWelcomePage(true);
        phone.bindable(MediaService.class);
        phone.open(Uri.parse("tevi://open/video/" + VIDEO));
        phone.waitMs(4000);
        assertTrue(phone.current() instanceof MainActivity);
        assertTrue(requested("videos/stream/" + VIDEO));
    }

    @Test
    public void webLinkWhileTheAppRunsPlaysTheChannel() {
        StartTest.openMain(phone);
        phone.bindable(MediaService.class);
        // The web address is built from the server's base URL by replacing "/v1/" with
        // "/channel/ai-la-trieu-phu-nhi.<CHANNEL>.html". The app must take the channel id from
        // that page name.
        phone.open(Uri.parse(Phone.server().baseUrl().replace("/v1/", "/channel/ai-la-trieu-phu-nhi." + CHANNEL + ".html")));
        phone.waitMs(1500);
        assertTrue(requested("channels/detail/" + CHANNEL));
    }

    private static Fragment shownTab(MainActivity main) {
        // Returns the first fragment that is visible, or null when no fragment is visible.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }
}

/*
 * Drives the online player end to end on a simulated phone. Each test opens a video from the home
 * list or a channel from the discover tab, then acts through taps, swipes and flicks on views
 * named by id or by shown text. Results are checked against the server's request log, counted only
 * from requestsBefore on, and against the player's MediaService, its views and the system
 * settings. Waits run in phone time through within and expect, which poll every half second for up
 * to 30 s. After each test, close ends the app and clears the bus.
 */
package vn.syvira.tevi;

import android.content.ClipboardManager;
import android.content.pm.ActivityInfo;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.github.pedrovgs.DraggableView;

import device.Phone;
import vn.syvira.tevi.activity.MainActivity;
import vn.syvira.tevi.ui.PIPVideoService;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.adapter.SuggestedVideosAdapter;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.presenter.OnlinePlayerVideoPresenter;
import vn.syvira.tevi.ui.player.MediaService;
import vn.syvira.tevi.util.PrefUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The online player: play a video or a channel, its playlist, controls, panel, PIP and actions. */
public class PlayerTest extends PhoneTest {
    /**
     * Read when JUnit builds the instance, before the test body runs. The server's log spans the
     * whole class, so requests() uses this offset to count only this test's calls.
     */
    private final int requestsBefore = Phone.server().requests().size();

    /** The app's process ends with each test, and with it what it left on the process-wide bus. */
    @After
    public void close() {
        phone.close();
        // Without this, sticky events would outlive the test, and EventBus would hand them to the
        // next test's subscribers as soon as they register.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Opens the main screen and taps the first hot video of the home page (a 26 s episode 1 of 3). */
    private void openHomeVideo() {
        PrefUtil.setCoachMarkViewed("8"); // the player's hint was seen on an earlier day
        StartTest.openMain(phone);
        phone.swipe("home_rvList", "up");
        phone.tap("Sống khỏe mỗi ngày - Tập 1");
        // Waiting for the stream request as well as the season label means callers start with the
        // player already loaded.
        assertTrue(within(() -> phone.shows("Phần 1") && requested("videos/stream/aqTDX5OH90p6F")));
    }

    /** Lets phone time pass (half a second a step, up to 30 s) until the condition holds; true if it did. */
    private boolean within(BooleanSupplier condition) {
        // 60 steps of 500 ms make the 30 s cap. The condition is checked once more after the loop,
        // so a last step that made it true still counts.
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
            phone.waitMs(500);
        }
        return condition.getAsBoolean();
    }

    /** Whether the app asked the server for that path during this test. */
    private boolean requested(String path) {
        return requests(path) > 0;
    }

    /** How often the app asked the server for that path during this test. */
    private int requests(String path) {
        List<String> all = Phone.server().requests();
        // Only the log after requestsBefore is searched. For example, with 40 requests logged
        // before this test and 45 now, entries 40 to 44 are counted.
        return Collections.frequency(all.subList(requestsBefore, all.size()), path);
    }

    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    @Test
    public void tapOnHomeVideoOpensPlayerThatPlaysTheStream() {
        openHomeVideo();
        assertTrue(phone.shows("Sống khỏe mỗi ngày - Tập 1"));
        assertTrue(requested("logs/played/aqTDX5OH90p6F"));
        // The home video's full length of 26 s.
        assertEquals("00:26", text("media_player_tvVideoDuration"));
        phone.waitMs(3000);
        SeekBar seekBar = (SeekBar) phone.current().findViewById(R.id.media_player_seekBar);
        // Three seconds of phone time must move the bar to at least 2 and the clock to at least
        // 00:02. Zero-padded mm:ss strings compare correctly as plain text.
        assertTrue(seekBar.getProgress() >= 2);
        assertTrue(text("media_player_tvVideoProgress").compareTo("00:02") >= 0);
    }

    /** Opens the discover tab and taps the hot keyword of a channel with two seasons of four episodes. */
    private void openKeywordChannel() {
        PrefUtil.setCoachMarkViewed("8");
        StartTest.openMain(phone);
        phone.tap("layout_tab_item_ivIcon#2");
        if (phone.windows().size() > 1) {
            phone.tap("layout_tab_item_ivIcon#2"); // a first-time hint over the screen took the tap
        }
        phone.tap("Chuyện tình Sài Gòn");
        expect(() -> requested("videos/stream/h63H8ecYapmMW") && phone.shows("1/4"));
    }

    /** Asserts that the condition comes to hold within 30 s of phone time; if not, tells what the screen shows. */
    private void expect(BooleanSupplier condition) {
        // The failure message carries the screen's text and the whole request log, including
        // requests from before this test, to show where the flow stopped.
        assertTrue(phone.screenText() + Phone.server().requests(), within(condition));
    }

    @Test
    public void tapOnHotKeywordChannelPlaysItsFirstVideo() {
        openKeywordChannel();
        assertTrue(requested("channels/detail/tuCF6u68Ggugz"));
        assertTrue(phone.shows("Chuyện tình Sài Gòn - Tập 1"));
        expect(() -> ((SeekBar) phone.current().findViewById(R.id.media_player_seekBar)).getProgress() >= 2);
    }

    @Test
    public void playlistPicksAnEpisodeReversesAutoPlaysTheNextAndPreviousAndSeasonPickPlaysItsFirst() {
        openKeywordChannel();
        phone.tap("player_groupSeasonTitle");
        phone.tap("Chuyện tình Sài Gòn - Tập 3");
        // Episode 3 must be streamed and its 3/4 position shown before the sort toggle is tapped.
        expect(() -> requested("videos/stream/mzbvR8KKjEeB4") && phone.shows("3/4"));
        phone.tap("video_in_season_ckbSort");
        RecyclerView playlist = phone.current().findViewById(R.id.player_playlist_rvList);
        // With the order reversed, the top row of the playlist holds the last episode.
        assertEquals("Chuyện tình Sài Gòn - Tập 4", ((TextView) playlist.getChildAt(0).findViewById(R.id.video_item_tvVideoTitle)).getText());
        // at its end (23 s) the next episode plays on its own
        expect(() -> requested("videos/stream/bgsjYLoFhBOJQ") && phone.shows("4/4"));
        // If the controls have hidden, a tap on the picture brings them back before the previous
        // button is tapped.
        if (!phone.shows("media_player_btnPre")) {
            phone.tap("player_mediaContainer");
        }
        phone.tap("media_player_btnPre");
        // Episode 3's stream is now asked for a second time, and a count of 2 tells this replay
        // apart from the first pick.
        expect(() -> requests("videos/stream/mzbvR8KKjEeB4") == 2 && phone.shows("3/4"));
        phone.tap("player_groupSeasonTitle");
        phone.swipe("player_detail_rvList", "up");
        phone.tap("Phần 2");
        // Picking the second season plays its first episode, number 5, the one after season 1's
        // four.
        expect(() -> requested("videos/stream/CPj7khOmk8Ubt") && phone.shows("Chuyện tình Sài Gòn - Tập 5"));
    }

    @Test
    public void closingTheAppBeforeTheSeasonAnswersLeavesItsAnswerUntaken() throws InterruptedException {
        PrefUtil.setCoachMarkViewed("8");
        StartTest.openMain(phone);
        phone.swipe("home_rvList", "up");
        phone.tap("Sống khỏe mỗi ngày - Tập 1");
        // The app's due tasks run one at a time until it asks for the season: its answer waits.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs up to 5000 rounds. Pending main-thread tasks run one by one. With none pending,
        // real time passes once the video details have been asked for, so a network answer can
        // arrive. Otherwise looper time moves on 10 ms to release delayed tasks. The loop stops
        // right after the season request goes out, before its answer is handled.
        for (int i = 0; i < 5000 && !requested("seasons/detail/4JDNaRmycbh3z"); i++) {
            if (!main.isIdle()) {
                main.runOneTask();
            } else if (requested("videos/detail/aqTDX5OH90p6F")) {
                Thread.sleep(5); // real time, while an answer is on its way
            } else {
                main.idleFor(Duration.ofMillis(10));
            }
        }
        assertTrue(requested("seasons/detail/4JDNaRmycbh3z"));
        // Closing now means the season answer arrives after the app is gone. The assertion then
        // checks that no logged throwable came from the presenter's classes.
        phone.close();
        assertFalse(errorLoggedFrom(OnlinePlayerVideoPresenter.class));
    }

    @Test
    public void suggestedVideosOpenPageAndFollowTheVideoPlaying() {
        openHomeVideo();
        phone.swipe("player_detail_rvList", "up");
        phone.swipe("player_detail_rvList", "up");
        phone.tap("Video đề xuất");
        expect(() -> "Sống khỏe mỗi ngày - Tập 2".equals(firstSuggested()));
        // Swipes up to four times, until the suggestion list's next page makes a second request
        // for the same path.
        for (int i = 0; i < 4 && requests("videos/suggest/aqTDX5OH90p6F") < 2; i++) {
            phone.swipe("suggested_videos_rvList", "up");
        }
        expect(() -> requests("videos/suggest/aqTDX5OH90p6F") == 2);
        if (!phone.shows("media_player_btnNext")) {
            phone.tap("player_mediaContainer");
        }
        phone.tap("media_player_btnNext");
        // the open list now shows what is suggested for the episode playing
        expect(() -> requested("videos/suggest/sz7Za7QuhBjKb") && "Sống khỏe mỗi ngày - Tập 1".equals(firstSuggested()));
        // Scrolls the list back up before a row is tapped by its title.
        for (int i = 0; i < 3; i++) {
            phone.swipe("suggested_videos_rvList", "down");
        }
        phone.tap("Sống khỏe mỗi ngày - Tập 3");
        expect(() -> requested("videos/stream/cnBJToSME7S6p"));
    }

    private String firstSuggested() {
        RecyclerView list = phone.current().findViewById(R.id.suggested_videos_rvList);
        // Returns null while the list is off screen or still empty, so expect keeps polling
        // instead of failing on a missing list.
        List<Video> videos = list == null ? null : ((SuggestedVideosAdapter) list.getAdapter()).getVideos();
        return videos == null || videos.isEmpty() ? null : videos.get(0).getTitle();
    }

    @Test
    public void qualityPickSwitchesTheStreamWhereItWas() {
        openHomeVideo();
        // Two seconds in, the position has to carry over: the later check wants at least 3000 ms
        // played on the 480p stream.
        phone.waitMs(2000);
        phone.tap("media_player_btnQuality");
        phone.tap("480p");
        MediaService media = phone.bindable(MediaService.class);
        assertTrue(media.getVideoPath().endsWith("/aqTDX5OH90p6F_480p.mp4"));
        assertEquals("480p", ((TextView) phone.current().findViewById(R.id.media_player_btnQuality)).getText().toString());
        expect(() -> media.isPlaying() && media.getCurrentPosition() >= 3000);
    }

    @Test
    public void shareSheetCopiesTheLinkAndSharesToFacebookAndPlaylistSheetCopiesTheLink() {
        openHomeVideo();
        ClipboardManager clipboard = (ClipboardManager) phone.app.getSystemService(Context.CLIPBOARD_SERVICE);
        phone.tap("video_info_btnShare");
        phone.tap("Sao chép liên kết");
        // The copied link holds the playing video's id.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("aqTDX5OH90p6F"));
        expect(() -> phone.shows("Đã sao chép liên kết"));
        tapSignedIn("video_info_btnViewLater"); // signs the phone's Facebook account in
        phone.tap("video_info_btnShare");
        phone.tap("Chia sẻ lên Facebook");
        expect(() -> phone.shows("Chia sẻ thành công"));
        phone.tap("player_groupSeasonTitle");
        // The playlist row's menu copies that row's own link, so the id differs from the playing
        // video's.
        phone.tap("video_item_btnMore#2");
        phone.tap("Sao chép liên kết");
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("sz7Za7QuhBjKb"));
    }

    /** Taps a button that needs an account; the sign-in dialog signs in the phone's Facebook account. */
    private void tapSignedIn(String button) {
        phone.tap(button);
        assertTrue(phone.until(() -> phone.shows("dialog_login_btnLoginFB")));
        phone.tap("dialog_login_btnLoginFB");
    }

    @Test
    public void watchLaterAddsAndRemovesTheVideo() {
        openHomeVideo();
        tapSignedIn("video_info_btnViewLater");
        expect(() -> requested("users/subscribe-video/aqTDX5OH90p6F") && phone.shows("Đã thêm vào danh sách xem sau"));
        // The dialog's Facebook button also led to a login request to the server.
        assertTrue(requested("users/login-fb"));
        phone.tap("video_info_btnViewLater");
        expect(() -> requested("users/unsubscribe-video/aqTDX5OH90p6F"));
    }

    @Test
    public void followFollowsAndUnfollowsTheChannel() {
        openHomeVideo();
        expect(() -> phone.shows("channel_info_btnFollow"));
        tapSignedIn("channel_info_btnFollow");
        expect(() -> requested("users/subscribe-channel/5KaHYxwGWsnUN") && phone.shows("Đã theo dõi kênh"));
        phone.tap("channel_info_btnFollow");
        expect(() -> requested("users/unsubscribe-channel/5KaHYxwGWsnUN"));
    }

    @Test
    public void ratingTheChannelSendsTheStarsPicked() {
        openHomeVideo();
        expect(() -> phone.shows("channel_info_groupRating"));
        phone.swipe("player_detail_rvList", "up");
        tapSignedIn("channel_info_groupRating");
        expect(() -> phone.shows("starbar"));
        phone.tap("starbar");
        phone.tap("dialog_rating_btnRate");
        expect(() -> requested("channels/rating/5KaHYxwGWsnUN") && phone.shows("Cảm ơn bạn đã đánh giá"));
    }

    @Test
    public void playerPanelMinimisesMaximisesAndClosesToTheSide() {
        openHomeVideo();
        DraggableView panel = phone.current().findViewById(R.id.player_draggableView);
        phone.flick("player_mediaContainer", "down");
        // Flicking the picture down and up moves the panel between its minimised and maximised
        // states, and each state is awaited before the next flick.
        expect(panel::isMinimized);
        phone.flick("player_mediaContainer", "up");
        expect(panel::isMaximized);
        phone.flick("player_mediaContainer", "down");
        expect(panel::isMinimized);
        phone.flick("player_mediaContainer", "left");
        // A sideways flick on the minimised panel closes it: the media container leaves the screen
        // and MediaService stops running.
        expect(() -> !phone.shows("player_mediaContainer") && !Util.isServiceRunning(phone.app, MediaService.class));
        // The closed player is no longer the window's listener for the system bars.
        Object listeners = ReflectionHelpers.getField(phone.current().getWindow().getDecorView(), "mListenerInfo");
        // The decor view's listener holder and its field are read by reflection, because the View
        // class offers no getter for them.
        assertNull(ReflectionHelpers.getField(listeners, "mOnSystemUiVisibilityChangeListener"));
    }

    @Test
    public void tabsTakeTheirTapsUnderTheMinimizedPlayer() {
        openHomeVideo();
        phone.flick("player_mediaContainer", "down");
        // 1.5 s lets the minimise settle before the tab under the panel is tapped.
        phone.waitMs(1500);
        phone.tap("layout_tab_item_ivIcon#5");
        assertTrue(phone.shows("Video đã tải"));
    }

    @Test
    public void flickStartingOnTheSeekBarLeavesThePanelInPlace() {
        openHomeVideo();
        DraggableView panel = phone.current().findViewById(R.id.player_draggableView);
        if (!phone.shows("media_player_seekBar")) {
            phone.tap("player_mediaContainer");
        }
        phone.flick("media_player_seekBar", "down");
        assertTrue(panel.isMaximized());
    }

    @Test
    public void pictureInPictureFloatsOverHomeFollowsTheLockAndReturnsToTheApp() {
        openHomeVideo();
        phone.tap("video_info_btnPIP");
        // Going to PIP leaves the app's activity, so no activity is current and the floating
        // window holds the close button.
        assertEquals(null, phone.current());
        assertTrue(phone.shows("pip_btnClose"));
        MediaService media = phone.bindable(MediaService.class);
        assertTrue(media.isPlaying());
        // Locking the phone pauses playback, and unlocking resumes it.
        phone.lock();
        assertFalse(media.isPlaying());
        phone.unlock();
        assertTrue(media.isPlaying());
        phone.tap("pip_btnClose");
        // Closing the floating window brings back the main activity. The PIP service stops, while
        // the same MediaService keeps playing in the in-app player.
        assertTrue(phone.current() instanceof MainActivity);
        expect(() -> !Util.isServiceRunning(phone.app, PIPVideoService.class) && !phone.shows("pip_btnClose"));
        assertTrue(media.isPlaying() && phone.shows("player_mediaContainer"));
    }

    private void showControls() {
        // Taps the picture only when the play button isn't shown, and leaves visible controls as
        // they are.
        if (!phone.shows("media_player_btnPlayPause")) {
            phone.tap("player_mediaContainer");
        }
    }

    @Test
    public void controlsPauseResumeSeekAndHideThemselves() {
        openHomeVideo();
        MediaService media = phone.bindable(MediaService.class);
        showControls();
        phone.tap("media_player_btnPlayPause");
        assertFalse(media.isPlaying());
        phone.tap("media_player_btnPlayPause");
        assertTrue(media.isPlaying());
        showControls();
        int before = media.getCurrentPosition();
        phone.tap("media_player_seekBar"); // the middle of a 26 s video
        // The middle of 26 s is 13000 ms. The bounds only ask for a jump of more than 5 s past the
        // old position and a result under 20 s.
        assertTrue(media.getCurrentPosition() > before + 5000 && media.getCurrentPosition() < 20000);
        expect(() -> !phone.shows("media_player_btnPlayPause"));
    }

    @Test
    public void fullscreenButtonTurnsToLandscapeAndBackTurnsToPortrait() {
        openHomeVideo();
        showControls();
        phone.tap("media_player_btnOrientation");
        // The button asks the activity for landscape. Back then asks for portrait again, leaving
        // the player on screen with its gesture areas gone.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, phone.current().getRequestedOrientation());
        assertTrue(phone.shows("media_player_groupGesture"));
        phone.back();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, phone.current().getRequestedOrientation());
        assertFalse(phone.shows("media_player_groupGesture"));
        assertTrue(phone.shows("player_mediaContainer"));
    }

    @Test
    public void fullscreenDragOnTheLeftSetsTheBrightnessAndOnTheRightTheVolume() {
        openHomeVideo();
        showControls();
        phone.tap("media_player_btnOrientation");
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, phone.current().getResources().getConfiguration().orientation);
        expect(() -> !phone.shows("media_player_btnPlayPause")); // the controls hide, the picture is free to drag
        phone.swipe("media_player_groupLeftGesture", "up");
        // A full drag up on the left area takes brightness to 255, the top of the setting's range.
        assertEquals(255, Settings.System.getInt(phone.app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        // The drag's last move is 72% of the 320 px high area, 230.4 px of the 276 px (the portrait
        // width less a button) the presenter takes for its height: 255 - 213 and 0 + 12.5.
        phone.swipe("media_player_groupLeftGesture", "down");
        assertEquals(42, Settings.System.getInt(phone.app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        phone.swipe("media_player_groupRightGesture", "up");
        AudioManager audio = (AudioManager) phone.app.getSystemService(Context.AUDIO_SERVICE);
        // The 12.5 worked out above is stored as the whole number 12.
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void streamBreakingOffOfflineShowsRetryThatPlaysAgain() {
        openHomeVideo();
        MediaService media = phone.bindable(MediaService.class);
        String stream = media.getVideoPath();
        phone.wifi(false);
        // Wifi goes off and the stream breaks at the same time, so the player meets both.
        phone.breakStream(stream, true); // the stream breaks off with the network
        expect(() -> phone.shows(phone.app.getString(R.string.no_internet_connection_prompt)));
        showControls();
        ImageButton playPause = (ImageButton) phone.find("media_player_btnPlayPause");
        // The play button's icon is identified by the resource it was made from, which must be the
        // retry image.
        assertEquals(R.drawable.ic_retry, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        phone.wifi(true);
        // The stream is restored before the tap, yet playback stays stopped until retry is
        // pressed.
        phone.breakStream(stream, false);
        assertFalse(media.isPlaying());
        phone.tap("media_player_btnPlayPause");
        // Retry plays again from the same stream path the player had before it broke.
        expect(() -> media.isPlaying() && stream.equals(media.getVideoPath()));
    }
}

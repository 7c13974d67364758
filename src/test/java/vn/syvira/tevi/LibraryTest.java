/*
 * Drives the library features on a simulated phone: downloads through DownloadUtil and the system
 * download manager, the offline player, watch history, watch later, followed channels and
 * notifications. Results are checked against files in the downloads folder, database rows and the
 * fake server's request log. Before each test the static download manager is cleared and the
 * downloads folder is emptied; after each test the fb.user.id property is cleared. Shared helpers
 * open a video from the home list, download it at 360p, open the profile tab, and build a list
 * longer than one page under a user of its own. The last test calls DownloadUtil directly to show
 * how its answers follow the manager's status.
 */
package vn.syvira.tevi;

import android.app.DownloadManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.orm.query.Condition;
import com.orm.query.Select;

import rx.Observable;

import device.Phone;
import vn.syvira.tevi.activity.MainActivity;
import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.model.HistoryVideo;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.model.VideoQuality;
import vn.syvira.tevi.service.NetworkService;
import vn.syvira.tevi.ui.player.MediaService;
import vn.syvira.tevi.util.DownloadUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The library: downloads, offline player, history, watch later, followed channels, notifications. */
public class LibraryTest extends PhoneTest {
    private static final String VIDEO = "Sống khỏe mỗi ngày - Tập 1";
    /**
     * The id of VIDEO, used for its stream requests and its database rows.
     */
    private static final String VIDEO_ID = "aqTDX5OH90p6F";
    private static final String CHANNEL = "Sống khỏe mỗi ngày";
    /**
     * The id of CHANNEL, the channel of VIDEO, as the unfollow request below shows.
     */
    private static final String CHANNEL_ID = "5KaHYxwGWsnUN";
    /**
     * The notification shows both in the profile tab and in the full list, so "#2" later picks the
     * copy in the list.
     */
    private static final String NOTIFICATION = "Chuyện tình Sài Gòn vừa có tập 8, xem ngay!";
    private static final String OTHER_VIDEO = "Giai điệu tình yêu - Tập 7";

    /**
     * Each test is a new install in a new app process: Robolectric keeps the app's static fields
     * and the downloads folder (Constants fixes its path once) from test to test, so the download
     * manager DownloadUtil made in an earlier test and that test's files are cleared.
     */
    @Before
    public void newInstall() throws ReflectiveOperationException {
        // The field is static, so it is set with a null target.
        Field manager = DownloadUtil.class.getDeclaredField("downloadManager");
        manager.setAccessible(true);
        manager.set(null, null);
        // listFiles returns null when the folder does not exist yet, which is treated as nothing
        // to delete.
        File[] files = downloads().listFiles();
        for (File file : files == null ? new File[0] : files) {
            file.delete();
        }
    }

    /** The server keeps each user's lists from test to test: a test that fills them signs in a user of its own. */
    @After
    public void defaultUser() {
        // Later tests go back to the default user.
        System.clearProperty("fb.user.id");
    }

    /** Opens a video of the home page's hot list in the player, past its first-time hint. */
    static void openVideo(Phone phone, String title) {
        StartTest.openMain(phone);
        // The swipe brings the hot list's rows into view.
        phone.swipe("home_rvList", "up");
        phone.tap(title);
        // Waits for the player to load the video before checking for its hint.
        phone.waitMs(3000);
        // While a hint window sits over the app, taps on the download button's place are spent
        // dismissing it; the loop ends once only the app's window remains.
        while (phone.windows().size() > 1) {
            phone.tap("video_info_btnDownload");
        }
    }

    /** Downloads the video open in the player at 360p, on wifi. */
    static void download(Phone phone) {
        // On wifi no mobile-data prompt comes up, unlike the 3G test below, so the tap on the
        // quality starts the download straight away.
        phone.tap("video_info_btnDownload");
        phone.tap("360p");
    }

    /** Downloads one video, then queues another with the phone offline, and opens the downloads tab. */
    private void downloadOneAndQueueAnother() {
        openVideo(phone, VIDEO);
        download(phone);
        // The first file must be complete before the phone goes offline, so exactly one video is
        // downloaded and one left waiting.
        assertTrue(phone.until(() -> downloads().list().length == 1));
        phone.back();
        phone.tap(OTHER_VIDEO);
        // Offline, the second download stays in the queue and feeds the downloading bar.
        phone.wifi(false);
        download(phone);
        phone.back();
        phone.tap("layout_tab_item_ivIcon#5");
    }

    private static File downloads() {
        // The folder path is the storage path with the folder name appended directly.
        return new File(Constants.EXTERNAL_STORAGE_PATH + Constants.DOWNLOADED_VIDEOS_FOLDER_NAME);
    }

    @Test
    public void downloadVideoFromPlayerOn3G() {
        // On mobile data, choosing a quality asks for confirmation before anything is queued.
        phone.mobileData();
        openVideo(phone, VIDEO);
        phone.tap("video_info_btnDownload");
        phone.tap("360p");
        assertTrue(phone.shows(phone.app.getString(R.string.download_via_3g_prompt)));
        phone.tap(phone.app.getString(R.string.download));
        assertTrue(phone.shows(phone.app.getString(R.string.added_to_download_queue)));
        // Passes once the single file is complete at exactly 3072 bytes.
        assertTrue(phone.until(() -> downloads().listFiles().length == 1 && downloads().listFiles()[0].length() == 3072));
    }

    @Test
    public void downloadsTabShowsDownloadedVideosTheDownloadingBarAndStorage() {
        downloadOneAndQueueAnother();
        // One queued download and one downloaded video.
        assertTrue(phone.shows(phone.app.getString(R.string.downloading_video_pattern, 1)));
        assertTrue(phone.shows(phone.app.getString(R.string.downloaded_video_pattern, 1)));
        assertTrue(phone.shows(VIDEO));
        TextView storage = (TextView) phone.find("storage_counter_tvCounter");
        // The leading space keeps a count such as "10 B" from matching; only a zero-byte total
        // fails.
        assertFalse(storage.getText().toString().contains(" 0 B"));
    }

    @Test
    public void downloadQueuePausesResumesAndDeletes() {
        openVideo(phone, VIDEO);
        // Offline, the download cannot progress, so its state changes only through the buttons
        // below.
        phone.wifi(false);
        download(phone);
        phone.back();
        phone.tap("layout_tab_item_ivIcon#5");
        phone.tap("downloading_video_bar_rootView");
        assertTrue(phone.until(() -> phone.shows(phone.app.getString(R.string.download_waiting))));
        phone.tap(phone.app.getString(R.string.pause_all));
        assertTrue(phone.shows(phone.app.getString(R.string.download_paused)));
        phone.tap(phone.app.getString(R.string.download_all));
        assertTrue(phone.shows(phone.app.getString(R.string.download_waiting)));
        phone.tap(phone.app.getString(R.string.pause_all));
        // With everything paused, tapping the row resumes just that video, which goes back to
        // waiting.
        phone.tap(VIDEO);
        assertTrue(phone.shows(phone.app.getString(R.string.download_waiting)));
        // Enters selection mode, where a tap on the row selects it for deletion.
        phone.tap("downloading_videos_tvRight");
        phone.tap(VIDEO);
        phone.tap(phone.app.getString(R.string.delete_pattern, 1));
        phone.tap(phone.app.getString(R.string.delete));
        // With the queue empty the downloading bar disappears, and no partial file is left behind.
        assertFalse(phone.shows("downloading_video_bar_rootView"));
        assertEquals(0, downloads().list().length);
    }

    @Test
    public void failedDownloadIsRetriedByATapOnItsRow() {
        openVideo(phone, VIDEO);
        // With media refused, the download ends in the failed state.
        Phone.server().refuseMedia(true);
        download(phone);
        phone.back();
        phone.tap("layout_tab_item_ivIcon#5");
        phone.tap("downloading_video_bar_rootView");
        assertTrue(phone.until(() -> phone.shows(phone.app.getString(R.string.download_failed))));
        Phone.server().refuseMedia(false);
        // The count is taken before the retry, so the retry must make exactly one new stream
        // request.
        int streams = Collections.frequency(Phone.server().requests(), "videos/stream/" + VIDEO_ID);
        phone.tap(VIDEO);
        assertTrue(phone.until(() -> downloads().list().length == 1 && downloads().listFiles()[0].length() == 3072));
        assertEquals(streams + 1, Collections.frequency(Phone.server().requests(), "videos/stream/" + VIDEO_ID));
    }

    @Test
    public void deleteDownloadedVideos() {
        openVideo(phone, VIDEO);
        download(phone);
        phone.back();
        phone.tap("layout_tab_item_ivIcon#5");
        assertTrue(phone.until(() -> phone.shows(phone.app.getString(R.string.downloaded_video_pattern, 1))));
        // Switches the downloaded list to its deletable rows.
        phone.tap("top_bar_btnRight");
        assertTrue(phone.until(() -> phone.shows("deletable_downloaded_video_rootView")));
        phone.tap("deletable_downloaded_video_rootView");
        phone.tap(phone.app.getString(R.string.delete_pattern, 1));
        phone.tap(phone.app.getString(R.string.delete));
        // The downloaded count drops to 0 and the file is gone from the folder.
        assertTrue(phone.shows(phone.app.getString(R.string.downloaded_video_pattern, 0)));
        assertEquals(0, downloads().list().length);
    }

    @Test
    public void offlinePlayerPlaysDownloadedVideoAndResumesWhereLeft() {
        openVideo(phone, VIDEO);
        download(phone);
        phone.back();
        phone.tap(OTHER_VIDEO);
        download(phone);
        phone.back();
        phone.tap("layout_tab_item_ivIcon#5");
        assertTrue(phone.until(() -> phone.shows(phone.app.getString(R.string.downloaded_video_pattern, 2))));
        phone.tap(VIDEO);
        // Lets playback run five seconds, so the position checked below is at least 5000 ms.
        phone.waitMs(5000);
        // The running MediaService, read for its path and position.
        MediaService player = phone.bindable(MediaService.class);
        assertTrue(player.getVideoPath().startsWith(downloads().getPath()) && player.getCurrentPosition() >= 5000);
        phone.back();
        // Switching to the other video stores VIDEO's position in its Video row, which is read
        // next.
        phone.tap(OTHER_VIDEO);
        int viewed = Select.from(Video.class).where(Condition.prop("video_id").eq(VIDEO_ID)).first().getLastViewedPosition();
        assertTrue(viewed >= 5000);
        phone.swipe("offline_player_rvList", "up");
        // Integer division: a stored position of 5200 gives 5200 / 10 / 26 = 20, shown as "20%".
        assertTrue(phone.until(() -> phone.shows(phone.app.getString(R.string.video_viewed_status_pattern, viewed / 10 / 26 + "%"))));
        phone.tap(VIDEO);
        MediaService resumed = phone.bindable(MediaService.class);
        // Reopening VIDEO starts from the stored position, not from zero.
        assertTrue(resumed.getVideoPath().contains(VIDEO_ID) && resumed.getCurrentPosition() >= 5000);
    }

    /** Opens the profile tab, past its first-time hint. */
    static void openProfile(Phone phone) {
        phone.tap("layout_tab_item_ivIcon#4");
        // A second window after the first tap is the tab's hint, which the second tap gets past.
        if (phone.windows().size() > 1) {
            phone.tap("layout_tab_item_ivIcon#4");
        }
    }

    @Test
    public void watchHistoryShowsPlayedVideosAndDeletesThem() {
        openVideo(phone, VIDEO);
        phone.back();
        openProfile(phone);
        assertTrue(phone.shows(VIDEO));
        phone.tap(phone.app.getString(R.string.history));
        // The profile's own row still counts as the first match, so the history list's row is the
        // second.
        assertTrue(phone.until(() -> phone.shows(VIDEO + "#2")));
        phone.tap("history_videos_tvRight");
        phone.tap(VIDEO);
        phone.tap(phone.app.getString(R.string.delete_pattern, 1));
        phone.tap(phone.app.getString(R.string.delete));
        assertTrue(phone.shows(phone.app.getString(R.string.history_videos_empty)));
        // Deleting also empties the HistoryVideo table, not just the screen.
        assertEquals(0, HistoryVideo.count(HistoryVideo.class));
    }

    @Test
    public void watchLaterListShowsVideosSavedAfterLoginAndRemovesThem() {
        openVideo(phone, VIDEO);
        phone.tap("video_info_btnViewLater");
        phone.tap("dialog_login_btnLoginFB");
        // Signing in from the prompt completes the add, which the confirmation message shows.
        assertTrue(phone.shows(phone.app.getString(R.string.added_to_view_later)));
        phone.back();
        openProfile(phone);
        phone.tap(phone.app.getString(R.string.view_later));
        assertTrue(phone.until(() -> phone.shows("video_item_btnMore")));
        assertTrue(phone.shows(VIDEO + "#2"));
        phone.tap("video_item_btnMore");
        phone.tap(phone.app.getString(R.string.unsubscribe_video));
        assertTrue(phone.until(() -> phone.shows(phone.app.getString(R.string.view_later_empty))));
        // Removal is sent to the server as an unsubscribe request for VIDEO.
        assertTrue(Phone.server().requests().contains("users/unsubscribe-video/" + VIDEO_ID));
    }

    @Test
    public void followedChannelsListShowsChannelsFollowedAfterLoginAndUnfollowsThem() {
        openVideo(phone, VIDEO);
        phone.tap("channel_info_btnFollow");
        phone.tap("dialog_login_btnLoginFB");
        // Signing in from the prompt completes the follow.
        assertTrue(phone.shows(phone.app.getString(R.string.followed)));
        phone.back();
        openProfile(phone);
        phone.tap(phone.app.getString(R.string.followed_channels));
        assertTrue(phone.until(() -> phone.shows("channel_item_btnMore")));
        assertTrue(phone.shows(CHANNEL));
        phone.tap("channel_item_btnMore");
        phone.tap(phone.app.getString(R.string.unsubscribe_channel));
        assertTrue(phone.until(() -> phone.shows(phone.app.getString(R.string.followed_channels_empty))));
        // Unfollowing is sent to the server as an unsubscribe request for the channel.
        assertTrue(Phone.server().requests().contains("users/unsubscribe-channel/" + CHANNEL_ID));
    }

    private int rows() {
        // The item count of the list with id "rvList", which the profile's list pages use.
        return ((RecyclerView) phone.find("rvList")).getAdapter().getItemCount();
    }

    /**
     * Signs in a user of its own through the player's button, and opens that user's list of the
     * profile tab, with more of the given items added to it on another phone.
     */
    private void openListWithMore(String user, String button, String list, java.util.function.Function<String, Observable<Boolean>> add, String... ids) {
        // Each paging test passes its own user, so its list holds only the items added here and
        // none left over from other tests.
        System.setProperty("fb.user.id", user);
        openVideo(phone, VIDEO);
        // The button both adds the open video or channel and asks to sign in, so the list ends
        // with that item plus the ids: 1 + 10 = 11.
        phone.tap(button);
        phone.tap("dialog_login_btnLoginFB");
        List<Boolean> added = new ArrayList<>();
        for (String id : ids) {
            // Adds go straight through NetworkService as the signed-in user; each result is
            // collected asynchronously.
            add.apply(id).subscribe(added::add);
        }
        assertTrue(phone.until(() -> added.size() == ids.length));
        phone.back();
        openProfile(phone);
        phone.tap(list);
        // The first page shows 10 of the list's items.
        assertTrue(phone.until(() -> rows() == 10));
    }

    @Test
    public void watchLaterListPagesAfterAFailedPage() {
        openListWithMore("100000000000002", "video_info_btnViewLater", phone.app.getString(R.string.view_later), NetworkService::subscribeVideo,
                "h63H8ecYapmMW", "gKrkD1nnTSsq9", "mzbvR8KKjEeB4", "bgsjYLoFhBOJQ", "CPj7khOmk8Ubt",
                "Ip1bicY3LedjS", "1fQLCQ4OpBrad", "FBV0QKxxLtqwF", "3VW9CxyqEygbH", "PrrJc3GzNzOPF");
        // 11 items: VIDEO saved from the player plus the ten ids.
        assertEquals(11, pageAfterAFailedPage("rvList", "users/list-video"));
    }

    @Test
    public void followedChannelsListPagesOnAfterAFailedRefreshAndAFailedPage() {
        // 11 channels: CHANNEL followed from the player plus the ten ids.
        openListWithMore("100000000000003", "channel_info_btnFollow", phone.app.getString(R.string.followed_channels), NetworkService::subscribeChannel,
                "tuCF6u68Ggugz", "bz1HOmgUHlb0C", "OcBslHYfuhTW0", "rymnOnsLsAF4C", "9flmdIpQYVtMx",
                "ZwjOxyca7IVh9", "UeBWeXdOOVAvy", "GGHykN1OsEcP5", "8pdLy86XU9Ybe", "pXael9wfmtGUT");
        Phone.server().apiDown(true);
        phone.swipe("rvList", "down"); // a pull to refresh, which fails
        // Lets the failed refresh finish before paging is tried.
        phone.waitMs(1000);
        assertEquals(11, pageAfterAFailedPage("rvList", "users/list-channel"));
    }

    @Test
    public void notificationsShowInProfileAndFullListAndOpenTheirVideo() {
        MainActivity main = StartTest.openMain(phone);
        // The profile tab is child 3 of the tab widget; its icon shows whether there are unread
        // notifications.
        ImageView profileTab = ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(3).findViewById(R.id.layout_tab_item_ivIcon);
        // Robolectric's shadow reports the resource the drawable was made from, which here is the
        // icon with the dot.
        assertEquals(R.drawable.selector_tab_profile_dot, shadowOf(profileTab.getDrawable()).getCreatedFromResId());
        openProfile(phone);
        assertTrue(phone.shows(NOTIFICATION));
        phone.tap(phone.app.getString(R.string.notice));
        assertTrue(phone.until(() -> phone.shows("Bảo Ngọc tham gia dự án phim mới.")));
        // After the full list is opened, the icon goes back to the one without the dot.
        assertEquals(R.drawable.selector_tab_profile, shadowOf(profileTab.getDrawable()).getCreatedFromResId());
        phone.tap(NOTIFICATION + "#2");
        // Tapping a notification plays its video, seen as a stream request for that video's id.
        assertTrue(phone.until(() -> Phone.server().requests().contains("videos/stream/FBV0QKxxLtqwF")));
    }

    private <T> T first(Observable<T> work) {
        // Collects every emission; only the first is returned, and later ones are ignored.
        List<T> results = new ArrayList<>();
        work.subscribe(results::add);
        // Fails when nothing arrives within phone.until's wait.
        assertTrue(phone.until(() -> !results.isEmpty()));
        return results.get(0);
    }

    /**
     * DownloadUtil's rule: the state a download request answers and the lists a video is in follow
     * the download manager's status of the video's download (and whether its file is still there).
     */
    @Test
    public void downloadStateFollowsTheManagersStatus() {
        Video video = new Video();
        video.setVideoId(VIDEO_ID);
        VideoQuality quality = new VideoQuality();
        quality.type = "360p";
        // The quality's link is the fake server's media entry for this video at 360p; when no
        // entry matches, the link stays unset.
        for (String media : Phone.server().mediaDurationsMs().keySet()) {
            if (media.endsWith("/" + VIDEO_ID + "_360p.mp4")) {
                quality.link = media;
            }
        }
        // Offline, the manager cannot start, so the first request answers QUEUED and a repeat
        // answers WAITING without queuing again.
        phone.wifi(false);
        assertEquals(Constants.DownloadState.QUEUED, first(DownloadUtil.downloadSingleVideo(video, quality, false)));
        assertEquals(Constants.DownloadState.WAITING, first(DownloadUtil.downloadSingleVideo(video, quality, false)));
        // The pending download is listed as downloading.
        assertEquals(1, first(DownloadUtil.getDownloadingVideos()).size());
        DownloadUtil.pauseDownloadVideo(DownloadUtil.getCachedVideo(VIDEO_ID, "360p"));
        // A paused download still answers WAITING to a new request.
        assertEquals(Constants.DownloadState.WAITING, first(DownloadUtil.downloadSingleVideo(video, quality, false)));
        // Paused downloads are left out of the downloading list but are still listed by
        // getDownloadVideos with the paused status.
        assertEquals(0, first(DownloadUtil.getDownloadingVideos()).size());
        assertEquals(DownloadManager.STATUS_PAUSED, first(DownloadUtil.getDownloadVideos()).get(0).getDownloadStatus());

        phone.wifi(true);
        // Back on wifi, resuming lets the download finish.
        DownloadUtil.resumeDownloadVideo(DownloadUtil.getCachedVideo(VIDEO_ID, "360p"));
        assertTrue(phone.until(() -> DownloadUtil.checkVideoDownloadedWithAnyQuality(VIDEO_ID)));
        // A request for a finished video answers COMPLETED.
        assertEquals(Constants.DownloadState.COMPLETED, first(DownloadUtil.downloadSingleVideo(video, quality, false)));
        Video downloaded = first(DownloadUtil.getDownloadedVideos()).get(0);
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, downloaded.getDownloadStatus());
        assertEquals(3072, downloaded.getVideoSize());
        // Once the download has succeeded, getDownloadVideos has nothing left in it.
        assertTrue(first(DownloadUtil.getDownloadVideos()).isEmpty());

        // A file gone from storage is downloaded again.
        assertTrue(DownloadUtil.getDownloadedVideoFile(video, "360p").delete());
        // With its file deleted, the video no longer counts as downloaded at any quality.
        assertFalse(DownloadUtil.checkVideoDownloadedWithAnyQuality(VIDEO_ID));
        assertEquals(Constants.DownloadState.QUEUED, first(DownloadUtil.downloadSingleVideo(video, quality, false)));
        assertTrue(phone.until(() -> DownloadUtil.checkVideoDownloadedWithAnyQuality(VIDEO_ID)));
    }
}

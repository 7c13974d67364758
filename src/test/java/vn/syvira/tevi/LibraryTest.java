package vn.syvira.tevi;

import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import device.Phone;
import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.ui.player.MediaService;
import vn.syvira.tevi.util.DownloadUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The library: downloads, offline player, history, watch later, followed channels, notifications. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private static final String VIDEO = "Sống khỏe mỗi ngày - Tập 1";
    private static final String OTHER_VIDEO = "Giai điệu tình yêu - Tập 7";
    private final Phone phone = new Phone();

    @BeforeClass
    public static void boot() throws IOException {
        Phone.boot();
    }

    @AfterClass
    public static void halt() {
        Phone.halt();
    }

    /**
     * Each test is a new install in a new app process: Robolectric keeps the app's static fields
     * and the downloads folder (Constants fixes its path once) from test to test, so the download
     * manager DownloadUtil made in an earlier test and that test's files are cleared.
     */
    @Before
    public void newInstall() throws ReflectiveOperationException {
        Field manager = DownloadUtil.class.getDeclaredField("downloadManager");
        manager.setAccessible(true);
        manager.set(null, null);
        File[] files = downloads().listFiles();
        for (File file : files == null ? new File[0] : files) {
            file.delete();
        }
    }

    /** Opens a video of the home page's hot list in the player, past its first-time hint. */
    static void openVideo(Phone phone, String title) {
        phone.bindable(MediaService.class);
        StartTest.openMain(phone);
        phone.swipe("home_rvList", "up");
        phone.tap(title);
        phone.waitMs(3000);
        while (phone.windows().size() > 1) {
            phone.tap("video_info_btnDownload");
        }
    }

    /** Downloads the video open in the player at 360p, on wifi. */
    static void download(Phone phone) {
        phone.tap("video_info_btnDownload");
        phone.tap("360p");
    }

    /** Downloads one video, then queues another with the phone offline, and opens the downloads tab. */
    private void downloadOneAndQueueAnother() {
        openVideo(phone, VIDEO);
        download(phone);
        assertTrue(phone.until(() -> downloads().list().length == 1));
        phone.back();
        phone.tap(OTHER_VIDEO);
        phone.network(-1);
        download(phone);
        phone.back();
        phone.tap("layout_tab_item_ivIcon#5");
    }

    private static File downloads() {
        return new File(Constants.EXTERNAL_STORAGE_PATH + Constants.DOWNLOADED_VIDEOS_FOLDER_NAME);
    }

    @Test
    public void downloadVideoFromPlayerOn3G() {
        phone.network(ConnectivityManager.TYPE_MOBILE);
        openVideo(phone, VIDEO);
        phone.tap("video_info_btnDownload");
        phone.tap("360p");
        assertTrue(phone.shows(phone.app.getString(R.string.download_via_3g_prompt)));
        phone.tap(phone.app.getString(R.string.download));
        assertTrue(phone.shows(phone.app.getString(R.string.added_to_download_queue)));
        assertTrue(phone.until(() -> downloads().listFiles().length == 1 && downloads().listFiles()[0].length() == 3072));
    }

    @Test
    public void downloadsTabShowsDownloadedVideosTheDownloadingBarAndStorage() {
        downloadOneAndQueueAnother();
        assertTrue(phone.shows(phone.app.getString(R.string.downloading_video_pattern, 1)));
        assertTrue(phone.shows(phone.app.getString(R.string.downloaded_video_pattern, 1)));
        assertTrue(phone.shows(VIDEO));
        TextView storage = (TextView) phone.find("storage_counter_tvCounter");
        assertFalse(storage.getText().toString().contains(" 0 B"));
    }

    @Test
    public void downloadQueuePausesResumesAndDeletes() {
        openVideo(phone, VIDEO);
        phone.network(-1);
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
        phone.tap(VIDEO);
        assertTrue(phone.shows(phone.app.getString(R.string.download_waiting)));
        phone.tap("downloading_videos_tvRight");
        phone.tap(VIDEO);
        phone.tap(phone.app.getString(R.string.delete_pattern, 1));
        phone.tap(phone.app.getString(R.string.delete));
        assertFalse(phone.shows("downloading_video_bar_rootView"));
        assertEquals(0, downloads().list().length);
    }

    @Test
    public void deleteDownloadedVideos() {
        openVideo(phone, VIDEO);
        download(phone);
        phone.back();
        phone.tap("layout_tab_item_ivIcon#5");
        assertTrue(phone.until(() -> phone.shows(phone.app.getString(R.string.downloaded_video_pattern, 1))));
        phone.tap("top_bar_btnRight");
        assertTrue(phone.until(() -> phone.shows("deletable_downloaded_video_rootView")));
        phone.tap("deletable_downloaded_video_rootView");
        phone.tap(phone.app.getString(R.string.delete_pattern, 1));
        phone.tap(phone.app.getString(R.string.delete));
        assertTrue(phone.shows(phone.app.getString(R.string.downloaded_video_pattern, 0)));
        assertEquals(0, downloads().list().length);
    }
}

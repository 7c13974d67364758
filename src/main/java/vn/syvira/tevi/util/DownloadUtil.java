/*
 * Manages offline video downloads by pairing each saved Video row with an entry in the download
 * manager through its batch id. Every read first takes one snapshot of all manager downloads,
 * keyed by id, and copies status, sizes and percent from it into the Video objects. startDownload
 * first checks which state a video already has, then enqueues the download and saves the record
 * last. startDownload and delete both hold RECORDS_LOCK, so a check and the add or removal that
 * follows it happen as one step. Pause and resume call the manager directly on the caller's
 * thread.
 */
package vn.syvira.tevi.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.novoda.downloadmanager.Download;
import com.novoda.downloadmanager.lib.DownloadManager;
import com.orm.util.ContextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.model.VideoQuality;

import static android.app.DownloadManager.STATUS_FAILED;
import static android.app.DownloadManager.STATUS_PAUSED;
import static android.app.DownloadManager.STATUS_PENDING;
import static android.app.DownloadManager.STATUS_RUNNING;
import static android.app.DownloadManager.STATUS_SUCCESSFUL;

/**
 * Offline videos. Each download is one Video row (videoId + downloadedQuality + downloadBatchId,
 * the batch id being the download manager's id), and a video is kept in one quality at a time.
 * Videos handed out carry the manager's status (android.app.DownloadManager STATUS_* codes),
 * progress and sizes. Observables do their work on the io scheduler and deliver on the main thread.
 */
public class DownloadUtil {
    /** Below this much free space no new download is started. */
    private static final long MIN_FREE_SPACE = 10 * 1024 * 1024;

    /** Held while Video records and their downloads are being added or removed. */
    private static final Object RECORDS_LOCK = new Object();

    /**
     * Shared by every method through getDownloadManager; never read directly elsewhere.
     */
    private static DownloadManager downloadManager;

    /** Created on first use from the application context (ContextUtil, set by TeviApplication). */
    public static synchronized DownloadManager getDownloadManager() {
        // The class-level lock on this method keeps two first callers from creating two managers.
        if (downloadManager == null) {
            downloadManager = new DownloadManager(ContextUtil.getContext());
        }
        return downloadManager;
    }

    public static boolean isStoragePermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestStoragePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                Constants.STORAGE_PERMISSION_REQUEST_CODE);
    }

    public static File getDownloadedVideoFile(Video video, String quality) {
        // The file name is the video id, the separator, the quality type and the extension.
        // startDownload and isDownloaded both build the path this way, so a file saved by one is
        // the file checked by the other.
        return new File(getDownloadFolder(), video.getVideoId() + Constants.VIDEO_NAME_QUALITY_SEPARATOR
                + quality + Constants.DOWNLOAD_VIDEO_EXTENSION);
    }

    /** True when a download of the video has completed and its file is there. */
    public static boolean checkVideoDownloadedWithAnyQuality(String videoId) {
        Map<Long, Download> downloads = getDownloadsById();
        // Every record of the video is checked, whatever its quality, so a completed download in
        // another quality also answers true.
        for (Video video : Video.find(Video.class, "video_id = ?", videoId)) {
            fillDownloadInfo(video, downloads);
            if (isDownloaded(video)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Queues the video at the given quality. A video already kept answers from its state instead:
     * COMPLETED, RUNNING, or WAITING (pending or paused); a failed or vanished one is replaced.
     */
    public static Observable<Constants.DownloadState> downloadSingleVideo(Video video, VideoQuality quality, boolean allow3G) {
        return inBackground(() -> startDownload(video, quality, allow3G));
    }

    private static Constants.DownloadState startDownload(Video video, VideoQuality quality, boolean allow3G) {
        // The whole check-then-enqueue sequence holds the lock, so two calls for the same video
        // cannot both find no record and both enqueue. delete takes the same lock again, which
        // Java monitors allow.
        synchronized (RECORDS_LOCK) {
            File folder = getDownloadFolder();
            // mkdirs creates a missing folder; a folder that exists but is not writable also
            // counts as storage not available.
            if (!(folder.isDirectory() || folder.mkdirs()) || !folder.canWrite()) {
                return Constants.DownloadState.STORAGE_NOT_AVAILABLE;
            }
            Map<Long, Download> downloads = getDownloadsById();
            // The first record that is completed or still active decides the answer. Any other
            // record, failed, vanished, or successful but with its file gone, is deleted, and the
            // loop moves on to the next one.
            for (Video cachedVideo : Video.find(Video.class, "video_id = ?", video.getVideoId())) {
                fillDownloadInfo(cachedVideo, downloads);
                if (isDownloaded(cachedVideo)) {
                    return Constants.DownloadState.COMPLETED;
                }
                switch (cachedVideo.getDownloadStatus()) {
                    case STATUS_RUNNING:
                        return Constants.DownloadState.RUNNING;
                    case STATUS_PENDING:
                    case STATUS_PAUSED:
                        return Constants.DownloadState.WAITING;
                    default:
                        delete(cachedVideo);
                }
            }
            // Checked only after the cleanup above, so removing failed downloads and their files
            // can free enough space for this one. The limit is 10 × 1024 × 1024 = 10,485,760
            // bytes.
            if (folder.getUsableSpace() < MIN_FREE_SPACE) {
                return Constants.DownloadState.INSUFFICIENT_SPACE;
            }
            File file = getDownloadedVideoFile(video, quality.type);
            // A leftover file would otherwise be taken for a partial download and continued.
            file.delete();
            // The record is saved only after enqueue returns, because its batch id is the only
            // link between the row and the download.
            long batchId = getDownloadManager().enqueue(Uri.parse(quality.link), file, allow3G);
            Video cachedVideo = Video.fromVideo(video);
            cachedVideo.setDownloadedQuality(quality.type);
            cachedVideo.setDownloadBatchId(batchId);
            // The enqueue time sets the record's place in the queue, so lists ordered by
            // download_sort_order show the oldest request first.
            cachedVideo.setDownloadSortOrder(System.currentTimeMillis());
            cachedVideo.save();
            return Constants.DownloadState.QUEUED;
        }
    }

    /** Completed downloads, the latest first. */
    public static Observable<List<Video>> getDownloadedVideos() {
        // Only the manager's status is tested here; whether the file still exists is not checked.
        return loadVideos("download_sort_order DESC", status -> status == STATUS_SUCCESSFUL);
    }

    /** Downloads not completed yet (pending, running, paused or failed), in queue order. */
    public static Observable<List<Video>> getDownloadVideos() {
        // Records with no download left in the manager are marked failed by fillDownloadInfo, so
        // they appear here as well.
        return loadVideos("download_sort_order", status -> status != STATUS_SUCCESSFUL);
    }

    /** Downloads under way: running, or pending their turn. */
    public static Observable<List<Video>> getDownloadingVideos() {
        return loadVideos("download_sort_order", status -> status == STATUS_RUNNING || status == STATUS_PENDING);
    }

    /** The running download, or null. */
    public static Observable<Video> getDownloadingVideo() {
        return inBackground(() -> {
            // Records are listed in queue order, so if more than one download is running, the
            // oldest one is returned.
            for (Video video : loadVideos("download_sort_order")) {
                if (video.getDownloadStatus() == STATUS_RUNNING) {
                    return video;
                }
            }
            return null;
        });
    }

    public static Observable<Boolean> deleteDownloadedVideo(Video video) {
        return inBackground(() -> {
            // Any exception thrown by delete reaches the subscriber's onError. Otherwise the
            // result is always true.
            delete(video);
            return true;
        });
    }

    public static Observable<Boolean> deleteDownloadedVideos(List<Video> videos) {
        return inBackground(() -> {
            // Each video takes and releases the lock on its own, so a startDownload call can run
            // between two deletions.
            for (Video video : videos) {
                delete(video);
            }
            return true;
        });
    }

    public static void pauseDownloadVideo(Video video) {
        // Runs right away on the caller's thread; the status shown changes only at the next read
        // that fills in download info.
        getDownloadManager().pause(video.getDownloadBatchId());
    }

    public static void resumeDownloadVideo(Video video) {
        getDownloadManager().resume(video.getDownloadBatchId());
    }

    /** The latest record of the video at that quality, or null. */
    public static Video getCachedVideo(String videoId, String quality) {
        // The ORDER BY is "id DESC" and the LIMIT is "1", so only the newest row for that id and
        // quality is returned.
        List<Video> videos = Video.find(Video.class, "video_id = ? AND downloaded_quality = ?",
                new String[]{videoId, quality}, null, "id DESC", "1");
        if (videos.isEmpty()) {
            return null;
        }
        Video video = videos.get(0);
        fillDownloadInfo(video, getDownloadsById());
        return video;
    }

    private static File getDownloadFolder() {
        return new File(Constants.EXTERNAL_STORAGE_PATH + Constants.DOWNLOADED_VIDEOS_FOLDER_NAME);
    }

    /**
     * fromCallable runs the work once for each subscription, so nothing happens until something
     * subscribes.
     */
    private static <T> Observable<T> inBackground(Callable<T> work) {
        return Observable.fromCallable(work)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static Map<Long, Download> getDownloadsById() {
        Map<Long, Download> downloads = new HashMap<>();
        // One query to the manager for the whole read, so each video then needs only a map lookup
        // rather than its own query.
        for (Download download : getDownloadManager().getDownloads()) {
            downloads.put(download.getId(), download);
        }
        return downloads;
    }

    /** The videos whose download status passes the filter. */
    private static Observable<List<Video>> loadVideos(String orderBy, Func1<Integer, Boolean> statusFilter) {
        return inBackground(() -> {
            List<Video> videos = new ArrayList<>();
            // Calls the list-returning overload; this lambda runs on the io thread.
            for (Video video : loadVideos(orderBy)) {
                if (statusFilter.call(video.getDownloadStatus())) {
                    videos.add(video);
                }
            }
            return videos;
        });
    }

    private static List<Video> loadVideos(String orderBy) {
        Map<Long, Download> downloads = getDownloadsById();
        List<Video> videos = Video.listAll(Video.class, orderBy);
        for (Video video : videos) {
            fillDownloadInfo(video, downloads);
        }
        return videos;
    }

    /** A record whose download the manager no longer has counts as failed, so it can be retried or deleted. */
    private static void fillDownloadInfo(Video video, Map<Long, Download> downloads) {
        Download download = downloads.get(video.getDownloadBatchId());
        long current = download != null ? download.getCurrentBytes() : 0;
        // A negative total, meaning the size is not known yet, becomes 0, and the percent then
        // stays 0 instead of dividing by zero.
        long total = download != null ? Math.max(download.getTotalBytes(), 0) : 0;
        video.setDownloadStatus(download != null ? download.getStatus() : STATUS_FAILED);
        video.setDownloadedSize((int) current);
        video.setVideoSize((int) total);
        // For example, 5,242,880 of 10,485,760 bytes gives 50.0.
        video.setDownloadingPercent(total > 0 ? current * 100f / total : 0);
    }

    private static boolean isDownloaded(Video video) {
        // Both the manager's status and the file are required, so a file deleted outside the app
        // makes the video count as not downloaded.
        return video.getDownloadStatus() == STATUS_SUCCESSFUL
                && getDownloadedVideoFile(video, video.getDownloadedQuality()).exists();
    }

    /** Removes the download (and its file) and the video's record of it. */
    private static void delete(Video video) {
        synchronized (RECORDS_LOCK) {
            // The manager entry is removed by batch id. Only rows with both this video id and this
            // batch id are deleted, so other records of the same video stay.
            getDownloadManager().remove(video.getDownloadBatchId());
            Video.deleteAll(Video.class, "video_id = ? AND download_batch_id = ?",
                    video.getVideoId(), String.valueOf(video.getDownloadBatchId()));
        }
    }
}

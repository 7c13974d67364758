/*
 * Plays videos already stored on the device. It looks up the chosen video's database record by id,
 * resolves its local file for the downloaded quality, and hands the file path and any saved resume
 * point to the view. The list of downloaded videos is fetched on a new thread and delivered on the
 * main thread, either on resume or whenever onDownloadedVideosUpdate pushes a value into a subject
 * that refetches. Moving through the list goes over EventBus: clicks and completion events post a
 * PlayVideoInListEvent carrying a list index, and its handler saves the outgoing video's position
 * before switching the inherited video field and playing the new one.
 */
package vn.syvira.tevi.presenter;

import android.support.v4.app.Fragment;

import com.orm.query.Condition;
import com.orm.query.Select;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import vn.syvira.tevi.base.SubscriberImpl;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.model.eventbus.DisplayPlayerVideoInfoEvent;
import vn.syvira.tevi.model.eventbus.PlayVideoInListEvent;
import vn.syvira.tevi.model.eventbus.VideoPlayCompletedEvent;
import vn.syvira.tevi.util.DownloadUtil;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.OfflinePlayerView;

public class OfflinePlayerPresenter extends BasePlayerPresenter<OfflinePlayerView> {
    /**
     * Latest list delivered by DownloadUtil; it stays null until the first fetch delivers, yet the
     * click, completion and play-in-list handlers index it directly.
     */
    private List<Video> downloadedVideos;
    /**
     * Id most recently passed to playVideo, compared in onDownloadedVideoClicked so that tapping
     * the video already playing does nothing; it starts as an empty string.
     */
    private String currentPlayingVideoId = "";
    /**
     * Each value pushed here starts a fresh fetch of downloaded videos; the boolean itself is
     * never read.
     */
    private PublishSubject<Boolean> downloadedSubject = PublishSubject.create();

    public OfflinePlayerPresenter() {
        super();
        downloadedSubject = PublishSubject.create();
        // flatMap turns every trigger into a new query that runs on a new thread, with results
        // delivered on the main thread where the view is touched; the view is checked again in
        // onNext because it may detach while the query runs.
        downloadedSubject.flatMap(trigger -> DownloadUtil.getDownloadedVideos())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberImpl<List<Video>>() {
                    @Override
                    public void onNext(List<Video> videos) {
                        downloadedVideos = videos;
                        if (isViewAttached()) {
                            getView().updateDownloadedVideos(videos);
                        }
                    }
                });
    }

    public List<Video> getDownloadedVideos() {
        return downloadedVideos;
    }

    public void setDownloadedVideos(List<Video> downloadedVideos) {
        this.downloadedVideos = downloadedVideos;
    }

    @Override
    public void onNewViewStateInstance() {
        super.onNewViewStateInstance();
        if (isViewAttached()) {
            Util.notifyGA(((Fragment) getView()).getContext(), "Android.OfflinePlayer");
            // Uses the inherited video field, whose id is read here without a null check, so it
            // must already be set when a new view state is created.
            getView().displayVideoInfo(video);
            playVideo(video.getVideoId());
        }
    }

    @Override
    public void detachView(boolean retainInstance) {
        if (isViewAttached()) {
            // Runs before super.detachView because reading the playback position needs getView().
            saveCurrentVideoViewedPosition();
        }
        super.detachView(retainInstance);
    }

    public void onResume() {
        if (isViewAttached()) {
            // A one-off fetch with the same threading as the subject pipeline, so the list is
            // reloaded every time the host resumes.
            DownloadUtil.getDownloadedVideos()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SubscriberImpl<List<Video>>() {
                        @Override
                        public void onNext(List<Video> videos) {
                            downloadedVideos = videos;
                            if (isViewAttached()) {
                                getView().updateDownloadedVideos(videos);
                            }
                        }
                    });
        }
    }

    @Override
    public void playVideo(String videoId) {
        if (isViewAttached()) {
            // Recorded before the lookup, so it names the requested video even when playback then
            // fails.
            currentPlayingVideoId = videoId;
            // Takes the first record whose video_id column matches, or null when none does.
            Video cachedVideo = Select.from(Video.class).where(Condition.prop("video_id").eq(videoId)).first();
            if (cachedVideo != null) {
                File file = DownloadUtil.getDownloadedVideoFile(cachedVideo, cachedVideo.getDownloadedQuality());
                // A missing record and a missing file both fall through to the "Video not found"
                // error below.
                if (file.exists()) {
                    getView().hideLoadingVideo();
                    getView().playVideo(file.getPath());
                    int lastViewedPosition = cachedVideo.getLastViewedPosition();
                    // Duration is multiplied by 1000, so it is in seconds while the saved position
                    // is in milliseconds; for a 120-second video the limit is 120000, so a saved
                    // 119500 resumes there, while 0 or 120000 starts from the beginning.
                    if (lastViewedPosition > 0 && lastViewedPosition < cachedVideo.getDuration() * 1000) {
                        getView().setStartPosition(cachedVideo.getLastViewedPosition());
                    }
                    getView().changeButtonPlayPauseIcon(true);
                    getView().displayCurrentPlayingVideo(currentPlayingVideoId);
                    return;
                }
            }
            getView().hideLoadingVideo();
            getView().showFailToPlayVideo(new RuntimeException("Video not found"));
        }
    }

    public void onDownloadedVideosUpdate() {
        if (isViewAttached()) {
            downloadedSubject.onNext(true);
        }
    }

    public void onDownloadedVideoClicked(int position) {
        // position must be a valid index into downloadedVideos.
        if (isViewAttached() && !currentPlayingVideoId.equals(downloadedVideos.get(position).getVideoId())) {
            EventBus.getDefault().post(new PlayVideoInListEvent(position));
        }
    }

    public void saveCurrentVideoViewedPosition() {
        if (isViewAttached() && video != null) {
            int currentPosition = getView().getCurrentPlayingPosition();
            // The saved position only moves forward. For example, with 90000 saved and playback at
            // 30000 after a rewind, nothing is written.
            if (currentPosition > video.getLastViewedPosition()) {
                video.setLastViewedPosition(currentPosition);
                video.save();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoPlayCompletedEvent(VideoPlayCompletedEvent event) {
        if (isViewAttached()) {
            // Stays 0 when the current video is not in the list, so completion then moves on to
            // index 1.
            int currentVideoPosition = 0;
            for (int i = 0; i < downloadedVideos.size(); i++) {
                if (video.getVideoId().equals(downloadedVideos.get(i).getVideoId())) {
                    currentVideoPosition = i;
                    break;
                }
            }
            // On the last item no event is posted. For example, with size 3 and index 2, the check
            // 2 < 2 fails and playback stops there.
            if (currentVideoPosition < downloadedVideos.size() - 1) {
                EventBus.getDefault().post(new PlayVideoInListEvent(currentVideoPosition + 1));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayVideoInListEvent(PlayVideoInListEvent event) {
        if (isViewAttached()) {
            // Must run before video is replaced, so the position is stored on the outgoing video.
            saveCurrentVideoViewedPosition();
            video = downloadedVideos.get(event.position);
            getView().displayVideoInfo(video);
            // Lets other subscribers, such as the online media player presenter, show the new
            // video's info.
            EventBus.getDefault().post(new DisplayPlayerVideoInfoEvent(video));
            playVideo(video.getVideoId());
        }
    }
}

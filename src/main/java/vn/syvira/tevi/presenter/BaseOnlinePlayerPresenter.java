/*
 * Plays online videos and handles the actions around them in a player screen. playVideo fetches a
 * stream for a video id, picks a playback quality matching the one already playing, and tells the
 * view to load and seek. Share, download, watch later, follow and rating go through the view and
 * NetworkService, and most of them need a login first. Moving through a season is done with
 * EventBus: a finished video leads to a next or previous event, then to PlayVideoInListEvent,
 * which plays by index into season.videos. The inherited video and the fields channel, season and
 * videoStream are shared by these paths, so season and channel must be set before the navigation
 * and follow handlers run.
 */
package vn.syvira.tevi.presenter;

import android.support.v4.app.Fragment;

import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.subjects.PublishSubject;

import vn.syvira.tevi.R;
import vn.syvira.tevi.activity.MainActivity;
import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.base.OrientationManager;
import vn.syvira.tevi.base.SubscriberImpl;
import vn.syvira.tevi.model.Channel;
import vn.syvira.tevi.model.HistoryVideo;
import vn.syvira.tevi.model.ListVideoEnt;
import vn.syvira.tevi.model.Season;
import vn.syvira.tevi.model.UserAccount;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.model.VideoQuality;
import vn.syvira.tevi.model.VideoStream;
import vn.syvira.tevi.model.eventbus.DeleteDownloadVideoEvent;
import vn.syvira.tevi.model.eventbus.DisplayCurrentPlayingVideoEvent;
import vn.syvira.tevi.model.eventbus.DisplayPlayerPlaylistEvent;
import vn.syvira.tevi.model.eventbus.DisplayPlayerSuggestedVideosEvent;
import vn.syvira.tevi.model.eventbus.DisplayPlayerVideoInfoEvent;
import vn.syvira.tevi.model.eventbus.DownloadVideoEvent;
import vn.syvira.tevi.model.eventbus.HistoryVideosChangeEvent;
import vn.syvira.tevi.model.eventbus.PlayNextVideoEvent;
import vn.syvira.tevi.model.eventbus.PlayPreviousVideoEvent;
import vn.syvira.tevi.model.eventbus.PlaySeasonInChannelEvent;
import vn.syvira.tevi.model.eventbus.PlayVideoEvent;
import vn.syvira.tevi.model.eventbus.PlayVideoInListEvent;
import vn.syvira.tevi.model.eventbus.PlayerPlaylistNewViewStateEvent;
import vn.syvira.tevi.model.eventbus.ReverseListVideosEvent;
import vn.syvira.tevi.model.eventbus.ShowChannelDetailEvent;
import vn.syvira.tevi.model.eventbus.StoragePermissionPromptEvent;
import vn.syvira.tevi.model.eventbus.SubscribeChannelEvent;
import vn.syvira.tevi.model.eventbus.SubscribeVideoEvent;
import vn.syvira.tevi.model.eventbus.SuggestedVideosEvent;
import vn.syvira.tevi.model.eventbus.VideoPlayCompletedEvent;
import vn.syvira.tevi.service.NetworkService;
import vn.syvira.tevi.util.DialogUtil;
import vn.syvira.tevi.util.DownloadUtil;
import vn.syvira.tevi.util.PrefUtil;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.OnlinePlayerView;

/**
 * The view is cast to Fragment, and its activity to MainActivity, in many handlers. Any
 * OnlinePlayerView given to this presenter must therefore be a Fragment hosted by MainActivity, or
 * those casts throw ClassCastException.
 */
public abstract class BaseOnlinePlayerPresenter
        extends BasePlayerPresenter<OnlinePlayerView> {

    /**
     * Changed only by onReverseListVideosEvent. When true, a finished video plays the previous
     * entry in the season instead of the next one.
     */
    public boolean isReverseListVideos;
    protected Channel channel;
    protected Season season;
    /**
     * Holds the suggested videos for the current entry and is replaced each time a video is picked
     * from the playlist.
     */
    protected ListVideoEnt listVideoEnt;
    /**
     * Stays null until the first stream fetch in playVideo emits. The download and quality buttons
     * return early while it is null.
     */
    protected VideoStream videoStream;
    protected VideoQuality videoQuality;

    /**
     * Each value is whether the detail fragment was showing at the moment of the click. The
     * subscription set up in attachView reads these values and flips the panels.
     */
    private PublishSubject<Boolean> seasonTitlePublishSubject = PublishSubject.create();

    public void setVideoQuality(VideoQuality videoQuality) {
        this.videoQuality = videoQuality;
    }

    public VideoStream getVideoStream() {
        return videoStream;
    }

    public void setVideoStream(VideoStream videoStream) {
        this.videoStream = videoStream;
    }

    public Season getSeason() {
        return season;
    }

    public void setSeason(Season season) {
        this.season = season;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public void setListVideoEnt(ListVideoEnt listVideoEnt) {
        this.listVideoEnt = listVideoEnt;
    }

    public ListVideoEnt getListVideoEnt() {
        return listVideoEnt;
    }

    @Override
    public void onNewViewStateInstance() {
        super.onNewViewStateInstance();
        // Reports the player screen through Util.notifyGA before anything else. The cast to
        // Fragment is needed here to reach a Context.
        Util.notifyGA(((Fragment) getView()).getContext(), "Android.Player");

        if (isViewAttached()) {
            // The coach mark appears only if it has never been dismissed and is not already on
            // screen. See checkAndShowCoachMark.
            checkAndShowCoachMark();
        }
    }

    @Override
    public void playVideo(String videoId) {
        if (isViewAttached()) {
            // Posted before the stream request so that listeners can mark the new video as current
            // without waiting for the network.
            EventBus.getDefault().post(new DisplayCurrentPlayingVideoEvent(videoId));
            // The loading indicator is shown on subscribe. logPlayed is started once for each
            // emitted stream and runs on its own; its result is ignored and it is not passed to
            // addSubscription.
            addSubscription(NetworkService.getVideoStream(videoId)
                    .doOnSubscribe(() -> getView().showLoadingVideo())
                    .doOnNext(stream -> NetworkService.logPlayed(videoId).subscribe(new SubscriberImpl<>()))
                    .subscribe(new SubscriberImpl<VideoStream>() {
                        @Override
                        public void onNext(VideoStream stream) {
                            videoStream = stream;
                            // The stream is attached to the inherited video so that later detail
                            // fetches and shares see the same streams.
                            video.setStreams(videoStream);

                            // The first playback URL is the default, so streamUrls must hold at
                            // least one entry. If the view is already playing a quality, the first
                            // stream of the same type replaces the default. Example: current type
                            // 720 and streams [360, 720, 1080] gives 720. Current type 480 with
                            // the same list keeps 360.
                            VideoQuality quality = stream.streamUrls.get(0);
                            VideoQuality lastVideoQuality = getView().getCurrentPlayingQuality();
                            if (lastVideoQuality != null) {
                                for (VideoQuality q : stream.streamUrls) {
                                    if (lastVideoQuality.type.equals(q.type)) {
                                        quality = q;
                                        break;
                                    }
                                }
                            }

                            getView().hideLoadingVideo();
                            getView().playVideo(quality.link);
                            // The seek comes after playVideo so the inherited startPosition
                            // applies to the newly loaded source.
                            getView().seekTo(startPosition);
                            // Recorded in the view so the next call to playVideo can match this
                            // quality type again.
                            getView().updateCurrentPlayingQuality(quality);
                            getView().changeButtonPlayPauseIcon(true);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Loading is hidden first so the failure message does not sit under
                            // the spinner.
                            getView().hideLoadingVideo();
                            getView().showFailToPlayVideo(e);
                        }
                    }));
        }
    }

    public void onSeasonTitleClicked() {
        if (isViewAttached()) {
            // Repeated clicks are throttled in attachView
            seasonTitlePublishSubject.onNext(getView().isShowDetailFragment());
        }
    }

    @Override
    public void attachView(OnlinePlayerView view) {
        super.attachView(view);
        // Built again on every attach and runs on the same subject. throttleFirst passes the first
        // click and drops any others within the next 300 ms. Example: clicks at 0, 100 and 350 ms
        // give two toggles, at 0 and 350 ms.
        addSubscription(seasonTitlePublishSubject
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .doOnNext(expanded -> {
                    if (isViewAttached()) {
                        // true means the detail panel was showing, so the playlist is shown and
                        // the ordinal icon is set to false. false does the reverse.
                        if (expanded) {
                            getView().showPlaylistFragment();
                            getView().changeVideoOrdinalIcon(false);
                        } else {
                            getView().showDetailFragment();
                            getView().changeVideoOrdinalIcon(true);
                        }
                    }
                })
                .subscribe(new SubscriberImpl()));
    }

    @Override
    protected void changeUIToPortrait() {
        super.changeUIToPortrait();
        // In portrait the chapter group and any open quality popup are hidden, and the playlist
        // moves to the bottom with item dividers.
        getView().hideGroupChapters();
        getView().hidePopupQuality();
        getView().showPlaylistFragmentAtBottom();
        getView().showPlaylistItemDivider();

        // Returning to portrait is the other place where the coach mark can appear, besides a new
        // view state.
        checkAndShowCoachMark();
    }

    @Override
    protected void changeUIToFullscreen(OrientationManager.ScreenOrientation screenOrientation) {
        super.changeUIToFullscreen(screenOrientation);
        // In fullscreen the chapter list replaces the playlist. The coach mark is hidden because
        // it is only offered in portrait.
        getView().showGroupChapters();
        getView().hidePopupQuality();
        getView().showListChaptersFragment();
        getView().hidePlaylistItemDivider();

        if (getView().isShowCoachMark()) {
            getView().hideCoachMark();
        }
    }

    public void onBtnShareClicked() {
        if (isViewAttached()) {
            getView().showActionSheetShareOptions();
        }
    }

    public void onShareOptionsClicked(int position) {
        if (isViewAttached()) {
            // Position 0 publishes a Facebook feed with the video's share link. Position 1 copies
            // that link through MainActivity. Any other position does nothing.
            switch (position) {
                case 0:
                    Util.notifyGA(((Fragment) getView()).getContext(), "Android_share_on_facebook");

                    Feed feed = new Feed.Builder()
                            .setLink(video.getLinkShare())
                            .build();

                    SimpleFacebook.getInstance(((Fragment) getView()).getActivity())
                            .publish(feed, true, new OnPublishListener() {
                                @Override
                                public void onComplete(String response) {
                                    super.onComplete(response);
                                    DialogUtil.showCrouton(
                                            ((Fragment) getView()).getActivity(),
                                            R.string.share_success, true);
                                }

                                @Override
                                public void onFail(String reason) {
                                    super.onFail(reason);
                                    // A failure whose reason contains "cancel", in any letter
                                    // case, shows nothing, so a user who backs out gets no error.
                                    // Other failures, and exceptions, show share_fail.
                                    if (!reason.toLowerCase().contains("cancel")) {
                                        DialogUtil.showCrouton(
                                                ((Fragment) getView()).getActivity(),
                                                R.string.share_fail, false);
                                    }
                                }

                                @Override
                                public void onException(Throwable throwable) {
                                    DialogUtil.showCrouton(
                                            ((Fragment) getView()).getActivity(),
                                            R.string.share_fail, false);
                                }
                            });
                    break;
                case 1:
                    ((MainActivity) ((Fragment) getView()).getActivity()).copyLink(video.getLinkShare());
                    break;
            }
        }
    }

    public void onBtnDownloadClicked() {
        if (isViewAttached()) {
            // Nothing happens until the stream, including its download list, has loaded.
            if (videoStream == null || videoStream.streamDownloads == null) {
                return;
            }

            // The check is by video id across every quality, so a video downloaded at one quality
            // cannot be queued again at another from here.
            if (DownloadUtil.checkVideoDownloadedWithAnyQuality(video.getVideoId())) {
                getView().showCrouton(R.string.video_downloaded_already, false);
            } else {
                getView().showActionSheetQualities(videoStream.streamDownloads);
            }
        }
    }

    public void onVideoQualityDownloadClicked(int videoQualityPosition) {
        if (isViewAttached()) {
            Util.notifyGA(((Fragment) getView()).getContext(), "Android_video_download");
            // The confirm dialog appears only when the preference forbids 3G and the view reports
            // a 3G connection. Otherwise the preference value is passed on as allow3G. Example:
            // preference false while not on 3G calls downloadVideo with false.
            if (!PrefUtil.getAllowDownloadVia3G() && getView().isUsing3G()) {
                getView().showDialogConfirmDownloadVia3G(videoQualityPosition);
            } else {
                downloadVideo(video, videoQualityPosition, PrefUtil.getAllowDownloadVia3G());
            }
        }
    }

    public void onConfirmDownloadVia3G(int videoQualityPosition) {
        if (isViewAttached()) {
            // Confirming allows 3G for this download only. The stored preference is not changed.
            downloadVideo(video, videoQualityPosition, true);
        }
    }

    private void downloadVideo(Video video, int videoQualityPosition, boolean allow3G) {
        if (isViewAttached()) {
            // Without storage permission, only a prompt event is posted. The chosen quality
            // position is not kept, so the download does not start after the permission is
            // granted.
            if (!DownloadUtil.isStoragePermissionGranted(((Fragment) getView()).getActivity())) {
                EventBus.getDefault().post(new StoragePermissionPromptEvent());
            } else {
                // videoQualityPosition indexes streamDownloads, the same list that
                // onBtnDownloadClicked passed to the action sheet.
                VideoQuality quality = videoStream.streamDownloads.get(videoQualityPosition);
                addSubscription(DownloadUtil.downloadSingleVideo(video, quality, allow3G)
                        .subscribe(new SubscriberImpl<Constants.DownloadState>() {
                            @Override
                            public void onNext(Constants.DownloadState downloadState) {
                                // Only QUEUED and COMPLETED count as success, and only those two
                                // post DownloadVideoEvent. The other listed states show their
                                // message as a failure. A state that is not listed leaves msgId at
                                // 0.
                                int msgId = 0;
                                boolean success = true;
                                switch (downloadState) {
                                    case QUEUED:
                                        msgId = R.string.added_to_download_queue;
                                        EventBus.getDefault().post(new DownloadVideoEvent(video, quality));
                                        break;
                                    case WAITING:
                                        msgId = R.string.video_waiting_to_download;
                                        success = false;
                                        break;
                                    case RUNNING:
                                        msgId = R.string.video_downloading;
                                        success = false;
                                        break;
                                    case COMPLETED:
                                        msgId = R.string.video_downloaded;
                                        EventBus.getDefault().post(new DownloadVideoEvent(video, quality));
                                        break;
                                    case STORAGE_NOT_AVAILABLE:
                                        msgId = R.string.storage_not_available;
                                        success = false;
                                        break;
                                    case INSUFFICIENT_SPACE:
                                        msgId = R.string.insufficient_space;
                                        success = false;
                                        break;
                                }
                                getView().showCrouton(msgId, success);
                            }

                            @Override
                            public void onError(Throwable e) {
                                getView().showCrouton(R.string.download_video_fail, false);
                            }
                        }));
            }
        }
    }

    public void onBtnViewLaterClicked() {
        if (isViewAttached()) {
            // loginWithDialogIfNeed must emit an account before the toggle runs. A login error
            // shows login_fail and leaves the video unchanged.
            addSubscription(((MainActivity) ((Fragment) getView()).getActivity()).loginWithDialogIfNeed()
                    .subscribe(new SubscriberImpl<UserAccount>() {
                        @Override
                        public void onNext(UserAccount userAccount) {
                            // Whether to subscribe or unsubscribe depends on the video's current
                            // flag, so one button does both.
                            if (video.isSubscribed()) {
                                addSubscription(NetworkService.unsubscribeVideo(video.getVideoId()).subscribe(new SubscriberImpl<Boolean>() {
                                    @Override
                                    public void onNext(Boolean success) {
                                        if (success) {
                                            // On unsubscribe, the flag changes and the event is
                                            // posted only on success. A false result or an error
                                            // leaves the video marked as subscribed.
                                            video.setIsSubscribed(false);
                                            getView().showCrouton(R.string.unsubscribe_video_success, true);
                                            EventBus.getDefault().post(new SubscribeVideoEvent(video));
                                        } else {
                                            getView().showCrouton(R.string.unsubscribe_video_fail, false);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        getView().showCrouton(R.string.unsubscribe_video_fail, false);
                                    }
                                }));
                            } else {
                                Util.notifyGA(((Fragment) getView()).getContext(), "Android_add_video_to_watch_later");
                                addSubscription(NetworkService.subscribeVideo(video.getVideoId()).subscribe(new SubscriberImpl<Boolean>() {
                                    @Override
                                    public void onNext(Boolean success) {
                                        // On subscribe, the flag takes the server's result and the
                                        // event is posted whatever that result is. The event also
                                        // reaches onSubscribeVideoEvent in this presenter, which
                                        // redisplays the video.
                                        video.setIsSubscribed(success);
                                        getView().displayVideoInfo(video);
                                        getView().showCrouton(success ? R.string.added_to_view_later : R.string.add_to_view_later_fail, success);
                                        EventBus.getDefault().post(new SubscribeVideoEvent(video));
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // An error forces the flag to false and still posts the
                                        // event so that other screens resync.
                                        video.setIsSubscribed(false);
                                        getView().showCrouton(R.string.add_to_view_later_fail, false);
                                        EventBus.getDefault().post(new SubscribeVideoEvent(video));
                                    }
                                }));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            getView().showCrouton(R.string.login_fail, false);
                        }
                    }));
        }
    }

    public void onBtnFollowClicked() {
        if (isViewAttached()) {
            addSubscription(((MainActivity) ((Fragment) getView()).getActivity()).loginWithDialogIfNeed()
                    .subscribe(new SubscriberImpl<UserAccount>() {
                        @Override
                        public void onNext(UserAccount userAccount) {
                            // Same toggle pattern as watch later, but for the channel. channel
                            // must be set, and no video info is redisplayed here.
                            if (channel.isSubscribed) {
                                addSubscription(NetworkService.unsubscribeChannel(channel.id).subscribe(new SubscriberImpl<Boolean>() {
                                    @Override
                                    public void onNext(Boolean success) {
                                        if (success) {
                                            channel.isSubscribed = false;
                                            getView().showCrouton(R.string.unfollow_channel_success, true);
                                            EventBus.getDefault().post(new SubscribeChannelEvent(channel));
                                        } else {
                                            getView().showCrouton(R.string.unfollow_channel_fail, false);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        getView().showCrouton(R.string.unfollow_channel_fail, false);
                                    }
                                }));
                            } else {
                                Util.notifyGA(((Fragment) getView()).getContext(), "Android_channel_follow");
                                addSubscription(NetworkService.subscribeChannel(channel.id).subscribe(new SubscriberImpl<Boolean>() {
                                    @Override
                                    public void onNext(Boolean success) {
                                        channel.isSubscribed = success;
                                        getView().showCrouton(success ? R.string.follow_channel_success : R.string.follow_channel_fail, success);
                                        EventBus.getDefault().post(new SubscribeChannelEvent(channel));
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // An error resets the follow flag to false and still posts
                                        // the event.
                                        channel.isSubscribed = false;
                                        getView().showCrouton(R.string.follow_channel_fail, false);
                                        EventBus.getDefault().post(new SubscribeChannelEvent(channel));
                                    }
                                }));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            getView().showCrouton(R.string.login_fail, false);
                        }
                    }));
        }
    }

    public void onChannelTitleClicked() {
        if (isViewAttached()) {
            // The current channel object is sent as is. The event carries the channel, not its id.
            EventBus.getDefault().post(new ShowChannelDetailEvent(channel));
        }
    }

    public void onBtnQualityClicked() {
        if (isViewAttached()) {
            if(videoStream == null) {
                return;
            }

            // Lists the playback qualities in streamUrls, not the download list used by the
            // download action.
            getView().showPopupQuality(videoStream.streamUrls);
        }
    }

    public void onRatingClicked() {
        if (isViewAttached()) {
            addSubscription(((MainActivity) ((Fragment) getView()).getActivity()).loginWithDialogIfNeed()
                    .subscribe(new SubscriberImpl<UserAccount>() {
                        @Override
                        public void onNext(UserAccount userAccount) {
                            // Only opens the dialog. The chosen value comes back through
                            // onRatingComplete.
                            getView().showRatingDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            getView().showCrouton(R.string.login_fail, false);
                        }
                    }));
        }
    }

    public void onRatingComplete(int rating) {
        if (isViewAttached()) {
            Util.notifyGA(((Fragment) getView()).getContext(), "Android_channel_rating");

            // The rating is sent for the channel as received, with no range check here.
            addSubscription(NetworkService.rateChannel(channel.id, rating).subscribe(new SubscriberImpl<Boolean>() {
                @Override
                public void onNext(Boolean success) {
                    if (success) {
                        getView().showCrouton(R.string.rate_success, success);
                    } else {
                        getView().showCrouton(R.string.rate_fail, false);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    getView().showCrouton(R.string.rate_fail, false);
                }
            }));
        }
    }

    public void checkAndShowCoachMark() {
        // Shown only while the preference marks the coach mark as unseen and the view is not
        // already showing one. The flag is set in onCoachMarkDismiss.
        if (isViewAttached()
                && !PrefUtil.isCoachMarkViewed(PrefUtil.COACHMARK_PLAYING_VIDEOS)
                && !getView().isShowCoachMark()) {
            getView().showCoachMarkPlayingVideos();
        }
    }

    public void onCoachMarkDismiss(String key) {
        if (isViewAttached()) {
            // The key comes from the view, so the view decides which coach mark counts as seen.
            PrefUtil.setCoachMarkViewed(key);
        }
    }

    public int getCurrentPlayingVideoIndex() {
        // Linear search by video id through the season. It returns -1 when the current video is
        // not in season.videos. season must be non-null.
        int index = -1;
        for(int i = 0; i < season.videos.size(); i++) {
            if(video.getVideoId().equals(season.videos.get(i).getVideoId())) {
                index = i;
                break;
            }
        }
        return index;
    }

    public void onSortClicked() {
        if (isViewAttached()) {
            // The flag is not flipped here. The event reaches onReverseListVideosEvent in this
            // presenter, and any other subscribers, so they all toggle together.
            EventBus.getDefault().post(new ReverseListVideosEvent());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowSuggestedVideosEvent(SuggestedVideosEvent event) {
        if (isViewAttached()) {
            if(event.showed) {
                getView().showSuggestedVideosFragment();
            } else {
                getView().hideSuggestedVideosFragment();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerPlaylistNewViewStateEvent(PlayerPlaylistNewViewStateEvent event) {
        if (isViewAttached() && season != null) {
            // Answers the playlist's request for data only once a season is set. Before that, the
            // request is dropped.
            EventBus.getDefault().post(new DisplayPlayerPlaylistEvent(season, video));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayVideoInSeasonEvent(PlayVideoInListEvent event) {
        if (isViewAttached()) {
            // event.position must be a valid index into season.videos. The local entry is shown
            // right away, while the full detail loads below.
            Video video = season.videos.get(event.position);
            playVideo(video.getVideoId());
            getView().displayVideoInfo(video);
            getView().updateVideoOrdinal(video, season);
            EventBus.getDefault().post(new DisplayPlayerVideoInfoEvent(video));

            // The detail response replaces the inherited video, so later actions such as share and
            // download use the fetched object.
            addSubscription(NetworkService.getVideoDetail(video.getVideoId()).subscribe(new SubscriberImpl<Video>() {
                @Override
                public void onNext(Video video) {
                    BaseOnlinePlayerPresenter.this.video = video;
                    // The stream usually arrives first and was set on the previous video, so it is
                    // copied onto the fetched one.
                    video.setStreams(videoStream);

                    // The history entry is saved only after the detail arrives, and a
                    // HistoryVideosChangeEvent then lets history lists reload.
                    HistoryVideo historyVideo = HistoryVideo.fromVideo(video);
                    historyVideo.save();
                    EventBus.getDefault().post(new HistoryVideosChangeEvent());

                    getView().displayVideoInfo(video);
                    getView().updateVideoOrdinal(video, season);
                    EventBus.getDefault().post(new DisplayPlayerVideoInfoEvent(video));
                }
            }));

            // Fetches the first page of suggestions with the default page size for the picked
            // video, replacing listVideoEnt.
            addSubscription(NetworkService.getSuggestedVideos(video.getVideoId(), 1, Constants.DEFAULT_PAGE_SIZE).subscribe(new SubscriberImpl<ListVideoEnt>() {
                @Override
                public void onNext(ListVideoEnt videoEnt) {
                    listVideoEnt = videoEnt;
                    EventBus.getDefault().post(new DisplayPlayerSuggestedVideosEvent(listVideoEnt));
                }
            }));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlaySeasonEvent(PlaySeasonInChannelEvent event) {
        // Reads the season summary from channel.seasons by position, then fetches its detail by
        // id. This handler runs even without an attached view.
        Season season = channel.seasons.get(event.position);
        addSubscription(NetworkService.getSeasonDetail(season.id).subscribe(new SubscriberImpl<Season>() {
            @Override
            public void onNext(Season season) {
                // A null season, or one with no videos, is ignored. Otherwise the first video is
                // played through PlayVideoEvent. Errors are swallowed by the empty onError.
                if(season != null && season.videos != null && season.videos.size() > 0) {
                    EventBus.getDefault().post(new PlayVideoEvent(season.videos.get(0)));
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoPlayCompletedEvent(VideoPlayCompletedEvent event) {
        if (isViewAttached()) {
            // Auto-advance follows the sort order. Reverse mode plays the previous entry,
            // otherwise the next one.
            if(isReverseListVideos) {
                EventBus.getDefault().post(new PlayPreviousVideoEvent());
            } else {
                EventBus.getDefault().post(new PlayNextVideoEvent());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReverseListVideosEvent(ReverseListVideosEvent event) {
        // Each event flips the flag, so two sort clicks restore the original order.
        isReverseListVideos = !isReverseListVideos;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayNextVideoEvent(PlayNextVideoEvent event) {
        if (isViewAttached()) {
            int currentIndex = getCurrentPlayingVideoIndex();
            int total = season.videos.size();
            // Advances only when the current entry is not the last one. Example: with 5 videos,
            // index 2 posts 3 and index 4 posts nothing. An index of -1 posts 0 whenever the
            // season has at least one video.
            if(currentIndex < total - 1) {
                EventBus.getDefault().post(new PlayVideoInListEvent(currentIndex+ 1));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayPreviousVideoEvent(PlayPreviousVideoEvent event) {
        if (isViewAttached()) {
            int currentIndex = getCurrentPlayingVideoIndex();
            // Index 0, and -1 when the current video is not in the season, post nothing.
            if(currentIndex > 0) {
                EventBus.getDefault().post(new PlayVideoInListEvent(currentIndex - 1));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeVideoEvent(SubscribeVideoEvent event) {
        // Matched by id, because the event may carry a different Video instance for the same
        // video. The flag is copied even when no view is attached, but the view is refreshed only
        // when one is.
        if(video.getVideoId().equals(event.video.getVideoId())) {
            video.setIsSubscribed(event.video.isSubscribed());
            if (isViewAttached()) {
                getView().displayVideoInfo(video);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeChannelEvent(SubscribeChannelEvent event) {
        // Keeps the local channel's follow flag in step by id. No view refresh is done here.
        if(channel.id.equals(event.channel.id)) {
            channel.isSubscribed = event.channel.isSubscribed;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteDownloadVideoEvent(DeleteDownloadVideoEvent event) {
        if (isViewAttached()) {
            // Redisplays the current video after any download deletion without checking which
            // video was deleted. The view can then recheck the downloaded state.
            getView().displayVideoInfo(video);
        }
    }
}

/*
 * Plays a channel. After a short delay it fetches the channel's details, starts the channel's
 * first video, then fetches that video's details and finally its season, all in one chain
 * registered through addSubscription. Each stage stores its result in the inherited channel, video
 * and season fields and broadcasts it over EventBus, so other screens can show channel info, video
 * info, the playlist and suggested videos. The season id is posted sticky so that subscribers
 * registering later still receive it. Two handlers re-post channel info when the detail view is
 * rebuilt and refresh video info when a download event concerns the current video.
 */
package vn.syvira.tevi.presenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.base.SubscriberImpl;
import vn.syvira.tevi.model.Channel;
import vn.syvira.tevi.model.HistoryVideo;
import vn.syvira.tevi.model.ListVideoEnt;
import vn.syvira.tevi.model.Season;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.model.eventbus.DisplayCurrentPlayingSeasonEvent;
import vn.syvira.tevi.model.eventbus.DisplayPlayerChannelInfoEvent;
import vn.syvira.tevi.model.eventbus.DisplayPlayerPlaylistEvent;
import vn.syvira.tevi.model.eventbus.DisplayPlayerSuggestedVideosEvent;
import vn.syvira.tevi.model.eventbus.DisplayPlayerVideoInfoEvent;
import vn.syvira.tevi.model.eventbus.DownloadVideoEvent;
import vn.syvira.tevi.model.eventbus.HistoryVideosChangeEvent;
import vn.syvira.tevi.model.eventbus.PlayerDetailNewViewStateEvent;
import vn.syvira.tevi.service.NetworkService;
import vn.syvira.tevi.util.Util;

public class OnlinePlayerChannelPresenter extends BaseOnlinePlayerPresenter {
    /**
     * Delay passed to Util.delayExecute before channel loading begins.
     */
    private static final int DELAY_TIME = 1000;

    @Override
    public void onNewViewStateInstance() {
        super.onNewViewStateInstance();
        if (isViewAttached()) {
            getView().showDetailFragment();
            // wait briefly, then load channel, video and season details in turn
            addSubscription(
                    Util.delayExecute(DELAY_TIME)
                            .map(tick -> channel.id)
                            .flatMap(channelId -> NetworkService.getChannelDetail(channelId))
                            .flatMap(channelDetail -> {
                                // Replaces the channel with the fetched detail, which logChannel
                                // and firstVideoKey below read.
                                channel = channelDetail;

                                EventBus.getDefault().post(new DisplayPlayerChannelInfoEvent(channel));

                                logChannel(channel);

                                String videoKey = channel.firstVideoKey;
                                // A Video holding only the id stands in until details arrive, so
                                // id checks such as the one in onDownloadVideoEvent work early.
                                // Playback and suggestion loading start right away from the key,
                                // without waiting for details.
                                video = new Video();
                                video.setVideoId(videoKey);
                                playVideo(videoKey);
                                loadSuggestedVideo(videoKey);
                                return NetworkService.getVideoDetail(videoKey);
                            })
                            .flatMap(videoDetail -> {
                                // Saved as a history entry, then HistoryVideosChangeEvent is
                                // posted so history lists can reload.
                                video = videoDetail;
                                HistoryVideo historyVideo = HistoryVideo.fromVideo(videoDetail);
                                historyVideo.save();
                                EventBus.getDefault().post(new HistoryVideosChangeEvent());

                                EventBus.getDefault().post(new DisplayPlayerVideoInfoEvent(video));
                                // The season key comes from the video detail, which is why this
                                // fetch must follow the video fetch.
                                return NetworkService.getSeasonDetail(video.getSeasonKey());
                            })
                            .subscribe(new SubscriberImpl<Season>() {
                                @Override
                                public void onNext(Season seasonDetail) {
                                    season = seasonDetail;
                                    getView().displaySeasonInfo(season);
                                    getView().updateVideoOrdinal(video, season);
                                    EventBus.getDefault().post(new DisplayPlayerPlaylistEvent(season, video));
                                    // Sticky events are kept by EventBus and delivered to
                                    // subscribers that register after the post.
                                    EventBus.getDefault().postSticky(new DisplayCurrentPlayingSeasonEvent(season.id));
                                }
                            })
            );
        }
    }

    private void loadSuggestedVideo(String videoKey) {
        // Fetches page 1 at the default page size and stores the result in the inherited
        // listVideoEnt before broadcasting it.
        NetworkService.getSuggestedVideos(videoKey, 1, Constants.DEFAULT_PAGE_SIZE)
                .subscribe(new SubscriberImpl<ListVideoEnt>() {
                    @Override
                    public void onNext(ListVideoEnt videoEnt) {
                        listVideoEnt = videoEnt;
                        EventBus.getDefault().post(new DisplayPlayerSuggestedVideosEvent(listVideoEnt));
                    }
                });
    }

    private void logChannel(Channel channel) {
        // Both calls are subscribed with empty subscribers, and their results are ignored.
        NetworkService.logViewedChannel(channel.id).subscribe(new SubscriberImpl<>());
        // The genre id sent is derived from the channel's genres by Constants.PrimaryGenre.
        NetworkService.logViewedGenre(Constants.PrimaryGenre.getPrimaryGenreIdFromGenres(channel.genres)).subscribe(new SubscriberImpl<>());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerDetailNewViewStateEvent(PlayerDetailNewViewStateEvent event) {
        // When the detail screen gets a new view state, channel info is re-posted only if the
        // channel already has a non-empty name.
        if (isViewAttached() && !Util.isNullOrEmpty(channel.name)) {
            EventBus.getDefault().post(new DisplayPlayerChannelInfoEvent(channel));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadVideoEvent(DownloadVideoEvent event) {
        // Matches by id because the event carries a different Video object; only info for the
        // video being played is refreshed.
        if (isViewAttached() && video.getVideoId().equals(event.video.getVideoId())) {
            getView().displayVideoInfo(video);
        }
    }
}

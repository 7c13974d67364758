/*
 * Drives online playback of one video and shares what it loads with the detail and playlist panes
 * over EventBus. onNewViewStateInstance either resumes from the streams and quality already held
 * in the base presenter's fields or starts loading with playVideo. The sticky
 * PlayerDetailNewViewStateEvent posted by PlayerDetailPresenter starts two delayed request chains.
 * One fetches video detail, saves history, then loads the season and the first channel. The other
 * loads suggested videos, and each result is stored in a shared field and posted as an event.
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

public class OnlinePlayerVideoPresenter extends BaseOnlinePlayerPresenter {

  /**
   * Passed to Util.delayExecute at the head of both request chains, so the detail and suggestion
   * requests start after the same wait.
   */
  private static final int DELAY_TIME = 1000;

  @Override
  public void onNewViewStateInstance() {
    super.onNewViewStateInstance();
    if (isViewAttached()) {
      getView().displayVideoInfo(video);
      getView().showDetailFragment();
      // Having both streams and a chosen quality means playback was already set up, so the player
      // resumes from videoQuality.link at startPosition with no new request; otherwise playVideo
      // loads the video by id.
      if (video.getStreams() != null && videoQuality != null) {
        videoStream = video.getStreams();
        getView().hideLoadingVideo();
        getView().playVideo(videoQuality.link);
        getView().setSeekBarProgress(startPosition);
        getView().updateCurrentPlayingQuality(videoQuality);
        getView().changeButtonPlayPauseIcon(true);
      } else {
        playVideo(video.getVideoId());
      }
    }
  }

  @SuppressWarnings("unused")
  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onPlayerDetailNewViewStateEvent(PlayerDetailNewViewStateEvent event) {
    // Removing the sticky event makes it one-shot: it still arrives if this presenter registers
    // after PlayerDetailPresenter posts it, but a later registration will not replay it and
    // restart both chains.
    EventBus.getDefault().removeStickyEvent(event);
    if (isViewAttached()) {
      // Sends the video as currently held before the detail request finishes, so
      // PlayerDetailPresenter has a video to match later events against.
      EventBus.getDefault().post(new DisplayPlayerVideoInfoEvent(video));
      addSubscription(
          Util.delayExecute(DELAY_TIME).flatMap(
              tick -> NetworkService.getVideoDetail(video.getVideoId()))
              .flatMap(videoDetail -> {
                video = videoDetail;
                // The fetched detail replaces video, so the streams kept in videoStream are put
                // back onto the new object before it is shared.
                video.setStreams(videoStream);
                HistoryVideo historyVideo = HistoryVideo.fromVideo(videoDetail);
                historyVideo.save();
                EventBus.getDefault().post(new HistoryVideosChangeEvent());
                EventBus.getDefault().post(new DisplayPlayerVideoInfoEvent(video));
                // This season request is tracked on its own, apart from the channel chain returned
                // below.
                addSubscription(NetworkService.getSeasonDetail(video.getSeasonKey()).subscribe(new SubscriberImpl<Season>() {
                      @Override
                      public void onNext(Season seasonDetail) {
                        season = seasonDetail;
                        getView().displaySeasonInfo(season);
                        getView().updateVideoOrdinal(video, season);
                        EventBus.getDefault().postSticky(new DisplayCurrentPlayingSeasonEvent(season.id));
                        EventBus.getDefault().post(new DisplayPlayerPlaylistEvent(season, video));
                      }
                    }
                ));
                // The returned chain loads the first listed channel's detail, so the video must
                // carry at least one channel; its result reaches the Channel subscriber below.
                return NetworkService.getChannelDetail(video.getChannels().get(0).id).doOnNext(
                    channel -> {
                      // These logging calls are subscribed directly rather than through
                      // addSubscription, so they are not tracked with this presenter's other
                      // requests.
                      NetworkService.logViewedChannel(channel.id).subscribe(new SubscriberImpl<>());
                      NetworkService.logViewedGenre(
                          Constants.PrimaryGenre.getPrimaryGenreIdFromGenres(channel.genres))
                          .subscribe(new SubscriberImpl<>());
                    });
              }).subscribe(new SubscriberImpl<Channel>() {
                             @Override
                             public void onNext(Channel channelDetail) {
                               channel = channelDetail;
                               EventBus.getDefault().post(new DisplayPlayerChannelInfoEvent(channel));
                             }
                           }
              ));

      // Runs alongside the detail chain and asks for page 1 of suggestions with
      // Constants.DEFAULT_PAGE_SIZE items.
      addSubscription(
          Util.delayExecute(DELAY_TIME)
              .flatMap(
                  tick -> NetworkService.getSuggestedVideos(video.getVideoId(), 1, Constants.DEFAULT_PAGE_SIZE))
              .subscribe(
                  new SubscriberImpl<ListVideoEnt>() {
                    @Override
                    public void onNext(ListVideoEnt videoEnt) {
                      listVideoEnt = videoEnt;
                      EventBus.getDefault()
                          .post(new DisplayPlayerSuggestedVideosEvent(listVideoEnt));
                    }
                  }));
    }
  }

  @SuppressWarnings("unused")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDownloadVideoEvent(DownloadVideoEvent event) {
    // Only a download of the video now playing redraws its info; events for other videos are
    // ignored.
    if (isViewAttached() && video.getVideoId().equals(event.video.getVideoId())) {
      getView().displayVideoInfo(video);
    }
  }
}

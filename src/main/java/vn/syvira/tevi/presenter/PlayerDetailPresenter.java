/*
 * Backs the player's detail pane: taps go either to the PlayerInteractionListener given at
 * construction or out as EventBus events, and display events from OnlinePlayerVideoPresenter fill
 * the view. The presenter is registered on EventBus only between attachView and detachView. It
 * caches the last video and channel it was shown. Later subscribe and download events are matched
 * against those cached values, so they rely on a display event having arrived first.
 */
package vn.syvira.tevi.presenter;

import android.support.v4.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.syvira.tevi.base.PlayerInteractionListener;
import vn.syvira.tevi.model.Channel;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.model.eventbus.DeleteDownloadVideoEvent;
import vn.syvira.tevi.model.eventbus.DisplayCurrentPlayingSeasonEvent;
import vn.syvira.tevi.model.eventbus.DisplayPlayerChannelInfoEvent;
import vn.syvira.tevi.model.eventbus.DisplayPlayerSuggestedVideosEvent;
import vn.syvira.tevi.model.eventbus.DisplayPlayerVideoInfoEvent;
import vn.syvira.tevi.model.eventbus.DownloadVideoEvent;
import vn.syvira.tevi.model.eventbus.PIPEvent;
import vn.syvira.tevi.model.eventbus.PlayVideoEvent;
import vn.syvira.tevi.model.eventbus.PlayerDetailNewViewStateEvent;
import vn.syvira.tevi.model.eventbus.SubscribeChannelEvent;
import vn.syvira.tevi.model.eventbus.SubscribeVideoEvent;
import vn.syvira.tevi.model.eventbus.SuggestedVideosEvent;
import vn.syvira.tevi.util.DownloadUtil;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.PlayerDetailView;

public class PlayerDetailPresenter extends BasePresenter<PlayerDetailView> {
  /**
   * Receives the share, download, view-later, follow, channel-title and rating taps; each forward
   * is skipped while no view is attached.
   */
  private PlayerInteractionListener interactionListener;

  /**
   * Set only by onDisplayPlayerVideoInfoEvent and onDisplayPlayerChannelInfoEvent; the subscribe
   * and download handlers dereference video and channel, so those display events must come first.
   */
  private Video video;
  private Channel channel;

  public PlayerDetailPresenter(PlayerInteractionListener interactionListener) {
    this.interactionListener = interactionListener;
  }

  public void onNewViewStateInstance() {
    if (isViewAttached()) {
      // Posted sticky so OnlinePlayerVideoPresenter still receives it if it registers afterwards;
      // that subscriber removes it, so its requests start once per post.
      EventBus.getDefault().postSticky(new PlayerDetailNewViewStateEvent());
    }
  }

  public void onSuggestedVideosHeaderClicked() {
    if (isViewAttached()) {
      EventBus.getDefault().post(new SuggestedVideosEvent(true));
    }
  }

  public void onSuggestedVideoClicked(Video video) {
    if (isViewAttached()) {
      // Casts the view to Fragment to get a Context, so the view must be a Fragment; the named
      // event is reported before playback of the chosen video is requested.
      Util.notifyGA(((Fragment) getView()).getContext(), "Android_video_play_recommend_video");
      EventBus.getDefault().post(new PlayVideoEvent(video));
    }
  }

  public void onBtnShareClicked() {
    if (isViewAttached()) {
      interactionListener.onBtnShareClicked();
    }
  }

  public void onBtnDownloadClicked() {
    if (isViewAttached()) {
      interactionListener.onBtnDownloadClicked();
    }
  }

  public void onBtnViewLaterClicked() {
    if (isViewAttached()) {
      interactionListener.onBtnViewLaterClicked();
    }
  }

  public void onBtnPIPClicked() {
    if (isViewAttached()) {
      EventBus.getDefault().post(new PIPEvent());
    }
  }

  public void onBtnFollowClicked() {
    if (isViewAttached()) {
      interactionListener.onBtnFollowClicked();
    }
  }

  public void onChannelTitleClicked() {
    if (isViewAttached()) {
      interactionListener.onChannelTitleClicked();
    }
  }

  public void onRatingClicked() {
    if (isViewAttached()) {
      interactionListener.onRatingClicked();
    }
  }

  @Override
  public void attachView(PlayerDetailView view) {
    super.attachView(view);
    // Registering after super.attachView matters because EventBus hands over pending sticky
    // events, such as DisplayCurrentPlayingSeasonEvent, during register, and every handler drops
    // events while no view is attached.
    EventBus.getDefault().register(this);
  }

  @Override
  public void detachView(boolean retainInstance) {
    // Unregistering before the view is detached stops further deliveries to this presenter first.
    EventBus.getDefault().unregister(this);
    super.detachView(retainInstance);
  }

  @SuppressWarnings("unused")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDisplayPlayerVideoInfoEvent(DisplayPlayerVideoInfoEvent event) {
    if (isViewAttached()) {
      video = event.video;
      // The video is cached even without a title so that id matching in later handlers works, but
      // the view is filled only once a title is present.
      if (!Util.isNullOrEmpty(event.video.getTitle())) {
        getView().displayVideoInfo(video);
      }
    }
  }

  @SuppressWarnings("unused")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDisplayPlayerChannelInfoEvent(DisplayPlayerChannelInfoEvent event) {
    if (isViewAttached()) {
      channel = event.channel;
      getView().displayChannelInfo(event.channel);
    }
  }

  @SuppressWarnings("unused")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDisplayPlayerSuggestedVideosEvent(DisplayPlayerSuggestedVideosEvent event) {
    if (isViewAttached()) {
      getView().displaySuggestedVideos(event.listVideoEnt.videos);
    }
  }

  @SuppressWarnings("unused")
  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onDisplayCurrentPlayingSeasonEvent(DisplayCurrentPlayingSeasonEvent event) {
    // Removed on receipt so the season highlight is applied once and not replayed on a later
    // registration.
    EventBus.getDefault().removeStickyEvent(event);
    if (isViewAttached()) {
      getView().updateCurrentPlayingSeason(event.currentPlayingSeasonId);
    }
  }

  @SuppressWarnings("unused")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSubscribeVideoEvent(SubscribeVideoEvent event) {
    if (isViewAttached() && video.getVideoId().equals(event.video.getVideoId())) {
      // Only the subscribed flag is copied onto the cached video; its other fields stay as they
      // were.
      video.setIsSubscribed(event.video.isSubscribed());
      getView().changeBtnViewLaterIcon(video.isSubscribed());
    }
  }

  @SuppressWarnings("unused")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSubscribeChannelEvent(SubscribeChannelEvent event) {
    if (isViewAttached() && channel.id.equals(event.channel.id)) {
      channel.isSubscribed = event.channel.isSubscribed;
      getView().changeBtnFollowColor(channel.isSubscribed);
    }
  }

  @SuppressWarnings("unused")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDownloadVideoEvent(DownloadVideoEvent event) {
    if (isViewAttached() && video.getVideoId().equals(event.video.getVideoId())) {
      // A download only ever sets the icon to downloaded; clearing it is left to
      // onDeleteDownloadVideoEvent.
      getView().changeBtnDownloadIcon(true);
    }
  }

  @SuppressWarnings("unused")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDeleteDownloadVideoEvent(DeleteDownloadVideoEvent event) {
    if (isViewAttached()) {
      // Deletes are not matched by id: the current video is rechecked across all qualities, so
      // deleting one quality keeps the icon set while another quality remains.
      getView().changeBtnDownloadIcon(DownloadUtil.checkVideoDownloadedWithAnyQuality(video.getVideoId()));
    }
  }
}

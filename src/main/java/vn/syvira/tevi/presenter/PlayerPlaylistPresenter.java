/*
 * A DisplayPlayerPlaylistEvent, posted by OnlinePlayerVideoPresenter when a season loads, fills
 * the list and marks the playing video. DisplayCurrentPlayingVideoEvent and ReverseListVideosEvent
 * then move that mark or reorder the list. Subscriptions exist only between attachView and
 * detachView, and each handler and action does nothing while no view is attached. Copying a link
 * is the one action that calls the hosting activity directly instead of posting an event.
 */
package vn.syvira.tevi.presenter;

import android.support.v4.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.syvira.tevi.activity.MainActivity;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.model.eventbus.DisplayCurrentPlayingVideoEvent;
import vn.syvira.tevi.model.eventbus.DisplayPlayerPlaylistEvent;
import vn.syvira.tevi.model.eventbus.PlayVideoInListEvent;
import vn.syvira.tevi.model.eventbus.PlayerPlaylistNewViewStateEvent;
import vn.syvira.tevi.model.eventbus.ReverseListVideosEvent;
import vn.syvira.tevi.model.eventbus.ShareFbEvent;
import vn.syvira.tevi.view.PlayerPlaylistView;

/**
 * Presenter for the season playlist pane. It receives the season list and the current video over
 * EventBus and posts most user actions back the same way.
 */
public class PlayerPlaylistPresenter extends BasePresenter<PlayerPlaylistView> {

  public void onNewViewStateInstance() {
    if (isViewAttached()) {
      // Posted without sticky, so only subscribers registered at this moment receive it.
      EventBus.getDefault().post(new PlayerPlaylistNewViewStateEvent());
    }
  }

  public void onVideoClicked(int videoPosition) {
    if (isViewAttached()) {
      // Carries only the tapped position, not the video itself.
      EventBus.getDefault().post(new PlayVideoInListEvent(videoPosition));
    }
  }

  public void onButtonMoreClicked(Video video) {
    if (isViewAttached()) {
      getView().showActionSheet(video);
    }
  }

  public void onShareVideo(Video video) {
    if (isViewAttached()) {
      EventBus.getDefault().post(new ShareFbEvent(video.getLinkShare()));
    }
  }

  public void onCopyLink(Video video) {
    // Requires the view to be a Fragment hosted in MainActivity; any other host fails the cast.
    if (isViewAttached()) {
      ((MainActivity) ((Fragment) getView()).getActivity()).copyLink(video.getLinkShare());
    }
  }

  @Override
  public void attachView(PlayerPlaylistView view) {
    super.attachView(view);
    EventBus.getDefault().register(this);
  }

  @Override
  public void detachView(boolean retainInstance) {
    EventBus.getDefault().unregister(this);
    super.detachView(retainInstance);
  }

  @SuppressWarnings("unused")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDisplayPlayerPlaylistEvent(DisplayPlayerPlaylistEvent event) {
    if (isViewAttached()) {
      getView().displayListVideosInSeason(event.season.videos);
      // The mark is set after the list is replaced so it applies to the newly shown videos.
      getView().updateCurrentPlayingVideo(event.currentPlayingVideo.getVideoId());
    }
  }

  @SuppressWarnings("unused")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDisplayCurrentPlayingVideoEvent(DisplayCurrentPlayingVideoEvent event) {
    if (isViewAttached()) {
      getView().updateCurrentPlayingVideo(event.videoId);
    }
  }

  @SuppressWarnings("unused")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onReverseListVideosEvent(ReverseListVideosEvent event) {
    if (isViewAttached()) {
      getView().sortVideos();
    }
  }
}

/*
 * Presents the paged list of videos the user saved for later: loadData fetches page one and
 * replaces the list, loadMoreData appends later pages, and both share listVideoEnt,
 * currentPageIndex and loadDataState so pages are requested in order and a load-more never
 * overlaps another load. A per-video action sheet offers sharing, copying the link or
 * unsubscribing. A successful unsubscribe posts a SubscribeVideoEvent, which onSubscribeVideoEvent
 * answers by reloading from page one. Entry points check isViewAttached before touching the view,
 * and requests are tracked through addSubscription.
 */
package vn.syvira.tevi.presenter;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action0;
import vn.syvira.tevi.R;
import vn.syvira.tevi.activity.MainActivity;
import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.base.SubscriberImpl;
import vn.syvira.tevi.model.ListVideoEnt;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.model.eventbus.PlayVideoEvent;
import vn.syvira.tevi.model.eventbus.ShareFbEvent;
import vn.syvira.tevi.model.eventbus.SubscribeVideoEvent;
import vn.syvira.tevi.service.NetworkService;
import vn.syvira.tevi.view.ViewLaterVideosView;

public class ViewLaterVideosPresenter extends DataPresenter<ViewLaterVideosView>{
    /**
     * Titles for the action sheet; an entry's index is the position onActionSheetItemSelected
     * switches on, so this order must match its cases and ACTION_SHEET_ICONS.
     */
    private static final int[] ACTION_SHEET_TITLES = {
            R.string.share_fb,
            R.string.copy_link,
            R.string.unsubscribe_video
    };

    /**
     * Icons parallel to ACTION_SHEET_TITLES, one per entry in the same order.
     */
    private static final int[] ACTION_SHEET_ICONS = {
            R.drawable.selector_button_share,
            R.drawable.selector_button_copy_link,
            R.drawable.selector_button_unsubscribe_video
    };

    /**
     * Accumulated result, set by a successful loadData and grown by each loadMoreData; its
     * loadmore flag tells whether another page exists.
     */
    private ListVideoEnt listVideoEnt;

    /**
     * NONE means no request is in flight, while LOAD_NEW or LOAD_MORE marks which kind is running;
     * loadMoreData refuses to start unless it is NONE.
     */
    private Constants.LoadDataState loadDataState = Constants.LoadDataState.NONE;

    /**
     * One-based number of the next page to request; reset to 1 by loadData and advanced only after
     * a page reports loadmore.
     */
    private int currentPageIndex = 1;

    private void showViewLaterVideosEmpty(){
        if(isViewAttached())
            getView().showEmpty(R.string.view_later_empty, R.drawable.ic_view_later_big);
    }

    @Override
    public void loadData() {
        if (isViewAttached()) {
            //Cancel all previous request if any.
            if (loadDataState != Constants.LoadDataState.NONE) {
                unsubscribeAllSubscriptions();
            }

            // Start over from page one; onNext bumps currentPageIndex only if more pages exist.
            loadDataState = Constants.LoadDataState.LOAD_NEW;
            currentPageIndex = 1;
            addSubscription(NetworkService.getSubscribedVideos(currentPageIndex, Constants.DEFAULT_PAGE_SIZE)
                                          .doOnSubscribe(new Action0() {
                                              @Override
                                              public void call() {
                                                  // Runs when the request is subscribed, so the
                                                  // spinner shows before the network call starts.
                                                  getView().showLoading();
                                              }
                                          })
                                          .subscribe(new SubscriberImpl<ListVideoEnt>() {
                                              @Override
                                              public void onNext(ListVideoEnt videoEnt) {
                                                  // Replaces rather than merges the cached list, so
                                                  // later loadMoreData calls append onto this first
                                                  // page.
                                                  listVideoEnt = videoEnt;
                                                  loadDataState = Constants.LoadDataState.NONE;
                                                  getView().hideLoading();

                                                  // A null or empty videos list shows the empty state
                                                  // instead of an empty list.
                                                  if(videoEnt.videos != null && videoEnt.videos.size() > 0) {
                                                      //Display data
                                                      getView().displayData(new ArrayList<Video>(videoEnt.videos));
                                                  }else{
                                                      showViewLaterVideosEmpty();
                                                  }

                                                  // Example: page 1 arrives with loadmore true, so
                                                  // currentPageIndex becomes 2 and the next
                                                  // loadMoreData asks for page 2; with loadmore false
                                                  // it stays 1 and loadMoreData's guard stops further
                                                  // requests.
                                                  if (listVideoEnt.loadmore) {
                                                      currentPageIndex++;
                                                  }
                                              }

                                              @Override
                                              public void onError(Throwable e) {
                                                  // The cached list and page index are left as they
                                                  // were.
                                                  getView().hideLoading();
                                                  getView().showCrouton(R.string.load_data_fail, false);
                                              }
                                          }));
        }
    }

    /**
     * Requests the page at currentPageIndex and appends it; relies on listVideoEnt from a
     * successful loadData, and does nothing while another load runs, once the last page said
     * loadmore is false, or without a view.
     */
    public void loadMoreData(){
        //Check if reach the end.
        if(loadDataState == Constants.LoadDataState.NONE && listVideoEnt.loadmore && isViewAttached()) {
            // Marking LOAD_MORE before the request stops repeated scroll triggers from asking for
            // the same page twice.
            loadDataState = Constants.LoadDataState.LOAD_MORE;
            addSubscription(NetworkService.getSubscribedVideos(currentPageIndex, Constants.DEFAULT_PAGE_SIZE)
                                          .subscribe(new SubscriberImpl<ListVideoEnt>() {
                                              @Override
                                              public void onNext(ListVideoEnt videoEnt) {
                                                  // Appends to the cached list and takes the new
                                                  // loadmore flag, then passes only the new page's
                                                  // videos to the view.
                                                  listVideoEnt.videos.addAll(videoEnt.videos);
                                                  listVideoEnt.loadmore = videoEnt.loadmore;
                                                  loadDataState = Constants.LoadDataState.NONE;

                                                  getView().displayMoreData(videoEnt.videos);

                                                  // Example: after pages 1 and 2 the index is 3; if
                                                  // page 3 reports loadmore false the index stays 3
                                                  // and the guard ends paging.
                                                  if (listVideoEnt.loadmore) {
                                                      currentPageIndex++;
                                                  }
                                              }

                                              @Override
                                              public void onError(Throwable e) {
                                                  // Back to NONE so a later call can retry the same
                                                  // currentPageIndex, which was not advanced.
                                                  loadDataState = Constants.LoadDataState.NONE;
                                                  getView().showCrouton(R.string.load_data_fail, false);
                                              }
                                          }));
        }
    }

    public void onVideoClicked(Video video) {
        if (isViewAttached()) {
            // Playback is left to whichever EventBus subscriber handles PlayVideoEvent.
            EventBus.getDefault().post(new PlayVideoEvent(video));
        }
    }

    public boolean isShowBtnMore() {
        // Always true, so the more button shows for every item.
        return true;
    }

    public void onBtnMoreClicked(Video video) {
        if (isViewAttached()) {
            getView().showActionSheet(video, ACTION_SHEET_TITLES, ACTION_SHEET_ICONS);
        }
    }

    public void onActionSheetItemSelected(final Video video, int position) {
        if (isViewAttached()) {
            // Positions follow ACTION_SHEET_TITLES: 0 shares, 1 copies the link, 2 unsubscribes;
            // any other value does nothing.
            switch (position) {
                case 0:
                    EventBus.getDefault().post(new ShareFbEvent(video.getLinkShare()));
                    break;
                // The casts need the view to be a support Fragment attached to a MainActivity.
                case 1:
                    ((MainActivity)((Fragment)getView()).getActivity()).copyLink(video.getLinkShare());
                    break;
                case 2:
                    addSubscription(
                            NetworkService.unsubscribeVideo(video.getVideoId())
                                    .subscribe(new SubscriberImpl<Boolean>() {
                                          @Override
                                          public void onNext(Boolean success) {
                                              // On success the video is marked unsubscribed and
                                              // the event posted below makes onSubscribeVideoEvent
                                              // reload the list; a false result or an error only
                                              // shows a message.
                                              if (success) {
                                                  video.setIsSubscribed(false);
                                                  EventBus.getDefault().post(new SubscribeVideoEvent(video));
                                              } else {
                                                  getView().showCrouton(R.string.unsubscribe_video_fail, false);
                                              }
                                          }

                                          @Override
                                          public void onError(Throwable e) {
                                              getView().showCrouton(R.string.unsubscribe_video_fail, false);
                                          }
                                      })
                    );
                    break;
            }
        }
    }

    /**
     * Reloads from page one on the main thread for any SubscribeVideoEvent, including the one this
     * presenter posts after unsubscribing; delivery needs the presenter registered on EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeVideoEvent(SubscribeVideoEvent event) {
        if (isViewAttached()) {
            loadData();
        }
    }
}

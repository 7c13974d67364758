/*
 * Presents one artist's details and a paged list of that artist's channels to an ArtistDetailView.
 * onNewViewStateInstance shows the artist passed in right away, then fetches the full detail and
 * the first page of channels. loadMoreArtistChannels appends later pages, with loadDataState and
 * currentPageIndex tracking what is in flight and which page comes next. Clicks on a channel,
 * share, back and the description turn into view calls or posts on the default EventBus.
 * attachView and detachView register the presenter on that bus so it can hide the full description
 * when asked.
 */
package vn.syvira.tevi.presenter;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;

import vn.syvira.tevi.R;
import vn.syvira.tevi.activity.MainActivity;
import vn.syvira.tevi.base.Constants.LoadDataState;
import vn.syvira.tevi.base.SubscriberImpl;
import vn.syvira.tevi.model.Artist;
import vn.syvira.tevi.model.Channel;
import vn.syvira.tevi.model.ListChannelEnt;
import vn.syvira.tevi.model.eventbus.HideArtistFullDescriptionEvent;
import vn.syvira.tevi.model.eventbus.PlayChannelEvent;
import vn.syvira.tevi.model.eventbus.ShareFbEvent;
import vn.syvira.tevi.service.NetworkService;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.ArtistDetailView;

public class ArtistDetailPresenter extends BasePresenter<ArtistDetailView> {

    /**
     * Page size sent with every channel request.
     */
    private static final int CHANNEL_COUNT_PER_PAGE = 10;

    private Subscription artistDetailSubscription;
    private Artist artist;
    private ListChannelEnt listChannelEnt;
    /**
     * Index of the next channel page to request, starting at 1 and advanced only when the server
     * reports more pages.
     */
    private int currentPageIndex = 1;
    /**
     * NONE means no channel request is pending; LOAD_NEW or LOAD_MORE makes loadMoreArtistChannels
     * refuse to start another.
     */
    private LoadDataState loadDataState = LoadDataState.NONE;

    public ArtistDetailPresenter(Artist artist) {
        this.artist = artist;
    }

    public Artist getArtist() {
        return artist;
    }

    /**
     * Shows the artist already held so the screen has content while both requests run; the view is
     * cast to Fragment, so it must be one.
     */
    public void onNewViewStateInstance() {
        if (isViewAttached()) {
            Util.notifyGA(((Fragment)getView()).getContext(), "Android.Artist");
            getView().displayArtistDetail(artist);
            loadArtistDetail();
            loadArtistChannels();
        }
    }

    public void loadArtistDetail() {
        if (isViewAttached()) {
            // Stored in its own field rather than passed to addSubscription, and cancelled in
            // detachView; showLoading runs when the request is subscribed.
            artistDetailSubscription = NetworkService.getArtistDetail(artist.id)
                    .doOnSubscribe(() -> getView().showLoading())
                    .subscribe(new SubscriberImpl<Artist>() {
                        @Override
                        public void onNext(Artist artistDetail) {
                            // Replaces the held artist, so later share and description actions use
                            // the fetched detail and its linkShare.
                            artist = artistDetail;
                            getView().hideLoading();
                            getView().displayArtistDetail(artist);
                        }

                        @Override
                        public void onError(Throwable e) {
                            getView().hideLoading();
                            getView().showCrouton(R.string.get_artist_detail_fail, false);
                        }
                    });
        }
    }

    public void loadArtistChannels() {
        if (isViewAttached()) {

            // If an earlier channel request is still pending, subscriptions are cleared before
            // reloading from page 1.
            if (loadDataState != LoadDataState.NONE) {
                unsubscribeAllSubscriptions();
            }

            loadDataState = LoadDataState.LOAD_NEW;

            currentPageIndex = 1;
            addSubscription(NetworkService.getArtistChannels(artist.id, currentPageIndex, CHANNEL_COUNT_PER_PAGE)
                    .subscribe(new SubscriberImpl<ListChannelEnt>() {
                        @Override
                        public void onNext(ListChannelEnt channelEnt) {
                            listChannelEnt = channelEnt;
                            loadDataState = LoadDataState.NONE;

                            getView().hideLoading();
                            // A missing or empty list shows nothing, but the envelope is still
                            // kept so its loadmore flag guards later pages.
                            if (channelEnt.channels != null && channelEnt.channels.size() > 0) {
                                getView().displayArtistChannels(new ArrayList<>(channelEnt.channels));
                            }

                            // For example, if the first response has loadmore true, the index
                            // becomes 2 and the next loadMoreArtistChannels call requests page 2.
                            if (listChannelEnt.loadmore) {
                                currentPageIndex++;
                            }
                        }
                    }));
        }
    }

    public void loadMoreArtistChannels() {
        // Runs only when idle, after a first page has arrived and the server reported more pages,
        // so repeated calls during a request are ignored.
        if (loadDataState == LoadDataState.NONE && listChannelEnt != null && listChannelEnt.loadmore && isViewAttached()) {
            loadDataState = LoadDataState.LOAD_MORE;

            addSubscription(NetworkService.getArtistChannels(artist.id, currentPageIndex, CHANNEL_COUNT_PER_PAGE)
                    .subscribe(new SubscriberImpl<ListChannelEnt>() {
                        @Override
                        public void onNext(ListChannelEnt channelEnt) {
                            // Merges the new page into the stored list and copies its loadmore
                            // flag, so the next guard check sees the latest server answer.
                            listChannelEnt.channels.addAll(channelEnt.channels);
                            listChannelEnt.loadmore = channelEnt.loadmore;
                            loadDataState = LoadDataState.NONE;
                            getView().displayMoreArtistChannels(channelEnt.channels);

                            if (listChannelEnt.loadmore) {
                                currentPageIndex++;
                            }
                        }
                    }));
        }
    }

    public void onBtnMoreClicked() {
        if (isViewAttached()) {
            getView().showFullDescription(artist);
        }
    }

    public void onChannelClicked(Channel channel) {
        if (isViewAttached()) {
            EventBus.getDefault().post(new PlayChannelEvent(channel));
        }
    }

    public void onBtnBackClicked() {
        if (isViewAttached()) {
            getView().navigateBack();
        }
    }

    public void onBtnShareClicked() {
        if (isViewAttached()) {
            // Sharing needs a link; when linkShare is null or empty, only a message is shown.
            if (Util.isNullOrEmpty(artist.linkShare)) {
                getView().showCrouton(R.string.artist_link_share_empty, false);
            } else {
                getView().showActionSheetShareOptions();
            }
        }
    }

    public void onShareOptionsClicked(int position) {
        if (isViewAttached()) {
            // position is the index chosen in the share action sheet. 0 posts a Facebook share
            // event, 1 copies the link through MainActivity, and any other value does nothing.
            switch (position) {
                case 0:
                    // Facebook
                    EventBus.getDefault().post(new ShareFbEvent(artist.linkShare));
                    break;
                case 1:
                    // Get Link
                    ((MainActivity)((Fragment)getView()).getActivity()).copyLink(artist.linkShare);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void attachView(ArtistDetailView view) {
        super.attachView(view);
        // Registering on attach lets onHideArtistFullDescriptionEvent receive events while a view
        // is attached.
        EventBus.getDefault().register(this);
    }


    @Override
    public void detachView(boolean retainInstance) {
        EventBus.getDefault().unregister(this);
        super.detachView(retainInstance);
        // The artist detail request is kept outside addSubscription, so it is cancelled here
        // explicitly.
        if (artistDetailSubscription != null && !artistDetailSubscription.isUnsubscribed()) {
            artistDetailSubscription.unsubscribe();
        }
    }

    /**
     * Handles the event posted by ArtistFullDescriptionPresenter.onTitleClicked, delivered on the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideArtistFullDescriptionEvent(HideArtistFullDescriptionEvent event) {
        if (isViewAttached()) {
            getView().hideFullDescription();
        }
    }
}

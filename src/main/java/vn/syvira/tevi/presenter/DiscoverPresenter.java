/*
 * Loads the discover page by fetching top keywords and genre groups together into one
 * DiscoverPageEnt, and moves the view through its loading, content and error states. Taps on
 * keywords, genres, the logo and the search button become EventBus events for other screens to
 * handle, and nothing is posted unless a view is attached. A reselect of the current tab scrolls
 * the view back to the top.
 */
package vn.syvira.tevi.presenter;

import android.support.v4.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;

import vn.syvira.tevi.R;
import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.base.SubscriberImpl;
import vn.syvira.tevi.model.Artist;
import vn.syvira.tevi.model.Channel;
import vn.syvira.tevi.model.DiscoverPageEnt;
import vn.syvira.tevi.model.Genre;
import vn.syvira.tevi.model.TopKeywordEnt;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.model.eventbus.AppLogoClickEvent;
import vn.syvira.tevi.model.eventbus.CurrentTabReselectedEvent;
import vn.syvira.tevi.model.eventbus.PlayChannelEvent;
import vn.syvira.tevi.model.eventbus.PlayVideoEvent;
import vn.syvira.tevi.model.eventbus.ShowArtistDetailEvent;
import vn.syvira.tevi.model.eventbus.ShowGenreEvent;
import vn.syvira.tevi.model.eventbus.ShowPrimaryGenreEvent;
import vn.syvira.tevi.model.eventbus.ShowSearchPageEvent;
import vn.syvira.tevi.service.NetworkService;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.DiscoverView;

public class DiscoverPresenter extends DataPresenter<DiscoverView> {

    @Override
    public void onNewViewStateInstance() {
        super.onNewViewStateInstance();
        // The cast needs the view to be a Fragment; any other view type throws here. The screen is
        // logged once per new view state.
        if(isViewAttached()) Util.notifyGA(((Fragment) getView()).getContext(),"Android.Discover");
    }

    @Override
    public void loadData(){
        // zip emits a single DiscoverPageEnt only after both requests have delivered. If either
        // request fails, onError runs instead and no partial page is shown.
        addSubscription(Observable.zip(NetworkService.getTopKeywords(),NetworkService.getMultiGenres(),
                (topKeywordEnts, genres) -> {
                    DiscoverPageEnt discoverPageEnt = new DiscoverPageEnt();
                    discoverPageEnt.topKeywordList = topKeywordEnts;
                    discoverPageEnt.genreList = genres;
                    return discoverPageEnt;
                })
                .doOnSubscribe(() -> getView().showLoading())
                .subscribe(new SubscriberImpl<DiscoverPageEnt>() {
                    @Override
                    public void onNext(DiscoverPageEnt discoverPageEnt) {
                        getView().hideLoading();
                        getView().displayData(discoverPageEnt);
                        getView().showContentView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().hideLoading();
                        // The same message is shown whichever of the two requests failed.
                        getView().showError(R.string.get_top_keywords_fail);
                    }
                })
        );

    }

    public void onTopKeywordClicked(TopKeywordEnt topKeywordEnt){
        if (isViewAttached()) {
            Util.notifyGA(((Fragment) getView()).getContext(),"Android_top_keywords");

            // The item key becomes the id of a bare model object, and no other field is set. A
            // type other than these three cases posts nothing.
            switch (topKeywordEnt.type) {
                case VIDEO:
                    Video video = new Video();
                    video.setVideoId(topKeywordEnt.itemKey);
                    EventBus.getDefault().post(new PlayVideoEvent(video));
                    break;
                case CHANNEL:
                    Channel channel = new Channel();
                    channel.id = topKeywordEnt.itemKey;
                    EventBus.getDefault().post(new PlayChannelEvent(channel));
                    break;
                case ARTIST:
                    Artist artist = new Artist();
                    artist.id = topKeywordEnt.itemKey;
                    EventBus.getDefault().post(new ShowArtistDetailEvent(artist));
                    break;
            }
        }
    }

    public void onPrimaryGenreClicked(String genreId){
        if (isViewAttached()){
            EventBus.getDefault().post(new ShowPrimaryGenreEvent(genreId));
        }
    }

    public void onChildGenreClicked(Genre childGenre){
        if (isViewAttached()){
            EventBus.getDefault().post(new ShowGenreEvent(childGenre));
        }
    }

    public void onBtnLogoClicked() {
        // The tab is identified by its enum position, so reordering Constants.MainTab changes the
        // value that receivers get.
        if (isViewAttached()) EventBus.getDefault().post(new AppLogoClickEvent(Constants.MainTab.DISCOVERY.ordinal()));
    }

    public void onBtnSearchClicked() {
        if (isViewAttached()) EventBus.getDefault().post(new ShowSearchPageEvent());
    }

    /**
     * MAIN delivery runs this on the UI thread, so the view can be scrolled directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCurrentTabReselectedEvent(CurrentTabReselectedEvent event) {
        if (isViewAttached()) {
            getView().smoothScrollToTop();
        }
    }

}

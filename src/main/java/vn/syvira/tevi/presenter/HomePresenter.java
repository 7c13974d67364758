/*
 * Loads the home page in one network call and shows it. It tracks progress in loadDataState, so a
 * new load cancels one still pending. Video, channel and genre clicks are not handled here; they
 * are posted as EventBus events. A logo click or a reselected current tab smooth-scrolls the list
 * to the top.
 */
package vn.syvira.tevi.presenter;

import android.support.v4.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.base.SubscriberImpl;
import vn.syvira.tevi.model.Channel;
import vn.syvira.tevi.model.HomePageViewEnt;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.model.eventbus.CurrentTabReselectedEvent;
import vn.syvira.tevi.model.eventbus.PlayChannelEvent;
import vn.syvira.tevi.model.eventbus.PlayVideoEvent;
import vn.syvira.tevi.model.eventbus.ShowPrimaryGenreEvent;
import vn.syvira.tevi.service.NetworkService;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.HomeView;

public class HomePresenter extends DataPresenter<HomeView> {
    @Override
    public void onNewViewStateInstance() {
        super.onNewViewStateInstance();
        if (isViewAttached()) {
            Util.notifyGA(((Fragment) getView()).getContext(), "Android.Home");
        }
    }

    @Override
    public void loadData() {
        if (isViewAttached()) {
            // A state other than NONE means an earlier load is still pending. Every subscription
            // is dropped first, so that result cannot land after the new one.
            if (loadDataState != Constants.LoadDataState.NONE) {
                unsubscribeAllSubscriptions();
            }

            // Set before subscribing and returned to NONE on both success and error, so a finished
            // load is never cancelled by the next call.
            loadDataState = Constants.LoadDataState.LOAD_NEW;
            addSubscription(NetworkService.getHomePage()
                    .doOnSubscribe(() -> getView().showLoading())
                    .subscribe(new SubscriberImpl<HomePageViewEnt>() {
                        @Override
                        public void onNext(HomePageViewEnt homePageViewEnt) {
                            loadDataState = Constants.LoadDataState.NONE;
                            getView().hideLoading();
                            getView().displayHomeList(homePageViewEnt);
                            getView().showContentView();
                            // Each successful load jumps straight to the top, unlike the smooth
                            // scroll used for logo clicks and tab reselection.
                            getView().scrollToTop();
                        }

                        @Override
                        public void onError(Throwable e) {
                            loadDataState = Constants.LoadDataState.NONE;
                            getView().hideLoading();
                            getView().showError(e);
                        }
                    }));
        }
    }

    public void onLogoClicked() {
        if (isViewAttached()) {
            getView().smoothScrollToTop();
        }
    }

    public void onSearchClicked() {
        if (isViewAttached()) {
            getView().navigateToSearchPage();
        }
    }

    public void onVideoClicked(Video video) {
        if (isViewAttached()) {
            EventBus.getDefault().post(new PlayVideoEvent(video));
        }
    }

    public void onChannelClicked(Channel channel) {
        if (isViewAttached()) {
            EventBus.getDefault().post(new PlayChannelEvent(channel));
        }
    }

    public void onPrimaryGenresClicked(String genreId) {
        if (isViewAttached()) {
            // The genre id is forwarded as given; resolving it is left to whoever receives
            // ShowPrimaryGenreEvent.
            EventBus.getDefault().post(new ShowPrimaryGenreEvent(genreId));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCurrentTabReselectedEvent(CurrentTabReselectedEvent event) {
        if (isViewAttached()) {
            getView().smoothScrollToTop();
        }
    }
}

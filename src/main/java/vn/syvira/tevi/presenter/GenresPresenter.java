/*
 * Drives a genre screen: it shows a primary genre, fetches that genre's child genres from the
 * network and hands them to the view as tabs, and forwards filter, tab and coach-mark actions.
 * Switching primary genre hides the genre panel and waits through Util.delayExecute(500). It
 * reloads the child genres only if the genre really changed. The sort type and the initial child
 * genre id live here, and the view reads them back through the getters. The id is cleared when
 * another primary genre is picked or the view detaches.
 */
package vn.syvira.tevi.presenter;

import android.support.v4.app.Fragment;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;

import vn.syvira.tevi.R;
import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.base.SubscriberImpl;
import vn.syvira.tevi.model.Genre;
import vn.syvira.tevi.model.eventbus.FilterGenreEvent;
import vn.syvira.tevi.model.eventbus.GenreAllTabReselectedEvent;
import vn.syvira.tevi.model.eventbus.GenreCoachMarkDismissedEvent;
import vn.syvira.tevi.model.eventbus.GenrePageScrolledEvent;
import vn.syvira.tevi.service.NetworkService;
import vn.syvira.tevi.util.PrefUtil;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.GenresView;

public class GenresPresenter extends DataPresenter<GenresView> {

    /**
     * Last child genre list delivered by loadData; each successful load replaces it outright.
     */
    private List<Genre> childGenres;
    private Constants.PrimaryGenre primaryGenre;
    /**
     * Current sort type, starting at NEW and changed only through onTypeFilterSelected.
     */
    private Constants.QueryParamType queryParamType = Constants.QueryParamType.NEW;
    /**
     * Child genre given at construction; onPrimaryGenreClicked and detachView reset it to an empty
     * string, so getInitChildGenreId stops reporting it after either.
     */
    private String initChildGenreId = "";

    public GenresPresenter(Constants.PrimaryGenre primaryGenre, String initChildGenreId) {
        this.primaryGenre = primaryGenre;
        this.initChildGenreId = initChildGenreId;
    }

    public String getInitChildGenreId() {
        return initChildGenreId;
    }

    public Constants.QueryParamType getQueryParamType() {
        return queryParamType;
    }

    @Override
    public void onNewViewStateInstance() {
        super.onNewViewStateInstance();
        if (isViewAttached()) {
            getView().displayPrimaryGenre(primaryGenre);
            switch (primaryGenre) {
                case SHORT_FILM:
                    Util.notifyGA(((Fragment) getView()).getContext(), "Android.Shortfilm");
                    break;
                case TV_SHOW:
                    Util.notifyGA(((Fragment) getView()).getContext(), "Android.TVShow");
                    break;
                case ENTERTAINMENT:
                    Util.notifyGA(((Fragment) getView()).getContext(), "Android.Relax");
                    break;
            }
        }
    }

    @Override
    public void loadData() {
        if (isViewAttached()) {
            addSubscription(NetworkService.getGenres(primaryGenre.getGenreId())
                    .subscribe(new SubscriberImpl<List<Genre>>() {
                        @Override
                        public void onNext(List<Genre> genres) {
                            childGenres = genres;
                            getView().showContentView();
                            getView().displayGenreTabs(childGenres);
                        }

                        @Override
                        public void onError(Throwable e) {
                            getView().showCrouton(R.string.load_data_fail, false);
                        }
                    }));
        }
    }

    public void onBtnBackPressed() {
        if (isViewAttached()) {
            getView().navigateBack();
        }
    }

    public void onGenreAllTabSelected() {
        if (isViewAttached()) {
            EventBus.getDefault().post(new GenreAllTabReselectedEvent());
        }
    }

    public void onGenreNameClicked(boolean expanded) {
        if (isViewAttached()) {
            if (expanded) {
                getView().hidePrimaryGenres();
            } else {
                getView().showPrimaryGenres();
            }
        }
    }

    public void onGenreFilterCheck(boolean isChecked) {
        if (isViewAttached()) {
            if (isChecked) {
                getView().showPopupFilter();
            } else {
                getView().hidePopupFilter();
            }
        }
    }

    public void onPopupFilterShow() {
        if (isViewAttached()) {
            getView().setCheckStateBtnFilter(true);
        }
    }

    public void onPopupFilterDismiss() {
        if (isViewAttached()) {
            getView().setCheckStateBtnFilter(false);
        }
    }

    public void onTypeFilterSelected(Constants.QueryParamType type) {
        // Reselecting the type already in force posts no FilterGenreEvent, so the event goes out
        // only on a real change away from the stored type.
        if (isViewAttached() && type != queryParamType) {
            queryParamType = type;
            EventBus.getDefault().post(new FilterGenreEvent(type));
        }
    }

    public void onPrimaryGenreClicked(String genreId) {
        if (isViewAttached()) {
            // Cleared before the switch, so the child id picked at construction no longer applies
            // to the new genre.
            initChildGenreId = "";
            // The panel is hidden inside the Observable, so the hide happens at subscription. The
            // genre change then waits for Util.delayExecute(500) to emit.
            addSubscription(Observable.create(new Observable.OnSubscribe<Void>() {
                @Override
                public void call(Subscriber<? super Void> subscriber) {
                    getView().hidePrimaryGenres();
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                }
            }).flatMap(aVoid -> Util.delayExecute(500))
                    .subscribe(new SubscriberImpl<Long>() {
                        @Override
                        public void onNext(Long tick) {
                            // Picking the genre already shown still hides the panel but skips the
                            // redisplay and the reload.
                            Constants.PrimaryGenre genre = Constants.PrimaryGenre.getPrimaryGenreFromId(genreId);
                            if (primaryGenre != genre) {
                                primaryGenre = genre;
                                getView().displayPrimaryGenre(primaryGenre);
                                loadData();
                            }
                        }
                    }));
        }
    }

    public void onPrimaryGenresBottomViewClicked() {
        if (isViewAttached()) {
            getView().hidePrimaryGenres();
        }
    }

    public void onCoachMarkDismiss(String key) {
        if (isViewAttached()) {
            PrefUtil.setCoachMarkViewed(key);
        }
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        // Reset after the superclass detaches, so a reattached view reads an empty initial child
        // id.
        initChildGenreId = "";
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGenrePageScrolledEvent(GenrePageScrolledEvent event) {
        if (isViewAttached()) {
            if (event.tabPosition == 0) {
                getView().changeGenreAllTabIndicatorColor(event.positionOffset != 0 ? R.color.transparent : R.color.blue);
                getView().changeGenreAllTabTextColor(R.color.blue, event.positionOffset > 0.5f ? R.color.tab_text_color : R.color.blue);
            } else {
                getView().changeGenreAllTabIndicatorColor(R.color.tab_bg);
                getView().changeGenreAllTabTextColor(R.color.tab_text_color, R.color.tab_text_color);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGenreCoachMarkDismissedEvent(GenreCoachMarkDismissedEvent event) {
        if (isViewAttached()) {
            // After another coach mark is dismissed, the genres coach mark is shown unless it
            // is already recorded as viewed.
            if (!PrefUtil.isCoachMarkViewed(PrefUtil.COACHMARK_GENRES)) {
                getView().showCoachMarkGenres();
            }
        }
    }
}

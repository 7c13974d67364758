/*
 * Shows a row of child-genre tabs, picks an initial tab by genre id once, and shows a coach mark
 * until it has been marked viewed. Page scrolls are passed on over EventBus. While attached, the
 * presenter also listens for a reselected "all" tab and for filter changes. Bus registration lasts
 * from attachView to detachView.
 */
package vn.syvira.tevi.presenter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.model.Genre;
import vn.syvira.tevi.model.eventbus.FilterGenreEvent;
import vn.syvira.tevi.model.eventbus.GenreAllTabReselectedEvent;
import vn.syvira.tevi.model.eventbus.GenreCoachMarkDismissedEvent;
import vn.syvira.tevi.model.eventbus.GenrePageScrolledEvent;
import vn.syvira.tevi.util.PrefUtil;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.ChildGenresView;

public class ChildGenresPresenter extends BasePresenter<ChildGenresView> {

    private List<Genre> genres;
    private Constants.QueryParamType queryParamType = Constants.QueryParamType.NEW;
    private String initChildGenreId = "";
    /**
     * One mutable instance is posted for every scroll. A receiver that keeps a reference will see
     * its fields change on the next scroll.
     */
    private GenrePageScrolledEvent genrePageScrolledEvent = new GenrePageScrolledEvent(0, 0.0f);

    public ChildGenresPresenter(List<Genre> genres, Constants.QueryParamType queryParamType,
                                String initChildGenreId) {
        this.genres = genres;
        this.queryParamType = queryParamType;
        this.initChildGenreId = initChildGenreId;
    }

    public Constants.QueryParamType getQueryParamType() {
        return queryParamType;
    }

    public void onNewViewStateInstance() {
        // A null or empty genre list shows no tabs and no coach mark.
        if (isViewAttached() && genres != null && genres.size() > 0) {
            getView().displayGenreTabs(genres);

            // Example: genres with ids "a", "b", "c" and initChildGenreId "b" select tab 1. If no
            // id matches, the field stays set and is searched again on the next call.
            if (!Util.isNullOrEmpty(initChildGenreId)) {
                for (int i = 0; i < genres.size(); i++) {
                    if (initChildGenreId.equals(genres.get(i).id)) {
                        getView().selectTab(i);
                        // Cleared after the first match so a later view state does not force the
                        // same tab over the user's choice.
                        initChildGenreId = "";
                        break;
                    }
                }
            }

            // The coach mark shows on every new view state until onCoachMarkDismiss stores this
            // key as viewed.
            if (!PrefUtil.isCoachMarkViewed(PrefUtil.COACHMARK_CHILD_GENRES)) {
                getView().showCoachMark();
            }
        }
    }

    public void onGenrePageScrolled(int position, float positionOffset) {
        if (isViewAttached()) {
            genrePageScrolledEvent.tabPosition = position;
            genrePageScrolledEvent.positionOffset = positionOffset;
            EventBus.getDefault().post(genrePageScrolledEvent);
        }
    }

    @Override
    public void attachView(ChildGenresView view) {
        super.attachView(view);
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView(boolean retainInstance) {
        EventBus.getDefault().unregister(this);
        super.detachView(retainInstance);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGenreAllTabSelectedEvent(GenreAllTabReselectedEvent event) {
        if (isViewAttached()) {
            // Selects index 0, the first tab in the list given to the constructor.
            getView().selectTab(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilterGenreEvent(FilterGenreEvent event) {
        if (isViewAttached()) {
            // Stored so that getQueryParamType reports the latest filter, not the one the
            // constructor was given.
            queryParamType = event.queryParamType;
            getView().setGenreFilterType(queryParamType);
        }
    }

    public void onCoachMarkDismiss(String key) {
        if (isViewAttached()) {
            // Only a key equal to COACHMARK_CHILD_GENRES stops the coach mark in
            // onNewViewStateInstance. The dismissal event is posted for whatever key is passed.
            PrefUtil.setCoachMarkViewed(key);
            EventBus.getDefault().post(new GenreCoachMarkDismissedEvent());
        }
    }
}

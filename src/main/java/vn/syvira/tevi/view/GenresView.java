package vn.syvira.tevi.view;

import java.util.List;

import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.model.Genre;

/**
 * DataView for the genre tabs. Primary genres and the filter popup are shown and hidden
 * separately.
 */
public interface GenresView extends DataView {

    void displayGenreTabs(List<Genre> genres);

    void changeGenreAllTabTextColor(int colorNormalId, int colorSelectedId);

    void changeGenreAllTabIndicatorColor(int color);

    void showPrimaryGenres();

    void hidePrimaryGenres();

    void setCheckStateBtnFilter(boolean isFiltering);

    void showPopupFilter();

    void hidePopupFilter();

    void showCoachMarkGenres();

    void displayPrimaryGenre(Constants.PrimaryGenre primaryGenre);

    void navigateBack();

    void showCrouton(int messageId, boolean isSuccess);
}

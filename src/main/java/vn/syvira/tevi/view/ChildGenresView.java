/*
 * MVP view contract for a tabbed child-genre screen. The presenter supplies the genre tabs, the
 * filter type and which tab index to select, and can also show messages and a coach mark.
 */
package vn.syvira.tevi.view;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.model.Genre;

public interface ChildGenresView extends MvpView {
    void displayGenreTabs(List<Genre> genres);
    void setGenreFilterType(Constants.QueryParamType queryParamType);
    void selectTab(int index);
    void showCrouton(int textId, boolean isSuccess);
    void showCoachMark();
}

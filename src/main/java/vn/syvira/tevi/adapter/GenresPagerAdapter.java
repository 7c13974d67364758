/*
 * Exposes at most one pager page: none until setGenres supplies a list, then a single
 * ChildGenresFragment. Each getItem call builds a new fragment whose presenter holds the whole
 * genre list, the query type and the initial child genre id. Those setters must therefore run
 * before the pager asks for the page.
 */
package vn.syvira.tevi.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.fragment.ChildGenresFragment;
import vn.syvira.tevi.model.Genre;
import vn.syvira.tevi.presenter.ChildGenresPresenter;

public class GenresPagerAdapter extends FragmentStatePagerAdapter {
    private List<Genre> genres;
    private Constants.QueryParamType queryParamType;
    private String initChildGenreId = "";

    public GenresPagerAdapter(FragmentManager fm, String initChildGenreId) {
        super(fm);
        this.initChildGenreId = initChildGenreId;
    }

    public void setGenres(List<Genre> childGenres) {
        this.genres = childGenres;
    }

    public void setQueryParamType(Constants.QueryParamType queryParamType) {
        this.queryParamType = queryParamType;
    }

    @Override
    public Fragment getItem(int position) {
        ChildGenresFragment fragment = new ChildGenresFragment();

        fragment.setPresenter(new ChildGenresPresenter(genres, queryParamType, initChildGenreId));

        return fragment;
    }

    @Override
    public int getCount() {
        // Any non-null list, even an empty one, gives one page, and getPageTitle then reads its
        // first element.
        return (genres != null ? 1 : 0);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return genres.get(0).name;
    }

    /**
     * Because the saved state is dropped, the page fragment is rebuilt through getItem instead of
     * being restored by FragmentStatePagerAdapter.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // Saved fragment state is not restored
    }
}

/*
 * Builds a pager with one page per genre. Each page is a new GridChannelsFragment whose presenter
 * is created from that genre and the shared query parameter type, and the genre names serve as
 * page titles. The setters only store values, and getCount returns 0 until a genre list is set.
 */
package vn.syvira.tevi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.fragment.GridChannelsFragment;
import vn.syvira.tevi.model.Genre;
import vn.syvira.tevi.presenter.GenrePresenter;

public class ChildGenresPagerAdapter extends FragmentStatePagerAdapter {

    private List<Genre> genres;
    private Constants.QueryParamType queryParamType;

    public ChildGenresPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setGenres(List<Genre> genres) {
        this.genres = genres;
    }

    public void setQueryParamType(Constants.QueryParamType queryParamType) {
        this.queryParamType = queryParamType;
    }

    @Override
    public Fragment getItem(int position) {
        GridChannelsFragment genreChannelsFragment = new GridChannelsFragment();
        // queryParamType is read only when a page's fragment is created, so changing it later
        // affects only fragments created after that.
        genreChannelsFragment.setPresenter(new GenrePresenter(genres.get(position), queryParamType));
        return genreChannelsFragment;
    }

    @Override
    public int getCount() {
        return genres != null ? genres.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Assumes genres is set; getCount returns 0 while it is null, so the pager should not ask
        // for a title then.
        return genres.get(position).name;
    }
}

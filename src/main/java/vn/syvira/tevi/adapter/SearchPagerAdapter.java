/*
 * Backs a search screen's tabbed pager with one page per SearchTabs constant, in that enum's
 * order, each titled from its string resource. Each page is a new fragment given a search
 * presenter built from the keyword held at the moment the page is created.
 */
package vn.syvira.tevi.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import vn.syvira.tevi.R;
import vn.syvira.tevi.fragment.GridChannelsFragment;
import vn.syvira.tevi.fragment.GridVideosFragment;
import vn.syvira.tevi.fragment.ListArtistsFragment;
import vn.syvira.tevi.presenter.SearchGridChannelsPresenter;
import vn.syvira.tevi.presenter.SearchGridVideosPresenter;
import vn.syvira.tevi.presenter.SearchListArtistsPresenter;

public class SearchPagerAdapter extends FragmentStatePagerAdapter {
    private Context context;
    /**
     * Starts empty and is passed to every presenter that getItem creates.
     */
    private String keyword = "";

    public SearchPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    /**
     * Only affects pages created afterwards. Pages already built keep the presenter with the old
     * keyword.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Position is the SearchTabs ordinal, so positions run from 0 to getCount() - 1.
        SearchTabs tab = SearchTabs.values()[position];
        switch (tab) {
            case VIDEOS:
                fragment = new GridVideosFragment();
                GridVideosFragment gridVideosFragment = (GridVideosFragment) fragment;
                gridVideosFragment.setPresenter(new SearchGridVideosPresenter(keyword));
                break;

            case CHANNELS:
                fragment = new GridChannelsFragment();
                GridChannelsFragment gridChannelsFragment = (GridChannelsFragment) fragment;
                gridChannelsFragment.setPresenter(new SearchGridChannelsPresenter(keyword));
                break;

            case ARTISTS:
                fragment = new ListArtistsFragment();
                ListArtistsFragment listArtistsFragment = (ListArtistsFragment) fragment;
                listArtistsFragment.setPresenter(new SearchListArtistsPresenter(keyword));
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return SearchTabs.values().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(SearchTabs.values()[position].getTitleId());
    }

    /**
     * Constant order sets tab order and count. titleId is a string resource read by getPageTitle.
     */
    public enum SearchTabs {
        VIDEOS(R.string.video),
        CHANNELS(R.string.channel),
        ARTISTS(R.string.artist),
        ;
        private int titleId;
        SearchTabs(int titleId) {
            this.titleId = titleId;
        }
        public int getTitleId() {
            return titleId;
        }
    };
}

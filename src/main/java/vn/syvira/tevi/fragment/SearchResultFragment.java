/*
 * Shows search results as tabs over a ViewPager. The keyword arrives in the arguments and is
 * handed to SearchPagerAdapter, which provides one page per SearchTabs value. Tabs are added in
 * enum order and linked to the pager in both directions. Each page selection sends an analytics
 * event, and setKeywordToAdapter lets the presenter change the keyword later.
 */
package vn.syvira.tevi.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.SearchPagerAdapter;
import vn.syvira.tevi.base.BaseFragment;
import vn.syvira.tevi.presenter.SearchResultPresenter;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.SearchResultView;

public class SearchResultFragment extends BaseFragment<SearchResultView, SearchResultPresenter> implements SearchResultView {

    private static final String ARG_KEYWORD = "keyword";
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SearchPagerAdapter pagerAdapter;

    /**
     * Puts the keyword in the arguments, so the framework restores it when it recreates the
     * fragment.
     */
    public static SearchResultFragment newInstance(String keyword) {
        Bundle args = new Bundle();
        args.putString(ARG_KEYWORD, keyword);
        SearchResultFragment fragment = new SearchResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_search_result;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //initialize components
        tabLayout = (TabLayout) view.findViewById(R.id.search_result_tabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.search_result_viewPager);

        //set view pager for tab layout, init adapter
        pagerAdapter = new SearchPagerAdapter(getContext(), getChildFragmentManager());
        // getArguments is non-null only for instances built through newInstance.
        pagerAdapter.setKeyword(getArguments().getString(ARG_KEYWORD));
        viewPager.setAdapter(pagerAdapter);

        //add tabs to tab layout
        for (SearchPagerAdapter.SearchTabs tab : SearchPagerAdapter.SearchTabs.values()) {
            tabLayout.addTab(tabLayout.newTab().setText(tab.getTitleId()));
        }
        // Deferred to the tab layout's message queue, so the linking runs after the current setup
        // finishes rather than inside it.
        tabLayout.post(() -> tabLayout.setupWithViewPager(viewPager));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        //google analytics
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The position is used as the enum ordinal: position 1 maps to the second
                // SearchTabs constant. A constant not listed in the switch sends no event.
                SearchPagerAdapter.SearchTabs tab = SearchPagerAdapter.SearchTabs.values()[position];
                switch (tab) {
                    case VIDEOS:
                        Util.notifyGA(getContext(), "Android.SearchVideo");
                        break;
                    case CHANNELS:
                        Util.notifyGA(getContext(), "Android.SearchChannel");
                        break;
                    case ARTISTS:
                        Util.notifyGA(getContext(), "Android.SearchArtist");
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @NonNull
    @Override
    public SearchResultPresenter createPresenter() {
        return new SearchResultPresenter();
    }

    @Override
    public void setKeywordToAdapter(String keyword) {
        // Updates the adapter created in onViewCreated, so it only works after the view exists.
        pagerAdapter.setKeyword(keyword);
    }

}

/*
 * Shows the discover page: a sectioned list inside a pull-to-refresh layout, under a top bar whose
 * logo and search buttons report to the presenter. Pulling to refresh asks the presenter to load
 * data. The presenter answers through showLoading, hideLoading, displayData, and either
 * showContentView or showErrorView, the last two swapping the list for a text error view. Taps on
 * keywords and genres in the list are passed to the presenter unchanged.
 */
package vn.syvira.tevi.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.DiscoverAdapter;
import vn.syvira.tevi.base.BaseFragment;
import vn.syvira.tevi.model.DiscoverPageEnt;
import vn.syvira.tevi.model.Genre;
import vn.syvira.tevi.model.TopKeywordEnt;
import vn.syvira.tevi.presenter.DiscoverPresenter;
import vn.syvira.tevi.util.DialogUtil;
import vn.syvira.tevi.view.DiscoverView;

public class DiscoverFragment extends BaseFragment<DiscoverView, DiscoverPresenter>
        implements DiscoverView, SwipeRefreshLayout.OnRefreshListener, DiscoverAdapter.DiscoverListener, View.OnClickListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private DiscoverAdapter discoverAdapter;
    private RecyclerView rvList;
    private TextView errorView;

    @Override protected int getFragmentLayoutId() { return R.layout.fragment_discover; }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.top_bar_tvTitle)).setText(R.string.main_tab_discovery);

        ImageButton btnLogo = (ImageButton) view.findViewById(R.id.top_bar_btnLeft);
        btnLogo.setImageResource(R.drawable.ic_app_logo);
        btnLogo.setOnClickListener(this);

        ImageButton btnSearch = (ImageButton) view.findViewById(R.id.top_bar_btnRight);
        btnSearch.setImageResource(R.drawable.selector_button_search);
        btnSearch.setOnClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.discover_swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.progress_colors));
        swipeRefreshLayout.setOnRefreshListener(this);

        rvList = (RecyclerView) view.findViewById(R.id.discover_rvList);
        discoverAdapter = new DiscoverAdapter();
        discoverAdapter.shouldShowHeadersForEmptySections(true);
        discoverAdapter.setDiscoverListener(this);
        rvList.setAdapter(discoverAdapter);
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Pull-to-refresh is enabled only while item 0 is fully visible, so a downward
                // drag in the middle of the list scrolls it instead of refreshing.
                if (swipeRefreshLayout != null) {
                    int firstCompletelyVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    swipeRefreshLayout.setEnabled(firstCompletelyVisibleItemPosition == 0);
                }
            }
        });

        errorView = (TextView) view.findViewById(R.id.errorView);
    }

    @Override public void onNewViewStateInstance() { super.onNewViewStateInstance(); getPresenter().onNewViewStateInstance(); }

    @Override public void showLoading() {
        // Both loading calls are posted with delays, 100 ms to show and 600 ms to hide. A hide
        // issued 50 ms after a show therefore still lands last: the spinner turns on at 100 ms and
        // off at 650 ms.
        swipeRefreshLayout.postDelayed(() -> swipeRefreshLayout.setRefreshing(true), 100);
    }

    @Override public void hideLoading() { swipeRefreshLayout.postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 600); }

    @Override public void showError(int msgId) {
        // msgId is not used; the same load-failure message is always shown.
        DialogUtil.showCrouton(getActivity(), R.string.load_data_fail, false);
    }

    @Override public void displayData(DiscoverPageEnt discoverPageEnt) {
        discoverAdapter.setData(discoverPageEnt);
        discoverAdapter.notifyDataSetChanged();
        // The scroll is posted to the view's message queue rather than run straight after the data
        // change, and it returns the user to the top of the refreshed page.
        rvList.post(() -> rvList.smoothScrollToPosition(0));
    }

    @Override public void smoothScrollToTop() { rvList.smoothScrollToPosition(0); }

    @Override @NonNull public DiscoverPresenter createPresenter() { return new DiscoverPresenter(); }

    @Override public void onRefresh() { getPresenter().loadData(); }

    @Override public void onTopKeywordClicked(TopKeywordEnt topKeywordEnt) {
        getPresenter().onTopKeywordClicked(topKeywordEnt);
    }

    @Override public void onPrimaryGenreClicked(String genreId) {
        getPresenter().onPrimaryGenreClicked(genreId);
    }

    @Override public void onChildGenreClicked(Genre childGenre) {
        getPresenter().onChildGenreClicked(childGenre);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_btnLeft:
                getPresenter().onBtnLogoClicked();
                break;
            case R.id.top_bar_btnRight:
                getPresenter().onBtnSearchClicked();
                break;
        }
    }

    /**
     * True when the adapter reports at least one item.
     */
    @Override public boolean hasDataOnUI() { return discoverAdapter.getItemCount() > 0; }

    @Override public void showErrorView(int imgResId, int msgResId) {
        swipeRefreshLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        // The image is placed above the text, because the second slot of
        // setCompoundDrawablesWithIntrinsicBounds is the top drawable.
        errorView.setCompoundDrawablesWithIntrinsicBounds(0, imgResId, 0, 0);
        errorView.setText(msgResId);
    }

    @Override public void showContentView() {
        // Reverses showErrorView; each of the two hides what the other shows.
        errorView.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
    }
}

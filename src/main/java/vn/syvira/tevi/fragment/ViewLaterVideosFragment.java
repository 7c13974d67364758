/*
 * Displays a pull-to-refresh, paged list of videos as the passive view of a presenter. The
 * presenter calls showLoading, hideLoading, displayData, displayMoreData, showEmpty and
 * showErrorView. The fragment passes user events back to the presenter: refresh, video taps, the
 * per-item more button, action sheet picks and scrolling to the last item. Three panels take turns
 * on screen: the swipe layout that holds the list, the empty view and the error view. Each show
 * method makes exactly one of them visible.
 */
package vn.syvira.tevi.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.ListVideosAdapter;
import vn.syvira.tevi.base.BaseFragment;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.presenter.ViewLaterVideosPresenter;
import vn.syvira.tevi.util.DialogUtil;
import vn.syvira.tevi.view.ViewLaterVideosView;

public class ViewLaterVideosFragment extends BaseFragment<ViewLaterVideosView, ViewLaterVideosPresenter> implements ViewLaterVideosView,
        SwipeRefreshLayout.OnRefreshListener, ListVideosAdapter.ListVideosListener {

    private RecyclerView rvList;
    private ListVideosAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView emptyView;
    private TextView errorView;

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_view_later_videos;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are looked up here, so every presenter callback below assumes onViewCreated has
        // already run.
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.progress_colors));
        swipeRefreshLayout.setOnRefreshListener(this);

        adapter = new ListVideosAdapter();
        // The more-button flag is read from the presenter once, when the adapter is built, so
        // later changes in the presenter do not reach this adapter.
        adapter.setShowBtnMore(getPresenter().isShowBtnMore());
        adapter.setListVideosListener(this);

        rvList = (RecyclerView) view.findViewById(R.id.rvList);
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scroll callbacks can still arrive after the fragment is detached, so paging is
                // skipped once the fragment is no longer added.
                if (!isAdded()) return;
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // With 20 items, a last visible index of 19 meets 19 >= 20 - 1 and triggers
                // loading. Every scroll event at the end calls loadMoreData again, and nothing
                // here stops repeated calls.
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // Reached the last item: request the next page
                if (lastVisibleItemPosition >= adapter.getItemCount() - 1) {
                    getPresenter().loadMoreData();
                }
            }
        });

        rvList.setAdapter(adapter);

        emptyView = (TextView) view.findViewById(R.id.emptyView);
        errorView = (TextView) view.findViewById(R.id.errorView);
    }

    @Override
    public void onNewViewStateInstance() {
        super.onNewViewStateInstance();
        getPresenter().onNewViewStateInstance();
    }

    @Override
    public void showLoading() {
        // The spinner is switched on after a 100 ms delay and off after 600 ms, both posted on the
        // layout. If show and hide are called together, the spinner appears at 100 ms and clears
        // at 600 ms, so it stays visible for about half a second.
        swipeRefreshLayout.postDelayed(() -> swipeRefreshLayout.setRefreshing(true), 100);
    }

    @Override
    public void hideLoading() {
        swipeRefreshLayout.postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 600);
    }

    @Override
    public void showCrouton(int msgId, boolean success) {
        DialogUtil.showCrouton(getActivity(), msgId, success);
    }

    @Override
    public void showActionSheet(Video video, int[] titleIds, int[] iconIds) {
        // The lambda captures the video, so the presenter receives both the item and the clicked
        // row index in the titleIds and iconIds arrays.
        DialogUtil.showActionSheetDialog(getContext(), titleIds, iconIds, (recyclerView, clickedView, position) -> {
            getPresenter().onActionSheetItemSelected(video, position);
        });
    }

    @Override
    public void showEmpty(int msgId, int iconId) {
        swipeRefreshLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);

        // The icon is drawn above the text; the 0 entries mean no drawable on the other three
        // sides.
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
        // A msgId of 0 falls back to the default empty string resource.
        emptyView.setText(msgId == 0 ? R.string.empty_text : msgId);
    }

    @Override
    public void displayData(List<Video> videos) {
        // A full load returns to the content panel and replaces the adapter's list, then rebinds
        // all rows.
        showContentView();
        adapter.setVideos(videos);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void displayMoreData(List<Video> videos) {
        // Only the RecyclerView is made visible here; the panel visibility set by showEmpty or
        // showErrorView is left as it is.
        rvList.setVisibility(View.VISIBLE);
        // The new page is appended in place to the list the adapter returns, so that list must
        // accept additions.
        adapter.getVideos().addAll(videos);
        adapter.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewLaterVideosPresenter createPresenter() {
        return new ViewLaterVideosPresenter();
    }

    @Override
    public void onRefresh() {
        // A pull gesture asks the presenter to load the data again.
        getPresenter().loadData();
    }

    @Override
    public void onVideoClicked(Video video) {
        getPresenter().onVideoClicked(video);
    }

    @Override
    public void onBtnMoreClicked(Video video) {
        getPresenter().onBtnMoreClicked(video);
    }

    @Override
    public boolean hasDataOnUI() {
        // The adapter's item count is the only test, so an empty list reports no data even while
        // it is on screen.
        return adapter.getItemCount() > 0;
    }

    @Override
    public void showErrorView(int imgResId, int msgResId) {
        swipeRefreshLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);

        // As in showEmpty, the image sits above the message text.
        errorView.setCompoundDrawablesWithIntrinsicBounds(0, imgResId, 0, 0);
        errorView.setText(msgResId);
    }

    @Override
    public void showContentView() {
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
    }
}

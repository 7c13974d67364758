/*
 * Shows a paged grid of videos and hands scrolling and taps to a presenter. onViewCreated wires
 * the adapter, the spacing and a scroll listener that requests the next page once the last item is
 * on screen. The presenter replies through displayData, displayMoreData or showEmpty, each of
 * which decides whether the grid or the empty text is visible. Appended pages and item clicks both
 * work on the adapter's video list.
 */
package vn.syvira.tevi.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.GridVideosAdapter;
import vn.syvira.tevi.base.BaseFragment;
import vn.syvira.tevi.base.OnRecyclerViewItemClickListener;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.presenter.GridVideosPresenter;
import vn.syvira.tevi.ui.GridSpacingItemDecoration;
import vn.syvira.tevi.view.GridVideosView;

public class GridVideosFragment extends BaseFragment<GridVideosView, GridVideosPresenter> implements GridVideosView, OnRecyclerViewItemClickListener {

    protected RecyclerView rvGrid;
    protected GridVideosAdapter adapter;
    protected ProgressBar loadingView;
    protected TextView tvEmpty;

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_grid_videos;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new GridVideosAdapter();
        adapter.setOnItemClickListener(this);
        rvGrid = (RecyclerView) view.findViewById(R.id.grid_videos_rvGrid);
        // Needs the layout to supply a GridLayoutManager; its span count drives the spacing, and
        // any other manager type fails this cast.
        rvGrid.addItemDecoration(new GridSpacingItemDecoration(((GridLayoutManager) rvGrid.getLayoutManager()).getSpanCount(), (int) getResources().getDimension(R.dimen.grid_item_padding), false));
        rvGrid.setAdapter(adapter);
        rvGrid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Ignores scrolling after the fragment is removed from its activity, so no page is
                // requested for a screen that is gone.
                if (isAdded()) {
                    int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    // For example, with 12 videos, position 11 becoming visible triggers
                    // loadMoreData, repeating on every scroll event while it stays visible; an
                    // empty grid gives -1 >= -1 and triggers as well.
                    if (lastVisibleItemPosition >= rvGrid.getAdapter().getItemCount() - 1) {
                        getPresenter().loadMoreData();
                    }
                }
            }
        });
        loadingView = (ProgressBar) view.findViewById(R.id.grid_videos_loadingView);
        tvEmpty = (TextView) view.findViewById(R.id.grid_videos_tvEmpty);
    }

    @Override
    public void onNewViewStateInstance() {
        super.onNewViewStateInstance();
        getPresenter().onNewViewStateInstance();
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showError() {
    }

    @Override
    public void showEmpty(int msgId) {
        rvGrid.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.VISIBLE);
        tvEmpty.setText(msgId);
    }

    @Override
    public void displayData(List<Video> videos) {
        // Full replacement: hides the empty text and rebinds every item, unlike displayMoreData,
        // which only reports the new positions.
        tvEmpty.setVisibility(View.GONE);
        rvGrid.setVisibility(View.VISIBLE);
        adapter.setVideos(videos);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void displayMoreData(List<Video> videos) {
        tvEmpty.setVisibility(View.GONE);
        rvGrid.setVisibility(View.VISIBLE);
        // With 12 videos shown and 6 more arriving, positions 12 to 17 are reported as inserted.
        int start = adapter.getVideos().size();
        adapter.getVideos().addAll(videos);
        adapter.notifyItemRangeInserted(start, videos.size());
    }

    @NonNull
    @Override
    public GridVideosPresenter createPresenter() {
        // Reuses the presenter field if it is already set, so repeated calls return one instance.
        if (presenter == null) {
            presenter = new GridVideosPresenter() {
                @Override
                public void onNewViewStateInstance() {

                }

                @Override
                public void loadData() {

                }

                @Override
                public void loadMoreData() {

                }

                @Override
                public void onVideoClicked(Video video) {

                }

                @Override
                public void attachView(GridVideosView view) {

                }

                @Override
                public void detachView(boolean retainInstance) {

                }
            };
        }
        return presenter;
    }

    @Override
    public void onRecyclerViewItemClick(RecyclerView recyclerView, View clickedView, int position) {
        // The position indexes the same adapter list that the grid renders.
        getPresenter().onVideoClicked(adapter.getVideos().get(position));
    }

}

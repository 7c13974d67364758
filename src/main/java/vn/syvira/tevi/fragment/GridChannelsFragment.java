/*
 * Shows a paged grid of channels and forwards user actions to a presenter. onViewCreated builds
 * the adapter, the spacing decoration and a scroll listener that asks the presenter for the next
 * page when the last item becomes visible. The presenter answers through the view methods such as
 * displayData, displayMoreData, showEmpty and showErrorView, each of which decides which of the
 * grid, empty text and error text is shown. The adapter's channel list is the shared state: pages
 * are appended to it, and both item clicks and hasDataOnUI read from it.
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
import vn.syvira.tevi.adapter.GridChannelsAdapter;
import vn.syvira.tevi.base.BaseFragment;
import vn.syvira.tevi.base.OnRecyclerViewItemClickListener;
import vn.syvira.tevi.model.Channel;
import vn.syvira.tevi.presenter.GridChannelsPresenter;
import vn.syvira.tevi.ui.GridSpacingItemDecoration;
import vn.syvira.tevi.view.GridChannelsView;

public class GridChannelsFragment extends BaseFragment<GridChannelsView, GridChannelsPresenter> implements GridChannelsView, OnRecyclerViewItemClickListener {

    protected RecyclerView rvGrid;
    protected GridChannelsAdapter adapter;
    protected ProgressBar loadingView;
    protected TextView tvEmpty;
    protected TextView tvError;

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_grid_channels;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new GridChannelsAdapter();
        adapter.setOnItemClickListener(this);
        rvGrid = (RecyclerView) view.findViewById(R.id.grid_channels_rvGrid);
        // The RecyclerView must already have a GridLayoutManager from the layout, because its span
        // count sizes the spacing; any other manager type makes this cast fail.
        rvGrid.addItemDecoration(new GridSpacingItemDecoration(((GridLayoutManager) rvGrid.getLayoutManager()).getSpanCount(), (int) getResources().getDimension(R.dimen.grid_item_padding), false));
        rvGrid.setAdapter(adapter);
        rvGrid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Skips the check once the fragment is no longer added to its activity, so no page
                // is requested for a screen that is gone.
                if (isAdded()) {
                    // GridLayoutManager extends LinearLayoutManager, so this cast holds for the
                    // grid set up above.
                    int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    // With 20 items the request fires once position 19 is visible, and again on
                    // each further scroll event while it stays visible; with no items both sides
                    // are -1 (NO_POSITION), so it fires too.
                    if (lastVisibleItemPosition >= rvGrid.getAdapter().getItemCount() - 1) {
                        getPresenter().loadMoreData();
                    }
                }
            }
        });
        loadingView = (ProgressBar) view.findViewById(R.id.grid_channels_loadingView);
        tvEmpty = (TextView) view.findViewById(R.id.grid_channels_tvEmpty);
        tvError = (TextView) view.findViewById(R.id.tvError);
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
        tvError.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.VISIBLE);
        tvEmpty.setText(msgId);
    }

    @Override
    public void displayData(List<Channel> channels) {
        // Replaces the whole list; the posted scroll runs after the next layout pass, so a freshly
        // loaded first page is shown from the top.
        adapter.setChannels(channels);
        adapter.notifyDataSetChanged();
        rvGrid.post(() -> rvGrid.smoothScrollToPosition(0));
    }

    @Override
    public void displayMoreData(List<Channel> channels) {
        rvGrid.setVisibility(View.VISIBLE);
        // Appends a page: with 20 channels shown and 10 new, positions 20 to 29 are reported as
        // inserted, so existing items are not rebound.
        int start = adapter.getChannels().size();
        adapter.getChannels().addAll(channels);
        adapter.notifyItemRangeInserted(start, channels.size());
    }

    @Override
    public void showContentView() {
        tvError.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.GONE);
        rvGrid.setVisibility(View.VISIBLE);
    }

    @Override
    public void showErrorView(int iconId, int msgId) {
        tvEmpty.setVisibility(View.GONE);
        rvGrid.setVisibility(View.GONE);
        tvError.setVisibility(View.VISIBLE);
        tvError.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
        tvError.setText(msgId);
    }

    @Override
    public boolean hasDataOnUI() {
        // True once the adapter holds at least one channel.
        return adapter.getItemCount() > 0;
    }

    @NonNull
    @Override
    public GridChannelsPresenter createPresenter() {
        // Returns the existing presenter when one is already set, so repeated calls give the same
        // instance.
        if (presenter == null) {
            presenter = new GridChannelsPresenter() {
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
                public void onChannelClicked(Channel channel) {

                }

                @Override
                public void attachView(GridChannelsView view) {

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
        // The position is an adapter index, mapped back to the channel in the same list the grid
        // displays.
        getPresenter().onChannelClicked(adapter.getChannels().get(position));
    }

}

/*
 * Shows a list of artists with dividers and asks the presenter for the next page whenever the last
 * item scrolls into view. The presenter fills it with displayData for a first page,
 * displayMoreData to append, or showEmpty when there are none. createPresenter does not build a
 * presenter: the inherited presenter field must already be set, or it throws. Views and adapter
 * are fields bound in onViewCreated, and every view method uses them.
 */
package vn.syvira.tevi.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.ListArtistsAdapter;
import vn.syvira.tevi.base.BaseFragment;
import vn.syvira.tevi.base.OnRecyclerViewItemClickListener;
import vn.syvira.tevi.model.Artist;
import vn.syvira.tevi.presenter.SearchListArtistsPresenter;
import vn.syvira.tevi.ui.DividerDecoration;
import vn.syvira.tevi.view.ListArtistsView;

public class ListArtistsFragment extends BaseFragment<ListArtistsView, SearchListArtistsPresenter> implements ListArtistsView, OnRecyclerViewItemClickListener {

    protected ProgressBar loadingView;
    protected RecyclerView rvList;
    protected TextView tvEmpty;

    protected ListArtistsAdapter adapter;

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_list_artists;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new ListArtistsAdapter();
        adapter.setOnItemClickListener(this);

        rvList = (RecyclerView) view.findViewById(R.id.list_artists_rvList);
        rvList.addItemDecoration(new DividerDecoration(getContext(), R.drawable.shape_divider));
        rvList.setAdapter(adapter);
        // Infinite scroll: with 20 items, a last visible position of 19 (index 20 − 1) triggers
        // loadMoreData. It fires on every scroll event while the end is visible. With no items,
        // both sides are −1, so it fires too.
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (isAdded()) {
                    int lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    if (lastVisiblePosition >= (rvList.getAdapter().getItemCount() - 1)) {
                        getPresenter().loadMoreData();
                    }
                }
            }
        });

        loadingView = (ProgressBar) view.findViewById(R.id.list_artists_loadingView);
        tvEmpty = (TextView) view.findViewById(R.id.list_artists_tvEmpty);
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
    public void showEmpty() {
        rvList.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void displayData(List<Artist> artists) {
        // Undoes showEmpty before showing a new first page.
        tvEmpty.setVisibility(View.GONE);
        rvList.setVisibility(View.VISIBLE);
        adapter.setArtists(artists);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void displayMoreData(List<Artist> artists) {
        rvList.setVisibility(View.VISIBLE);
        // Appends to the adapter's own list and reports only the new range. For example, 20
        // existing plus 10 new notifies an insert of 10 at position 20. The adapter's list must be
        // non-null and allow addAll.
        int originSize = adapter.getArtists().size();
        adapter.getArtists().addAll(artists);
        adapter.notifyItemRangeInserted(originSize, artists.size());
    }

    @NonNull
    @Override
    public SearchListArtistsPresenter createPresenter() {
        // The presenter must be assigned to the field before the base class asks for it; otherwise
        // this throws a RuntimeException.
        if (presenter == null) {
            throw new RuntimeException("Presenter not set yet!");
        }
        return presenter;
    }

    @Override
    public void onRecyclerViewItemClick(RecyclerView recyclerView, View clickedView, int position) {
        // The click position indexes the adapter's current list, the same list displayMoreData
        // appends to.
        getPresenter().onArtistClicked(adapter.getArtists().get(position));
    }
}

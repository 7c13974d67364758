/*
 * Shows a pull-to-refresh list of channels driven by a presenter. onViewCreated wires the views
 * and sends user actions to the presenter: refresh, channel taps, the more button, action sheet
 * picks and scrolling to the end. The presenter answers through the view interface methods to show
 * loading, full or extra data, an empty state or an error. showEmpty, showErrorView and
 * showContentView each leave just one of the refresh layout, empty view and error view visible.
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
import vn.syvira.tevi.adapter.ListChannelsAdapter;
import vn.syvira.tevi.base.BaseFragment;
import vn.syvira.tevi.model.Channel;
import vn.syvira.tevi.presenter.FollowedChannelsListPresenter;
import vn.syvira.tevi.ui.DividerDecoration;
import vn.syvira.tevi.util.DialogUtil;
import vn.syvira.tevi.view.FollowedChannelsListView;

public class FollowedChannelsListFragment extends BaseFragment<FollowedChannelsListView, FollowedChannelsListPresenter> implements FollowedChannelsListView, SwipeRefreshLayout.OnRefreshListener, ListChannelsAdapter.ListChannelsListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView rvList;
    private ListChannelsAdapter adapter;
    private TextView emptyView;
    private TextView errorView;

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_followed_channels_list;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.progress_colors));
        swipeRefreshLayout.setOnRefreshListener(this);

        adapter = new ListChannelsAdapter();
        // The more-button flag is read from the presenter once, when the adapter is built.
        adapter.setShowBtnMore(getPresenter().isShowBtnMore());
        adapter.setListChannelsListener(this);

        rvList = (RecyclerView) view.findViewById(R.id.rvList);
        rvList.addItemDecoration(new DividerDecoration(getContext(), R.drawable.shape_divider));
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scroll callbacks can still arrive while the fragment is detached, so loading
                // more is skipped then.
                if (isAdded()) {
                    // The cast only works while the list uses a LinearLayoutManager or a subclass.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    int lastItem = adapter.getItemCount() - 1;
                    // With 10 items lastItem is 9, so seeing position 9 triggers a load. This
                    // fires on every scroll event while the end is visible, so loadMoreData can be
                    // called many times in a row. With an empty adapter both sides are -1, which
                    // also triggers it.
                    if (lastVisibleItemPosition >= lastItem) {

                        getPresenter().loadMoreData();
                    }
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
        // The spinner turns on after 100 ms.
        swipeRefreshLayout.postDelayed(() -> swipeRefreshLayout.setRefreshing(true), 100);
    }

    @Override
    public void hideLoading() {
        // The 600 ms delay is longer than showLoading's 100 ms. So if hideLoading follows within
        // 500 ms, its post still runs last and the spinner ends off.
        swipeRefreshLayout.postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 600);
    }

    @Override
    public void showCrouton(int msgRes, boolean success) {
        DialogUtil.showCrouton(getActivity(), msgRes, success);
    }

    @Override
    public void showActionSheet(Channel channel, int[] titles, int[] icons) {
        // The channel is captured here, so the presenter gets both the channel and the picked row
        // index.
        DialogUtil.showActionSheetDialog(getContext(), titles, icons, (parent, view, position) ->
                getPresenter().onActionSheetItemSelected(channel, position));
    }

    @Override
    public void showEmpty(int msg, int drawableRes) {
        swipeRefreshLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        // A message id of 0 falls back to the default empty text.
        emptyView.setText(msg == 0 ? R.string.empty_text : msg);
        // The drawable goes above the text; 0 shows none.
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
    }

    @Override
    public void displayData(List<Channel> models) {
        showContentView();

        // Replaces the whole list, as opposed to displayMoreData, which appends.
        adapter.setChannels(models);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void displayMoreData(List<Channel> models) {
        // Unlike displayData, this leaves the visibility of the empty view, error view and refresh
        // layout unchanged.
        rvList.setVisibility(View.VISIBLE);

        // Appends to the list the adapter already holds, so displayData must first have supplied a
        // list that can be modified.
        adapter.getChannels().addAll(models);
        adapter.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FollowedChannelsListPresenter createPresenter() {
        return new FollowedChannelsListPresenter();
    }

    @Override
    public void onRefresh() {
        // A pull gesture asks the presenter for a full reload, not for the next page.
        getPresenter().loadData();
    }

    @Override
    public void onChannelClicked(Channel channel) {
        getPresenter().onChannelClicked(channel);
    }

    @Override
    public void onBtnMoreClicked(Channel channel) {
        getPresenter().onBtnMoreClicked(channel);
    }


    @Override
    public boolean hasDataOnUI() {
        // True once the adapter holds at least one channel.
        return adapter.getItemCount() > 0;
    }

    @Override
    public void showErrorView(int imgResId, int msgResId) {
        swipeRefreshLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorView.setCompoundDrawablesWithIntrinsicBounds(0, imgResId, 0, 0);
        // Unlike showEmpty, there is no fallback for 0; msgResId must be a real string resource.
        errorView.setText(msgResId);
    }


    @Override
    public void showContentView() {
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
    }
}

/*
 * Shows local notifications in a pull-to-refresh list, with separate text views for the empty and
 * error states. A LocalNotificationsPresenter drives it: once the fragment transition ends it gets
 * onNewViewStateInstance, a pull-to-refresh gets loadData, and a tapped row's entity goes to
 * onLocalNotificationClicked. The presenter answers through the LocalNotificationsView callbacks,
 * and each of them leaves just one of the list, empty view or error view visible.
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

import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.LocalNotificationAdapter;
import vn.syvira.tevi.base.BaseFragment;
import vn.syvira.tevi.base.OnRecyclerViewItemClickListener;
import vn.syvira.tevi.model.LocalNotificationEnt;
import vn.syvira.tevi.presenter.LocalNotificationsPresenter;
import vn.syvira.tevi.ui.DividerDecoration;
import vn.syvira.tevi.util.DialogUtil;
import vn.syvira.tevi.view.LocalNotificationsView;

public class LocalNotificationsDetailFragment extends BaseFragment<LocalNotificationsView, LocalNotificationsPresenter> implements LocalNotificationsView, SwipeRefreshLayout.OnRefreshListener, OnRecyclerViewItemClickListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView rvList;
    private TextView emptyView;
    private TextView errorView;
    private LocalNotificationAdapter adapter;

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_local_notifications_detail;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.top_bar_tvTitle)).setText(R.string.notice);

        ImageButton btnBack = (ImageButton) view.findViewById(R.id.top_bar_btnLeft);
        btnBack.setImageResource(R.drawable.ic_back);
        btnBack.setOnClickListener(v -> getActivity().onBackPressed());

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.local_notifications_detail_swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.progress_colors));
        swipeRefreshLayout.setOnRefreshListener(this);
        rvList = (RecyclerView) view.findViewById(R.id.local_notifications_detail_rvList);
        rvList.addItemDecoration(new DividerDecoration(getContext(), R.drawable.shape_divider));
        // Pull-to-refresh is enabled only while the first item is fully visible. If row 3 is the
        // first fully visible row, the gesture is disabled, so dragging down scrolls the list
        // instead of refreshing it.
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (swipeRefreshLayout == null) {
                    return;
                }
                // The cast assumes the RecyclerView's layout manager, which this method does not
                // set, is a LinearLayoutManager. When no row is fully visible this returns -1
                // (NO_POSITION), which also disables refreshing.
                int firstCompletelyVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                swipeRefreshLayout.setEnabled(firstCompletelyVisibleItemPosition == 0);
            }
        });

        adapter = new LocalNotificationAdapter();
        adapter.setOnItemClickListener(this);
        rvList.setAdapter(adapter);

        emptyView = (TextView) view.findViewById(R.id.emptyView);
        errorView = (TextView) view.findViewById(R.id.errorView);
    }

    @Override
    protected void onFragmentTransitionEnd() {
        super.onFragmentTransitionEnd();

        // The first load waits for the enter transition to finish rather than starting in
        // onViewCreated.
        getPresenter().onNewViewStateInstance();
    }

    @Override
    public void showLoading() {
        // The spinner change is posted to the view's queue with a delay.
        swipeRefreshLayout.postDelayed(() -> {
            swipeRefreshLayout.setRefreshing(true);
        }, 100);
    }

    @Override
    public void hideLoading() {
        // Hiding is posted later than showing, so a quick show/hide pair still flashes the
        // spinner. Show at t=0 and hide at t=50 turn it on at 100 ms and off at 650 ms.
        swipeRefreshLayout.postDelayed(() -> {
            swipeRefreshLayout.setRefreshing(false);
        }, 600);
    }

    @Override
    public void showError(Throwable e) {
        DialogUtil.showCrouton(getActivity(), R.string.load_data_fail, false);
    }

    @Override
    public void showEmpty(int msgId, int iconId) {
        swipeRefreshLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);

        // The icon is drawn above the text.
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
        // A msgId of 0 falls back to the generic empty text.
        emptyView.setText(msgId == 0 ? R.string.empty_text : msgId);
    }

    @Override
    public void displayLocalNotifications(List<LocalNotificationEnt> localNotificationList) {
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);

        // The adapter's list is replaced, and the whole list is redrawn rather than only the
        // changed rows.
        adapter.setLocalNotificationList(localNotificationList);
        adapter.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public LocalNotificationsPresenter createPresenter() {
        return new LocalNotificationsPresenter();
    }

    @Override
    public void onRefresh() {
        getPresenter().loadData();
    }

    @Override
    public void onRecyclerViewItemClick(RecyclerView recyclerView, View clickedView, int position) {
        // The click position is used as an index into the adapter's list, so it must match the
        // list order.
        LocalNotificationEnt localNotificationEnt = adapter.getLocalNotificationList().get(position);
        getPresenter().onLocalNotificationClicked(localNotificationEnt);
    }

    @Override
    public boolean hasDataOnUI() {
        // This tells the presenter whether rows are already showing, based only on the adapter's
        // item count.
        return adapter.getItemCount() > 0;
    }

    @Override
    public void showErrorView(int imgResId, int msgResId) {
        swipeRefreshLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);

        errorView.setCompoundDrawablesWithIntrinsicBounds(0, imgResId, 0, 0);
        // Unlike showEmpty, there is no fallback here when msgResId is 0.
        errorView.setText(msgResId);
    }

    @Override
    public void showContentView() {
        // The adapter's data is left untouched, so the rows shown last become visible again.
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
    }
}

/*
 * Shows a news feed of videos split into today, yesterday and older sections under sticky headers,
 * with pull-to-refresh and page loading when the last row comes into view. A NewsFeedPresenter
 * gets onNewViewStateInstance and onResume, plus every user action: refresh, scroll to the end,
 * video taps, and the login, logo and search buttons. It answers through the NewsFeedView
 * callbacks. Those switch visibility among the not-logged-in group, the error view and the list,
 * replace the adapter's data or merge a new page into it, or post EventBus events for navigation.
 * The coach-mark dialog is kept in a field so that only one is shown and it is dismissed along
 * with the view.
 */
package vn.syvira.tevi.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import org.greenrobot.eventbus.EventBus;

import vn.syvira.tevi.R;
import vn.syvira.tevi.activity.MainActivity;
import vn.syvira.tevi.adapter.VideoNewsFeedAdapter;
import vn.syvira.tevi.base.BaseFragment;
import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.model.NewsFeedWrapper;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.model.eventbus.AppLogoClickEvent;
import vn.syvira.tevi.model.eventbus.ShowSearchPageEvent;
import vn.syvira.tevi.presenter.NewsFeedPresenter;
import vn.syvira.tevi.ui.DividerDecoration;
import vn.syvira.tevi.util.DialogUtil;
import vn.syvira.tevi.view.NewsFeedView;

public class NewsFeedFragment extends BaseFragment<NewsFeedView, NewsFeedPresenter> implements NewsFeedView, View.OnClickListener {
    private View groupNotLogin;
    private Button btnLogin;
    private TextView errorView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView rvList;
    private VideoNewsFeedAdapter adapter;
    /**
     * This field is non-null while the coach-mark dialog is open. It is cleared by the dialog's
     * dismiss callback or in onDestroyView.
     */
    private Dialog coachMarkFollowChannelDialog;

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_newsfeed;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.top_bar_tvTitle)).setText(R.string.newsfeed_title);

        // The logo, search and login buttons all use this fragment as their click listener, and
        // onClick tells them apart by view id.
        ImageButton btnLogo = (ImageButton) view.findViewById(R.id.top_bar_btnLeft);
        btnLogo.setImageResource(R.drawable.ic_app_logo);
        btnLogo.setOnClickListener(this);

        ImageButton btnSearch = (ImageButton) view.findViewById(R.id.top_bar_btnRight);
        btnSearch.setImageResource(R.drawable.selector_button_search);
        btnSearch.setOnClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.newsfeed_swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.progress_colors));
        swipeRefreshLayout.setOnRefreshListener(() -> getPresenter().loadData());

        adapter = new VideoNewsFeedAdapter();
        adapter.setNewsFeedListener(video -> getPresenter().onVideoClicked(video));
        rvList = (RecyclerView) view.findViewById(R.id.newsfeed_rvList);
        // The sticky decoration takes its section headers from the same adapter that supplies the
        // rows.
        rvList.addItemDecoration(new StickyRecyclerHeadersDecoration(adapter));
        rvList.addItemDecoration(new DividerDecoration(getContext(), R.drawable.shape_divider));
        rvList.setAdapter(adapter);
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scroll callbacks arriving after the fragment is detached are ignored before they
                // reach the presenter.
                if (!isAdded()) {
                    return;
                }

                if (swipeRefreshLayout != null) {
                    int firstCompletelyVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    swipeRefreshLayout.setEnabled(firstCompletelyVisibleItemPosition == 0);
                }

                // Another page is requested whenever the last row is visible. With 20 rows, a last
                // visible index of 19 triggers it. It runs on every scroll callback while that row
                // stays visible, and nothing here limits repeat calls. With an empty adapter both
                // sides are -1, so this also matches.
                int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                if (lastVisibleItemPosition == (rvList.getAdapter().getItemCount() - 1)) {
                    getPresenter().loadMoreData();
                }
            }
        });

        groupNotLogin = view.findViewById(R.id.newsfeed_groupNotLogin);
        btnLogin = (Button) view.findViewById(R.id.newsfeed_btnLogin);
        btnLogin.setOnClickListener(this);
        errorView = (TextView) view.findViewById(R.id.errorView);
    }

    @Override
    public void onNewViewStateInstance() {
        super.onNewViewStateInstance();

        // The presenter's start-up logic runs after the base class has set up the view state.
        getPresenter().onNewViewStateInstance();
    }

    @Override
    public void onResume() {
        super.onResume();

        getPresenter().onResume();
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed before the view is destroyed so it does not outlive it.
        if (coachMarkFollowChannelDialog != null) {
            coachMarkFollowChannelDialog.dismiss();
            coachMarkFollowChannelDialog = null;
        }

        super.onDestroyView();
    }

    @NonNull
    @Override
    public NewsFeedPresenter createPresenter() {
        return new NewsFeedPresenter();
    }

    @Override
    public void showContentView() {
        groupNotLogin.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        // Only this method sets the list itself visible, besides its refresh container.
        rvList.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNotLogin() {
        swipeRefreshLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        // The login group replaces both the list and the error view.
        groupNotLogin.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmpty() {
        groupNotLogin.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        // The empty state reuses errorView with a fixed icon and text instead of a separate view.
        errorView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bangtin, 0, 0);
        errorView.setText(R.string.newsfeed_empty);
    }

    /**
     * The host activity must be a MainActivity. The returned stream is subscribed with no
     * callbacks, so its outcome is not handled here.
     */
    @Override
    public void showLoginDialog() {
        ((MainActivity) getActivity()).loginWithDialogIfNeed().subscribe();
    }

    @Override
    public void showLoading() {
        // The container is shown at once, but the spinner starts 100 ms later.
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        swipeRefreshLayout.postDelayed(() -> {
            swipeRefreshLayout.setRefreshing(true);
        }, 100);
    }

    @Override
    public void hideLoading() {
        // Hiding is posted at 600 ms, after a show posted at 100 ms, so a quick show/hide pair
        // still runs in that order.
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        swipeRefreshLayout.postDelayed(() -> {
            swipeRefreshLayout.setRefreshing(false);
        }, 600);
    }

    @Override
    public void showMessage(Throwable e) {
        DialogUtil.showCrouton(getActivity(), R.string.load_data_fail, false);
    }

    @Override
    public void displayData(NewsFeedWrapper data) {
        // The adapter's wrapper is replaced, and displayMoreData later merges new pages into it.
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void displayMoreData(NewsFeedWrapper data) {
        // Videos are appended to the existing section lists in place. A section missing from the
        // current data receives nothing, even if the new page has videos for it, and a section
        // missing from the new page adds nothing.
        NewsFeedWrapper newsFeedWrapper = adapter.getData();

        // For example, 5 current videos for today plus 3 on the new page leaves today with 8. If
        // the new page has a null yesterday section, yesterday keeps its current videos.
        if (newsFeedWrapper.todayNewsFeed != null && newsFeedWrapper.todayNewsFeed.videos != null
                && data.todayNewsFeed != null && data.todayNewsFeed.videos != null) {
            newsFeedWrapper.todayNewsFeed.videos.addAll(data.todayNewsFeed.videos);
        }

        if (newsFeedWrapper.yesterdayNewsFeed != null && newsFeedWrapper.yesterdayNewsFeed.videos != null
                && data.yesterdayNewsFeed != null && data.yesterdayNewsFeed.videos != null) {
            newsFeedWrapper.yesterdayNewsFeed.videos.addAll(data.yesterdayNewsFeed.videos);
        }

        if (newsFeedWrapper.olderNewsFeed != null && newsFeedWrapper.olderNewsFeed.videos != null
                && data.olderNewsFeed != null && data.olderNewsFeed.videos != null) {
            newsFeedWrapper.olderNewsFeed.videos.addAll(data.olderNewsFeed.videos);
        }

        // One full redraw happens after all three sections are merged.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoadMore() {
    }

    @Override
    public void hideLoadMore() {
    }

    @Override
    public void smoothScrollToTop() {
        rvList.smoothScrollToPosition(0);
    }

    @Override
    public void showCoachMarkFollowChannel() {
        // A call while the dialog is open does nothing. Dismissing it tells the presenter and
        // clears the field, so a later call can show it again.
        if (coachMarkFollowChannelDialog == null) {
            coachMarkFollowChannelDialog = DialogUtil.showFullscreenImageDialog(getContext(), R.drawable.coachmark_follow_channel, false, v -> {
                getPresenter().onCoachMarkFollowChannelDismissed();
                coachMarkFollowChannelDialog = null;
            });
        }
    }

    @Override
    public void navigateToHomePage() {
        // The event carries the newsfeed tab's ordinal and is handled by whatever subscribes to
        // AppLogoClickEvent.
        EventBus.getDefault().post(new AppLogoClickEvent(Constants.MainTab.NEWSFEED.ordinal()));
    }

    @Override
    public void navigateToSearchPage() {
        EventBus.getDefault().post(new ShowSearchPageEvent());
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id are ignored.
        switch (v.getId()) {
            case R.id.newsfeed_btnLogin:
                getPresenter().onLoginClicked();
                break;
            case R.id.top_bar_btnLeft:
                getPresenter().onLogoClicked();
                break;
            case R.id.top_bar_btnRight:
                getPresenter().onSearchClicked();
                break;
        }
    }

    @Override
    public boolean hasDataOnUI() {
        // The answer is based only on the adapter's item count.
        return adapter.getItemCount() > 0;
    }

    @Override
    public void showErrorView(int imgResId, int msgResId) {
        // The empty and error states share errorView, and this version takes the icon and text
        // from the caller.
        groupNotLogin.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorView.setCompoundDrawablesWithIntrinsicBounds(0, imgResId, 0, 0);
        errorView.setText(msgResId);
    }
}

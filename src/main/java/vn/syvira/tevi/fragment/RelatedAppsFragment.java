/*
 * Fragment showing a list of related apps with a back button and pull-to-refresh. The first load
 * starts in onFragmentTransitionEnd rather than onNewViewStateInstance. A swipe refresh calls
 * getRelatedApps directly, and results come back through displayRelatedApps. Back taps go through
 * the presenter, which can call navigateBack.
 */
package vn.syvira.tevi.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.RelatedAppAdapter;
import vn.syvira.tevi.base.BaseFragment;
import vn.syvira.tevi.model.network.RelatedApp;
import vn.syvira.tevi.presenter.RelatedAppsPresenter;
import vn.syvira.tevi.ui.DividerDecoration;
import vn.syvira.tevi.util.DialogUtil;
import vn.syvira.tevi.view.RelatedAppsView;

public class RelatedAppsFragment extends BaseFragment<RelatedAppsView, RelatedAppsPresenter>
        implements RelatedAppsView, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private RelatedAppAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_related_apps;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.top_bar_tvTitle)).setText(R.string.related_app);
        // The shared top bar's left button is turned into a back button for this screen.
        ImageButton btnBack = view.findViewById(R.id.top_bar_btnLeft);
        btnBack.setImageResource(R.drawable.ic_back);
        btnBack.setOnClickListener(this);

        swipeRefreshLayout = view.findViewById(R.id.related_apps_swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.progress_colors)); //Set the progress colors
        swipeRefreshLayout.setOnRefreshListener(this); // Call listener when swipe to refresh

        adapter = new RelatedAppAdapter();
        RecyclerView rvList = view.findViewById(R.id.related_apps_rvList);
        rvList.addItemDecoration(new DividerDecoration(getContext(), R.drawable.shape_divider));
        rvList.setAdapter(adapter);
        // Pull-to-refresh only while the first item is fully visible
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Besides the null check, isAdded skips scroll events that arrive while the
                // fragment is detached. Refresh is enabled only when position 0 is fully visible;
                // the cast requires a LinearLayoutManager.
                if (isAdded() && swipeRefreshLayout != null) {
                    int firstCompletelyVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    swipeRefreshLayout.setEnabled(firstCompletelyVisibleItemPosition == 0);
                }
            }
        });
    }

    /**
     * Deliberately only calls super; the initial load waits for the transition to end.
     */
    @Override
    public void onNewViewStateInstance() {
        super.onNewViewStateInstance();
    }

    @Override
    protected void onFragmentTransitionEnd() {
        super.onFragmentTransitionEnd();
        // The first request is made only once the enter transition has finished and this callback
        // fires.
        getPresenter().onNewViewStateInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume is reported to the presenter on every return to the screen.
        getPresenter().onFragmentResume();
    }


    @NonNull
    @Override
    public RelatedAppsPresenter createPresenter() {
        return new RelatedAppsPresenter();
    }


    //-----------------------------------------------------           ---------------------------------------------
    // ---------------------------------------------- RelatedAppsView Implementation --------------------------------------------------
    //-----------------------------------------------------           ---------------------------------------------

    @Override
    public void showLoading() {
        // The same 100 ms show and 600 ms hide delays as the profile screen, so a fast load still
        // shows and then hides the spinner in order.
        swipeRefreshLayout.postDelayed(() -> swipeRefreshLayout.setRefreshing(true), 100);
    }

    @Override
    public void hideLoading() {
        swipeRefreshLayout.postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 600);
    }

    @Override
    public void showCrouton(@StringRes int msgId, boolean success) {
        // The message resource and the success flag pass through unchanged.
        DialogUtil.showCrouton(getActivity(), msgId, success);
    }

    @Override
    public void displayRelatedApps(List<RelatedApp> apps) {
        // Replaces the adapter's data and rebinds every row.
        adapter.setData(apps);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void navigateBack() {
        // Uses the activity's back handling, so it behaves like a system back press.
        getActivity().onBackPressed();
    }

    //-----------------------------------------------------           ---------------------------------------------
    // ---------------------------------------------- Listener Implementation --------------------------------------------------
    //-----------------------------------------------------           ---------------------------------------------


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_btnLeft:
                // Routed through the presenter instead of calling navigateBack here.
                getPresenter().onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Refresh calls getRelatedApps, not onNewViewStateInstance, so resume and transition
        // handling are not repeated.
        getPresenter().getRelatedApps();
    }
}

/*
 * Shows the home page as a list under swipe-to-refresh and passes taps, refreshes and item clicks
 * to a HomePresenter, which drives the view through the HomeView methods below. onViewCreated
 * binds the views, attaches the adapter and a scroll listener, then builds the search bar
 * animators. Scrolling past the first item asks for the show animation, and scrolling back asks
 * for the hide one. Each request goes through a subject that lets at most one through every 500 ms
 * and starts it on the main thread. That subscription is created per view in
 * setupSearchBarAnimatorSet and cancelled in onDestroyView.
 */
package vn.syvira.tevi.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.HomeAdapter;
import vn.syvira.tevi.base.BaseFragment;
import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.base.SubscriberImpl;
import vn.syvira.tevi.model.Channel;
import vn.syvira.tevi.model.HomePageViewEnt;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.model.eventbus.ShowSearchPageEvent;
import vn.syvira.tevi.presenter.HomePresenter;
import vn.syvira.tevi.util.DialogUtil;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.HomeView;

public class HomeFragment extends BaseFragment<HomeView, HomePresenter> implements HomeView, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, HomeAdapter.HomeAdapterListener {

    /**
     * Throttle window in milliseconds for search bar requests; it is at least as long as either
     * animator set (show ends at 400 ms, hide at 500 ms).
     */
    private static final int SEARCH_BAR_ANIMATION_DURATION = 500;

    private ImageButton btnLogo, btnSearch;
    private TextView tvTitle, etSearch, errorView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView rvList;

    private HomeAdapter homeAdapter;

    // Search bar animation
    private PublishSubject<Animator> searchBarAnimatorSubject = PublishSubject.create();
    private Subscription searchBarAnimatorSubscription;
    /**
     * Built once per view and reused for every show or hide request; isRunning on these sets is
     * what showEtSearch and hideEtSearch check.
     */
    private AnimatorSet showSearchBarAnimatorSet, hideSearchBarAnimatorSet;


    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnLogo = (ImageButton) view.findViewById(R.id.home_btnLogo);
        btnLogo.setImageResource(R.drawable.ic_app_logo);
        btnLogo.setOnClickListener(this);

        btnSearch = (ImageButton) view.findViewById(R.id.home_btnSearch);
        btnSearch.setImageResource(R.drawable.ic_search);
        btnSearch.setOnClickListener(this);

        tvTitle = (TextView) view.findViewById(R.id.home_tvTitle);

        etSearch = (TextView) view.findViewById(R.id.home_etSearch);
        etSearch.setOnClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.home_swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.progress_colors));
        swipeRefreshLayout.setOnRefreshListener(this);
        rvList = (RecyclerView) view.findViewById(R.id.home_rvList);
        homeAdapter = new HomeAdapter();
        homeAdapter.setHomeListener(this);
        rvList.setAdapter(homeAdapter);
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scroll callbacks can still arrive after the fragment is detached, and the code
                // below uses resources tied to it.
                if (!isAdded()) return;

                if (swipeRefreshLayout != null) {
                    final int firstCompletelyVisibleItemPosition =
                            ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    // Pull-to-refresh is allowed only while the first item is fully on screen, so
                    // a downward drag in mid-list scrolls the list instead of starting a refresh.
                    swipeRefreshLayout.setEnabled(firstCompletelyVisibleItemPosition == 0);
                }

                int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // Position 0 still partly visible counts as the top: the showcase keeps
                // auto-scrolling and the search field is hidden. The visibility checks stop a
                // request being sent on every scroll frame once the field is already in the wanted
                // state.
                if (firstVisibleItemPosition > 0) {
                    homeAdapter.stopAutoScrollShowcase();
                    if (etSearch.getVisibility() == View.GONE) {
                        showEtSearch();
                    }
                } else {
                    homeAdapter.startAutoScrollShowcase();
                    if (etSearch.getVisibility() == View.VISIBLE) {
                        hideEtSearch();
                    }
                }
            }
        });

        errorView = (TextView) view.findViewById(R.id.errorView);

        // Must run after the views are bound, because the animators target btnSearch, etSearch and
        // tvTitle.
        setupSearchBarAnimatorSet();
    }

    /**
     * Show set: the button shrinks from 1 to 0.8 in 100 ms, then for 300 ms the field slides in
     * from one screen width right while the title fades out, 400 ms in all. Hide set: the field
     * slides out over 0–300 ms, the title fades in over 200–500 ms, and the button grows back over
     * 250–350 ms.
     */
    private void setupSearchBarAnimatorSet() {
        // The screen width serves as the translationX that places the field fully off the right
        // edge.
        int screenWidth = Util.getScreenSize(getActivity()).x;
        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

        ObjectAnimator buttonShrinkX = ObjectAnimator.ofFloat(btnSearch, "scaleX", 1f, 0.8f);
        ObjectAnimator buttonShrinkY = ObjectAnimator.ofFloat(btnSearch, "scaleY", 1f, 0.8f);
        AnimatorSet buttonShrink = new AnimatorSet();
        buttonShrink.setDuration(100);
        buttonShrink.playTogether(buttonShrinkX, buttonShrinkY);

        ObjectAnimator expandEditText = ObjectAnimator.ofFloat(etSearch, "translationX", screenWidth, 0);
        ObjectAnimator titleFadeOut = ObjectAnimator.ofFloat(tvTitle, "alpha", 1f, 0f);
        AnimatorSet activeMatchEtSearch = new AnimatorSet();
        activeMatchEtSearch.setDuration(300);
        // The field is shown and the shrunk button removed only when the slide starts, so the
        // button stays during its 100 ms shrink.
        activeMatchEtSearch.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                etSearch.setVisibility(View.VISIBLE);
                btnSearch.setVisibility(View.GONE);
            }
        });
        activeMatchEtSearch.playTogether(expandEditText, titleFadeOut);

        showSearchBarAnimatorSet = new AnimatorSet();
        showSearchBarAnimatorSet.setInterpolator(interpolator);
        showSearchBarAnimatorSet.playSequentially(buttonShrink, activeMatchEtSearch);

        ObjectAnimator hideEditText = ObjectAnimator.ofFloat(etSearch, "translationX", 0, screenWidth);
        ObjectAnimator titleFadeIn = ObjectAnimator.ofFloat(tvTitle, "alpha", 0f, 1f);
        // The AnimatorSet duration below overrides this child's duration but keeps the delay, so
        // the title fades in from 200 to 500 ms.
        titleFadeIn.setStartDelay(200);
        AnimatorSet removeMatchEtSearch = new AnimatorSet();
        removeMatchEtSearch.setDuration(300);
        removeMatchEtSearch.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The field becomes GONE only after it has slid out, so until then the scroll
                // listener still sees it VISIBLE; the isRunning check stops repeat hide requests.
                etSearch.setVisibility(View.GONE);
            }
        });
        removeMatchEtSearch.playTogether(hideEditText, titleFadeIn);

        ObjectAnimator buttonGrowX = ObjectAnimator.ofFloat(btnSearch, "scaleX", 0.8f, 1f);
        ObjectAnimator buttonGrowY = ObjectAnimator.ofFloat(btnSearch, "scaleY", 0.8f, 1f);
        ObjectAnimator buttonGrowAlpha = ObjectAnimator.ofFloat(btnSearch, "alpha", 0f, 1f);
        // The show set left the button GONE, so it is made visible again as it fades in from alpha
        // 0.
        buttonGrowAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                btnSearch.setVisibility(View.VISIBLE);
            }
        });
        AnimatorSet buttonGrow = new AnimatorSet();
        buttonGrow.setDuration(100);
        // The delay lets the field slide mostly away before the button reappears in its place.
        buttonGrow.setStartDelay(250);
        buttonGrow.playTogether(buttonGrowX, buttonGrowY, buttonGrowAlpha);

        hideSearchBarAnimatorSet = new AnimatorSet();
        hideSearchBarAnimatorSet.setInterpolator(interpolator);
        hideSearchBarAnimatorSet.playTogether(removeMatchEtSearch, buttonGrow);

        // throttleFirst passes the first request in each 500 ms window and drops the rest. For
        // example, a show at 0 ms and a hide at 300 ms leave only the show. The next scroll event
        // asks again, because the visibility still mismatches. throttleFirst emits on a
        // computation scheduler, so observeOn moves start() back to the main thread.
        searchBarAnimatorSubscription = searchBarAnimatorSubject
                .throttleFirst(SEARCH_BAR_ANIMATION_DURATION, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberImpl<Animator>() {
                    @Override
                    public void onNext(Animator animator) {
                        animator.start();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // The subject outlives the view: its subscription goes with the view, and the next view
        // subscribes again.
        searchBarAnimatorSubscription.unsubscribe();
        super.onDestroyView();
    }

    private void showEtSearch() {
        // A request for a set that is already playing is dropped rather than queued.
        if (!showSearchBarAnimatorSet.isRunning()) {
            searchBarAnimatorSubject.onNext(showSearchBarAnimatorSet);
        }
    }

    private void hideEtSearch() {
        if (!hideSearchBarAnimatorSet.isRunning()) {
            searchBarAnimatorSubject.onNext(hideSearchBarAnimatorSet);
        }
    }

    @Override
    public void onNewViewStateInstance() {
        super.onNewViewStateInstance();
        getPresenter().onNewViewStateInstance();
    }

    @NonNull
    @Override
    public HomePresenter createPresenter() {
        return new HomePresenter();
    }

    @Override
    public void showLoading() {
        // The spinner turns on 100 ms after the call and hideLoading turns it off 600 ms after its
        // call. If hide follows show at once, the spinner shows from 100 to 600 ms.
        swipeRefreshLayout.postDelayed(() -> {
            swipeRefreshLayout.setRefreshing(true);
        }, 100);
    }

    @Override
    public void hideLoading() {
        swipeRefreshLayout.postDelayed(() -> {
            swipeRefreshLayout.setRefreshing(false);
        }, 600);
    }

    @Override
    public void showError(Throwable e) {
        DialogUtil.showCrouton(getActivity(), R.string.load_data_fail, false);
    }

    @Override
    public void showNoInternet() {
        // Unlike showErrorView, the error view keeps whatever icon and text it last had.
        swipeRefreshLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNoInternet() {
        errorView.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void smoothScrollToTop() {
        rvList.smoothScrollToPosition(0);
    }

    @Override
    public void scrollToTop() {
        rvList.scrollToPosition(0);
    }

    @Override
    public void displayHomeList(HomePageViewEnt homePageViewEnt) {
        // The whole list is replaced and redrawn; there is no partial diff.
        homeAdapter.setData(homePageViewEnt);
        homeAdapter.notifyDataSetChanged();
    }

    @Override
    public void navigateToSearchPage() {
        // Navigation is left to whatever subscribes to ShowSearchPageEvent on the default
        // EventBus.
        EventBus.getDefault().post(new ShowSearchPageEvent());
    }

    @Override
    public void navigateToVideoPlayerPage() {

    }

    @Override
    public void navigateToGenresPage() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_btnLogo:
                getPresenter().onLogoClicked();
                break;
            // Tapping the search field and tapping the search button both lead to the same
            // presenter call.
            case R.id.home_etSearch:
            case R.id.home_btnSearch:
                getPresenter().onSearchClicked();
                break;
        }
    }

    @Override
    public void onRefresh() {
        getPresenter().loadData();
    }

    @Override
    public void onPrimaryGenresItemClicked(int position) {
        // The adapter position indexes PrimaryGenre.values(), so the genre items must follow the
        // enum's declaration order. A position past its length throws
        // ArrayIndexOutOfBoundsException.
        getPresenter().onPrimaryGenresClicked(Constants.PrimaryGenre.values()[position].getGenreId());
    }

    @Override
    public void onPrimaryGenreClicked(Constants.PrimaryGenre primaryGenre) {
        getPresenter().onPrimaryGenresClicked(primaryGenre.getGenreId());
    }

    @Override
    public void onVideoClicked(Video video) {
        getPresenter().onVideoClicked(video);
    }

    @Override
    public void onChannelClicked(Channel channel) {
        getPresenter().onChannelClicked(channel);
    }

    @Override
    public boolean hasDataOnUI() {
        // Any item at all counts as data on screen.
        return homeAdapter.getItemCount() > 0;
    }

    @Override
    public void showErrorView(@DrawableRes int imgResId, @StringRes int msgResId) {
        swipeRefreshLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        // The icon goes in the top slot, above the message text.
        errorView.setCompoundDrawablesWithIntrinsicBounds(0, imgResId, 0, 0);
        errorView.setText(msgResId);
    }

    @Override
    public void showContentView() {
        errorView.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
    }
}

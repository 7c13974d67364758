/*
 * Runs a genre screen with a back button, a genre name header that slides a panel of four primary
 * genres in and out, a filter checkbox that opens a popup list of query types, and a tab strip
 * bound to a pager of child genres, plus error and loading views. User input is passed to the
 * GenresPresenter that createPresenter builds from the fragment arguments. The presenter answers
 * through the GenresView methods: it opens or closes the popup and panel, marks the chosen primary
 * genre, replaces the tabs and switches between content and error views. Those callbacks use the
 * views, popup and animation subject that onViewCreated creates, so onViewCreated must run first.
 */
package vn.syvira.tevi.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.subjects.PublishSubject;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.GenresPagerAdapter;
import vn.syvira.tevi.adapter.TypeFilterAdapter;
import vn.syvira.tevi.base.BaseFragment;
import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.base.SubscriberImpl;
import vn.syvira.tevi.base.TeviApplication;
import vn.syvira.tevi.model.Genre;
import vn.syvira.tevi.presenter.GenresPresenter;
import vn.syvira.tevi.ui.coachmark.BitmapPunchHoleCoachMark;
import vn.syvira.tevi.util.DialogUtil;
import vn.syvira.tevi.util.PrefUtil;
import vn.syvira.tevi.view.GenresView;

/**
 * Genres Fragment
 */
public class GenresFragment extends BaseFragment<GenresView, GenresPresenter> implements GenresView, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Argument key under which newInstance stores the genre as a JSON string; createPresenter
     * parses it back into a Genre.
     */
    private static final String ARG_GENRE = "genre";

    /**
     * Argument key for the child genre id; both the first pager adapter and the presenter read its
     * value.
     */
    private static final String ARG_CHILD_GENRE_ID = "child_genre_index";

    /**
     * Milliseconds for both the panel slide and the arrow turn, also used as the throttle window,
     * so a toggle that arrives during the previous one's window is dropped.
     */
    private static final int PRIMARY_GENRES_ANIMATION_DURATION = 300;

    private ViewGroup groupGenreName;

    private TextView tvGenreName;

    private CheckBox ckbFilter;

    private ViewGroup groupPrimaryGenres;

    private TextView tvShortFilm;

    private TextView tvTVShow;

    private TextView tvEntertainment;

    private TextView tvFilm;

    private ImageView ivArrow;

    public TabLayout tabLayout;

    private ViewPager viewPager;

    private View contentView;

    private TextView errorView;

    private View loadingView;

    private GenresPagerAdapter pagerAdapter;

    private PopupWindow popupFilter;

    private BitmapPunchHoleCoachMark coachMark;

    /**
     * Carries show (true) or hide (false) requests for the primary genres panel;
     * setupPrimaryGenresAnimation subscribes to it so every request is throttled before it drives
     * the animators.
     */
    private PublishSubject<Boolean> groupPrimaryGenresAnimationSubject = PublishSubject.create();
    /**
     * Kept so onDestroyView can stop the throttled animation stream along with the view.
     */
    private Subscription groupPrimaryGenresAnimationSubscription;

    /**
     * Holds the chosen query type; the popup's item click hands each new choice to it.
     */
    private TypeFilterAdapter typeFilterAdapter;

    /**
     * Use this factory method to create a new instance of
     * Genres Fragment using the provided parameters.
     *
     * @param genre Genre
     * @param childGenreId Child genre id
     * @return new instance of Genres Fragment
     */
    public static GenresFragment newInstance(Genre genre, String childGenreId) {
        // The genre travels as a Gson string because a Bundle cannot hold the model object
        // directly; fragment arguments are kept when the system recreates the fragment.
        Bundle args = new Bundle();
        args.putString(ARG_GENRE, TeviApplication.GSON.toJson(genre));
        args.putString(ARG_CHILD_GENRE_ID, childGenreId);
        GenresFragment fragment = new GenresFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_genres;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // UI
        ImageButton btnBack = (ImageButton) view.findViewById(R.id.genres_btnBack);
        btnBack.setOnClickListener(this);
        groupGenreName = (ViewGroup) view.findViewById(R.id.genres_groupGenreName);
        groupGenreName.setOnClickListener(this);
        tvGenreName = (TextView) view.findViewById(R.id.genres_tvGenreName);
        ckbFilter = (CheckBox) view.findViewById(R.id.genres_ckbFilter);
        ckbFilter.setOnCheckedChangeListener(this);
        tabLayout = (TabLayout) view.findViewById(R.id.genres_tabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.genres_viewPager);

        // init view pager
        pagerAdapter = new GenresPagerAdapter(getChildFragmentManager(), getArguments().getString(ARG_CHILD_GENRE_ID));
        viewPager.setAdapter(pagerAdapter);
        setupTabLayout();
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // init popup filter
        setupPopupFilter();

        // These views must be looked up before setupPrimaryGenresAnimation runs, because its
        // animators are bound to groupPrimaryGenres and ivArrow when created.
        groupPrimaryGenres = (ViewGroup) view.findViewById(R.id.genres_groupPrimaryGenres);
        View primaryGenresBottomView = view.findViewById(R.id.genres_groupPrimaryGenres_bottomView);
        primaryGenresBottomView.setOnClickListener(this);
        tvShortFilm = (TextView) groupPrimaryGenres.findViewById(R.id.primary_genres_tvShortFilm);
        tvShortFilm.setOnClickListener(this);
        tvTVShow = (TextView) groupPrimaryGenres.findViewById(R.id.primary_genres_tvTVShow);
        tvTVShow.setOnClickListener(this);
        tvEntertainment = (TextView) groupPrimaryGenres.findViewById(R.id.primary_genres_tvEntertainment);
        tvEntertainment.setOnClickListener(this);
        tvFilm = (TextView) groupPrimaryGenres.findViewById(R.id.primary_genres_tvFilm);
        tvFilm.setOnClickListener(this);
        ivArrow = (ImageView) view.findViewById(R.id.genres_ivArrow);

        // primary genres animation
        setupPrimaryGenresAnimation();

        contentView = view.findViewById(R.id.contentView);
        errorView = (TextView) view.findViewById(R.id.errorView);
        loadingView = view.findViewById(R.id.loadingView);
    }

    @Override
    public void onDestroyView() {
        // The coach mark is built on this fragment's root view and the filter popup is anchored
        // in it, so both are dismissed before that view is torn down; the primary genres
        // animations of its views stop with it.
        if (coachMark != null) coachMark.dismiss();
        popupFilter.dismiss();
        groupPrimaryGenresAnimationSubscription.unsubscribe();
        super.onDestroyView();
    }

    private void setupTabLayout() {
        // setupWithViewPager rebuilds the tabs from the pager's current adapter, so
        // displayGenreTabs calls this again after each adapter swap.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {}
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Only a tap on the already selected tab reaches the presenter; plain selection
                // and unselection do nothing extra here.
                getPresenter().onGenreAllTabSelected();
            }
        });
    }

    @Override
    protected void onFragmentTransitionEnd() {
        super.onFragmentTransitionEnd();
        // The presenter starts loading only after the fragment's enter transition has finished.
        getPresenter().onNewViewStateInstance();
    }

    private void setupPopupFilter() {
        typeFilterAdapter = new TypeFilterAdapter();

        // Inflated with no parent because the list lives in a PopupWindow, not in this fragment's
        // view tree.
        ListView listView = (ListView) LayoutInflater.from(getContext()).inflate(R.layout.layout_popup_type_filter, null);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The popup closes first; PopupWindow runs its dismiss listener inside dismiss, so the
            // presenter hears onPopupFilterDismiss before onTypeFilterSelected.
            hidePopupFilter();
            Constants.QueryParamType queryParamType = (Constants.QueryParamType) listView.getAdapter().getItem(position);
            ckbFilter.setText(queryParamType.getTitleId());
            typeFilterAdapter.setCurrentFilterType(queryParamType);
            getPresenter().onTypeFilterSelected(queryParamType);
        });
        listView.setAdapter(typeFilterAdapter);

        popupFilter = new PopupWindow(listView, (int) getResources().getDimension(R.dimen.popup_filter_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background is required for setOutsideTouchable to close the popup on outside touches,
        // and focusable lets the back key close it too.
        popupFilter.setBackgroundDrawable(new BitmapDrawable());
        popupFilter.setOutsideTouchable(true);
        popupFilter.setFocusable(true);
        // Every way the popup closes, whether item click, outside touch, back key, hidePopupFilter
        // or onDestroyView, reports to the presenter here.
        popupFilter.setOnDismissListener(() -> getPresenter().onPopupFilterDismiss());
    }

    private void setupPrimaryGenresAnimation() {
        // show hide animation
        int primaryGenresHeight = (int) getResources().getDimension(R.dimen.primary_genres_height);
        // Slides the panel's y from minus its height, fully above its place, down to 0; reverse
        // runs the same path upward, e.g. with a 200 px height it goes 0 to -200.
        ObjectAnimator showPrimaryGenresAnimator = ObjectAnimator.ofFloat(groupPrimaryGenres, "y", -primaryGenresHeight, 0);
        showPrimaryGenresAnimator.setDuration(PRIMARY_GENRES_ANIMATION_DURATION);
        showPrimaryGenresAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        showPrimaryGenresAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // reverse also fires onAnimationStart, so the panel stays visible while sliding
                // out as well as in.
                groupPrimaryGenres.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The panel is hidden only when it ends away from 0: after a forward run the
                // animated value is 0 and it stays shown; after reverse the value is minus the
                // height, so it becomes GONE.
                if (groupPrimaryGenres.getY() != 0 && (float) showPrimaryGenresAnimator.getAnimatedValue() != 0)
                    groupPrimaryGenres.setVisibility(View.GONE);
            }
        });

        // arrow animation
        ObjectAnimator arrowAnimator = ObjectAnimator.ofFloat(ivArrow, "rotation", 0, 180);
        arrowAnimator.setDuration(PRIMARY_GENRES_ANIMATION_DURATION);
        arrowAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        // throttleFirst lets the first request through and drops others for 300 ms; e.g. show at 0
        // ms and hide at 100 ms leaves the panel shown, while a hide at 350 ms would play.
        groupPrimaryGenresAnimationSubscription = groupPrimaryGenresAnimationSubject.throttleFirst(PRIMARY_GENRES_ANIMATION_DURATION, TimeUnit.MILLISECONDS)
                .doOnNext(expanded -> {
                    if (expanded) {
                        showPrimaryGenresAnimator.start();
                        arrowAnimator.start();
                    } else {
                        showPrimaryGenresAnimator.reverse();
                        arrowAnimator.reverse();
                    }
                })
                .subscribe(new SubscriberImpl<>());
    }

    @Override
    public void showPopupFilter() {
        // Shifts the popup right by its width minus the checkbox width; with a 200 px popup and an
        // 80 px checkbox, its left edge sits 120 px right of the checkbox's left edge.
        int xOffset = (int) getResources().getDimension(R.dimen.popup_filter_width) - ckbFilter.getWidth();
        popupFilter.showAsDropDown(ckbFilter, xOffset, 0);
        // The presenter is told only after the popup is on screen.
        getPresenter().onPopupFilterShow();
    }

    @Override
    public void hidePopupFilter() {
        popupFilter.dismiss();
    }

    @Override
    public void setCheckStateBtnFilter(boolean checked) {
        // The listener is detached while the state is set so a presenter-driven change does not
        // call back into onGenreFilterCheck; it is reattached right after.
        ckbFilter.setOnCheckedChangeListener(null);
        ckbFilter.setChecked(checked);
        ckbFilter.setOnCheckedChangeListener(this);
    }

    @Override
    public void showCoachMarkGenres() {
        // The coach mark is drawn over the root view and points at the genre name; a tap on the
        // target or anywhere else records the dismissal under the COACHMARK_GENRES key and closes
        // it, and its dismiss listener clears the field so onDestroyView skips it.
        BitmapPunchHoleCoachMark.BitmapPunchHoleCoachMarkBuilder builder = (BitmapPunchHoleCoachMark.BitmapPunchHoleCoachMarkBuilder) new BitmapPunchHoleCoachMark
                .BitmapPunchHoleCoachMarkBuilder(getContext(), getView(), R.layout.layout_coachmark_genre, R.drawable.ic_coachmark_circle2, R.drawable.ic_coachmark_circle2_full)
                .setOverlayColor(getResources().getColor(R.color.coachmark_mask))
                .setTargetView(tvGenreName)
                .setOnTargetClickListener(view -> {
                    getPresenter().onCoachMarkDismiss(PrefUtil.COACHMARK_GENRES);
                    coachMark.dismiss();
                })
                .setOnGlobalClickListener(view -> {
                    getPresenter().onCoachMarkDismiss(PrefUtil.COACHMARK_GENRES);
                    coachMark.dismiss();
                })
                .setOnDismissListener(() -> coachMark = null)
                .setTimeout(0)
                .setAnimation(R.style.CoachMarkAnimation);
        builder.setPaddingOffset(ivArrow.getWidth()/2, 0);
        coachMark = (BitmapPunchHoleCoachMark) builder.build();
        coachMark.show();
    }

    @Override
    public void displayPrimaryGenre(Constants.PrimaryGenre genre) {
        // Each listed case selects exactly one of the four labels and clears the other three; the
        // header text then follows the same genre.
        switch (genre) {
            case SHORT_FILM:
                tvShortFilm.setSelected(true);
                tvTVShow.setSelected(false);
                tvEntertainment.setSelected(false);
                tvFilm.setSelected(false);
                break;
            case TV_SHOW:
                tvShortFilm.setSelected(false);
                tvTVShow.setSelected(true);
                tvEntertainment.setSelected(false);
                tvFilm.setSelected(false);
                break;
            case ENTERTAINMENT:
                tvShortFilm.setSelected(false);
                tvTVShow.setSelected(false);
                tvEntertainment.setSelected(true);
                tvFilm.setSelected(false);
                break;
            case FILM:
                tvShortFilm.setSelected(false);
                tvTVShow.setSelected(false);
                tvEntertainment.setSelected(false);
                tvFilm.setSelected(true);
                break;
        }
        tvGenreName.setText(genre.getTitleResId());
    }

    @Override
    public void showCrouton(int messageId, boolean success) {
        DialogUtil.showCrouton(getActivity(), messageId, success);
    }

    @Override
    public void displayGenreTabs(List<Genre> genres) {
        // A new adapter is built rather than the old one updated, taking the child genre id and
        // current query type from the presenter, and the tabs are then rebuilt for it.
        pagerAdapter = new GenresPagerAdapter(getChildFragmentManager(), getPresenter().getInitChildGenreId());
        pagerAdapter.setGenres(genres);
        pagerAdapter.setQueryParamType(getPresenter().getQueryParamType());
        viewPager.setAdapter(pagerAdapter);
        setupTabLayout();
    }

    @Override
    public void navigateBack() {
        // Leaves through the activity's normal back handling rather than popping the fragment
        // directly.
        getActivity().onBackPressed();
    }

    @Override
    public void changeGenreAllTabTextColor(int colorNormalId, int colorSelectedId) {
        // The arguments are color resource ids, turned into color values before reaching the tab
        // strip.
        tabLayout.setTabTextColors(getResources().getColor(colorNormalId), getResources().getColor(colorSelectedId));
    }

    @Override
    public void changeGenreAllTabIndicatorColor(int color) {
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(color));
    }

    @Override
    public void showPrimaryGenres() {
        // Goes through the throttled subject, so a request inside the previous window plays no
        // animation.
        groupPrimaryGenresAnimationSubject.onNext(true);
    }

    @Override
    public void hidePrimaryGenres() {
        groupPrimaryGenresAnimationSubject.onNext(false);
    }

    @NonNull
    @Override
    public GenresPresenter createPresenter() {
        // get the genre passed in the arguments
        String genreJson = getArguments().getString(ARG_GENRE);
        Genre genre = TeviApplication.GSON.fromJson(genreJson, Genre.class);
        // The genre's id is mapped to its PrimaryGenre; the child genre id passes through
        // unchanged.
        return new GenresPresenter(Constants.PrimaryGenre.getPrimaryGenreFromId(genre.id), getArguments().getString(ARG_CHILD_GENRE_ID));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.genres_btnBack:
                getPresenter().onBtnBackPressed();
                break;
            case R.id.genres_groupGenreName:
                // VISIBLE also holds while the panel slides out, since GONE is set only when the
                // reverse run ends.
                getPresenter().onGenreNameClicked(groupPrimaryGenres.getVisibility() == View.VISIBLE);
                break;
            case R.id.genres_groupPrimaryGenres_bottomView:
                getPresenter().onPrimaryGenresBottomViewClicked();
                break;
            case R.id.primary_genres_tvShortFilm:
                // Each label sends the id of its own PrimaryGenre, so the presenter gets ids
                // rather than views.
                getPresenter().onPrimaryGenreClicked(Constants.PrimaryGenre.SHORT_FILM.getGenreId());
                break;
            case R.id.primary_genres_tvTVShow:
                getPresenter().onPrimaryGenreClicked(Constants.PrimaryGenre.TV_SHOW.getGenreId());
                break;
            case R.id.primary_genres_tvEntertainment:
                getPresenter().onPrimaryGenreClicked(Constants.PrimaryGenre.ENTERTAINMENT.getGenreId());
                break;
            case R.id.primary_genres_tvFilm:
                getPresenter().onPrimaryGenreClicked(Constants.PrimaryGenre.FILM.getGenreId());
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
        // Only the filter checkbox registers this fragment as its listener, so it is the only
        // case.
        switch (btn.getId()) {
            case R.id.genres_ckbFilter:
                getPresenter().onGenreFilterCheck(isChecked);
                break;
        }
    }

    @Override
    public boolean hasDataOnUI() {
        // True once the current adapter has a page; until displayGenreTabs runs, the first adapter
        // from onViewCreated decides.
        return pagerAdapter.getCount() > 0;
    }

    @Override
    public void showErrorView(int drawableResId, int messageResId) {
        // Content and loading are hidden so the error view stands alone.
        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);

        errorView.setVisibility(View.VISIBLE);
        // The drawable goes in the top slot, so the icon sits above the message.
        errorView.setCompoundDrawablesWithIntrinsicBounds(0, drawableResId, 0, 0);
        errorView.setText(messageResId);
    }

    @Override
    public void showContentView() {
        // The counterpart of showErrorView: error and loading hidden, content shown.
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }
}

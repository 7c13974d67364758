/*
 * Shows child genres as swipeable tabs, one pager page per genre, and passes page scrolling and
 * coach-mark dismissal to the presenter. onViewCreated wires the pager with an empty adapter.
 * displayGenreTabs later swaps in a fresh adapter holding the genres and the presenter's query
 * parameter type, and setGenreFilterType updates whichever adapter is current. A coach mark over
 * the tab strip is kept in a field until it is dismissed, so onDestroyView can close one that is
 * still on screen.
 */
package vn.syvira.tevi.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.ChildGenresPagerAdapter;
import vn.syvira.tevi.base.BaseFragment;
import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.model.Genre;
import vn.syvira.tevi.presenter.ChildGenresPresenter;
import vn.syvira.tevi.ui.coachmark.BitmapPunchHoleCoachMark;
import vn.syvira.tevi.util.DialogUtil;
import vn.syvira.tevi.util.PrefUtil;
import vn.syvira.tevi.view.ChildGenresView;

public class ChildGenresFragment extends BaseFragment<ChildGenresView, ChildGenresPresenter> implements ChildGenresView {

    public TabLayout tabLayout;
    private ViewPager viewPager;
    private ChildGenresPagerAdapter pagerAdapter;
    private BitmapPunchHoleCoachMark coachMark;

    @Override protected int getFragmentLayoutId() { return R.layout.fragment_child_genres; }

    @Override @NonNull public ChildGenresPresenter createPresenter() { return presenter; }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabLayout = (TabLayout) view.findViewById(R.id.child_genres_tabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.child_genres_viewPager);

        // Starts with an adapter that has no genres set, so the tabs stay empty until
        // displayGenreTabs replaces it with one built from the presenter's genres.
        pagerAdapter = new ChildGenresPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Use in case of binding position offset event to ViewPager scroll event.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Forwards the raw page index and fractional offset on every scroll frame; for
                // example, swiping halfway from page 1 to page 2 reports 1 and about 0.5.
                getPresenter().onGenrePageScrolled(position, positionOffset);
            }

            @Override public void onPageSelected(int position) {}

            @Override public void onPageScrollStateChanged(int state) {}
        });
    }

    @Override public void onDestroyView() {
        // The dismiss listener clears coachMark, so a non-null value here means the overlay is
        // still showing and has to be closed before the view goes away.
        if (coachMark != null) {
            coachMark.dismiss();
        }
        super.onDestroyView();
    }

    @Override public void onNewViewStateInstance() { super.onNewViewStateInstance(); getPresenter().onNewViewStateInstance(); }

    @Override public void showCrouton(int msgId, boolean success) {
        DialogUtil.showCrouton(getActivity(), msgId, success);
    }

    @Override public void displayGenreTabs(List<Genre> genres) {
        // A new adapter is built on every call instead of updating the old one, and
        // setupWithViewPager is repeated so the tab titles are rebuilt from it.
        pagerAdapter = new ChildGenresPagerAdapter(getChildFragmentManager());
        pagerAdapter.setGenres(genres);
        pagerAdapter.setQueryParamType(getPresenter().getQueryParamType());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override public void selectTab(int position) { viewPager.setCurrentItem(position); }

    /**
     * Acts on the adapter that is current at call time: the one from displayGenreTabs if that has
     * run, otherwise the empty one from onViewCreated.
     */
    @Override public void setGenreFilterType(Constants.QueryParamType queryParamType) { pagerAdapter.setQueryParamType(queryParamType); }

    @Override public void showCoachMark() {
        // The overlay is laid over a root view looked up in the host activity, not in this
        // fragment's view, so the activity layout must contain genres_rootView.
        BitmapPunchHoleCoachMark.BitmapPunchHoleCoachMarkBuilder builder = new BitmapPunchHoleCoachMark.BitmapPunchHoleCoachMarkBuilder(
                getContext(), getActivity().findViewById(R.id.genres_rootView), R.layout.layout_coachmark_child_genres, R.drawable.ic_coachmark_circle1,
                R.drawable.ic_coachmark_circle1_full
        );
        builder.setOverlayColor(getResources().getColor(R.color.coachmark_mask))
                .setTargetView(tabLayout)
                .setOnTargetClickListener(view -> {
                    getPresenter().onCoachMarkDismiss(PrefUtil.COACHMARK_CHILD_GENRES);
                    coachMark.dismiss();
                })
                .setOnGlobalClickListener(view -> {
                    getPresenter().onCoachMarkDismiss(PrefUtil.COACHMARK_CHILD_GENRES);
                    coachMark.dismiss();
                })
                .setOnDismissListener(() -> coachMark = null)
                .setTimeout(0)
                .setAnimation(R.style.CoachMarkAnimation);

        coachMark = (BitmapPunchHoleCoachMark) builder.build();
        coachMark.show();
    }

}

/*
 * Hosts the followed-channels list inside a titled screen using the Mosby MVP pattern. The
 * fragment forwards the start of a fresh view state and back-button clicks to
 * FollowedChannelsPresenter. The view methods available to the presenter are
 * showFollowedChannelsListFragment and navigateBack. The child fragment manager keeps the list
 * under a fixed tag, so the list is found again rather than added twice.
 */
package vn.syvira.tevi.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import vn.syvira.tevi.R;
import vn.syvira.tevi.base.BaseFragment;
import vn.syvira.tevi.presenter.FollowedChannelsPresenter;
import vn.syvira.tevi.view.FollowedChannelsView;

/**
 * Followed channels screen: a top bar with title and back button over a container that holds
 * FollowedChannelsListFragment.
 */
public class FollowedChannelsFragment extends BaseFragment<FollowedChannelsView, FollowedChannelsPresenter>
        implements FollowedChannelsView, View.OnClickListener {

    /**
     * The lookup in showFollowedChannelsListFragment and the replace transaction must use this
     * same tag.
     */
    private static final String FOLLOWED_CHANNELS_LIST_TAG = "followed_channels_list";

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_followed_channels;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.top_bar_tvTitle)).setText(R.string.followed_channels);
        // The shared top bar's left button serves as the back button here, and its icon is set in
        // code.
        ImageButton btnBack = (ImageButton) view.findViewById(R.id.top_bar_btnLeft);
        btnBack.setImageResource(R.drawable.ic_back);
        btnBack.setOnClickListener(this);
    }

    @Override
    public void onNewViewStateInstance() {
        super.onNewViewStateInstance();
        // Mosby calls this only when no view state was restored, such as on first creation; the
        // presenter is told after the base class has set up the new state.
        getPresenter().onNewViewStateInstance();
    }

    @NonNull
    @Override
    public FollowedChannelsPresenter createPresenter() {
        return new FollowedChannelsPresenter();
    }

    @Override
    public void showFollowedChannelsListFragment() {
        // A list kept by the child manager (e.g. after the view was re-created) is reused.
        Fragment listFragment = getChildFragmentManager().findFragmentByTag(FOLLOWED_CHANNELS_LIST_TAG);
        if (listFragment == null) {
            listFragment = new FollowedChannelsListFragment();
        }
        // replace removes whatever the container held first. commit is asynchronous, so the list
        // appears after the current main-loop pass.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.followed_channels_container, listFragment, FOLLOWED_CHANNELS_LIST_TAG)
                .commit();
    }

    @Override
    public void navigateBack() {
        // Leaves through the activity's own back handling, so back-stack pops behave the same as
        // with the system back key.
        getActivity().onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only the back button uses this listener; clicks from other views are ignored.
        switch (v.getId()) {
            case R.id.top_bar_btnLeft:
                getPresenter().onBtnBackClicked();
                break;
        }
    }
}

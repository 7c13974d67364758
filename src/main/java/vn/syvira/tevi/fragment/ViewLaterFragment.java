/*
 * Hosts the watch-later video list inside a titled screen using the Mosby MVP pattern. Lifecycle
 * starts and back clicks go to ViewLaterPresenter. The presenter can call
 * showViewLaterVideosFragment or navigateBack in return. The video list lives in the child
 * fragment manager under a fixed tag, so an existing instance is looked up and reused rather than
 * stacked.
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
import vn.syvira.tevi.presenter.ViewLaterPresenter;
import vn.syvira.tevi.view.ViewLaterView;

/**
 * Watch-later screen: a top bar with title and back button over a container that holds
 * ViewLaterVideosFragment.
 */
public class ViewLaterFragment extends BaseFragment<ViewLaterView, ViewLaterPresenter>
        implements ViewLaterView, View.OnClickListener {

    /**
     * The same tag must be used for the lookup and the replace in showViewLaterVideosFragment.
     */
    private static final String VIEW_LATER_VIDEOS_TAG = "view_later_videos";

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_view_later;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.top_bar_tvTitle)).setText(R.string.view_later);
        // The top bar's left button becomes the back button, and its icon is set in code.
        ImageButton btnBack = (ImageButton) view.findViewById(R.id.top_bar_btnLeft);
        btnBack.setImageResource(R.drawable.ic_back);
        btnBack.setOnClickListener(this);
    }

    @Override
    public void onNewViewStateInstance() {
        super.onNewViewStateInstance();
        // Mosby runs this only when there is no restored view state; the presenter is told after
        // the base class has initialised the fresh state.
        getPresenter().onNewViewStateInstance();
    }

    @NonNull
    @Override
    public ViewLaterPresenter createPresenter() {
        return new ViewLaterPresenter();
    }

    @Override
    public void showViewLaterVideosFragment() {
        // A list kept by the child manager (e.g. after the view was re-created) is reused.
        Fragment listFragment = getChildFragmentManager().findFragmentByTag(VIEW_LATER_VIDEOS_TAG);
        if (listFragment == null) {
            listFragment = new ViewLaterVideosFragment();
        }
        // replace swaps out whatever the container held. The commit runs asynchronously, so the
        // list shows up after the current main-loop pass.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.view_later_container, listFragment, VIEW_LATER_VIDEOS_TAG)
                .commit();
    }

    @Override
    public void navigateBack() {
        // Goes through the activity's back handling, so this behaves exactly like the system back
        // key.
        getActivity().onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener; any other id falls through
        // unhandled.
        switch (v.getId()) {
            case R.id.top_bar_btnLeft:
                getPresenter().onBtnBackClicked();
                break;
        }
    }
}

/*
 * Shows a single page with a full-screen background image whose drawable resource id is passed in
 * through the fragment arguments. The calls must happen in order. newInstance stores the id,
 * onCreate reads it into bgResId, and onViewCreated finds the ImageView. Only after these does the
 * presenter call loadBackgroundImage, which needs both values.
 */
package vn.syvira.tevi.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import vn.syvira.tevi.R;
import vn.syvira.tevi.base.BaseFragment;
import vn.syvira.tevi.presenter.WelcomePagePresenter;
import vn.syvira.tevi.util.ImageLoader;
import vn.syvira.tevi.view.WelcomePageView;

public class WelcomePageFragment extends BaseFragment<WelcomePageView, WelcomePagePresenter> implements WelcomePageView {

    protected static final String ARG_BACKGROUND = "background_id";
    protected int bgResId;
    protected ImageView ivBackground;

    /**
     * The id travels in the arguments Bundle rather than a field, so it is still there when the
     * system recreates the fragment.
     */
    public static WelcomePageFragment newInstance(int bgResId) {
        Bundle args = new Bundle();
        args.putInt(ARG_BACKGROUND, bgResId);
        WelcomePageFragment fragment = new WelcomePageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // An instance built without newInstance has no arguments, and getArguments then returns
        // null. A missing key reads as 0.
        bgResId = args.getInt(ARG_BACKGROUND);
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_welcome_page;
    }

    @NonNull
    @Override
    public WelcomePagePresenter createPresenter() {
        return new WelcomePagePresenter();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivBackground = (ImageView) view.findViewById(R.id.welcome_ivBackground);
    }

    @Override
    public void onNewViewStateInstance() {
        super.onNewViewStateInstance();
        getPresenter().onNewViewStateInstance();
    }

    @Override
    public void loadBackgroundImage() {
        // Needs ivBackground, so this works only after onViewCreated has run.
        ImageLoader.loadImage(bgResId, ivBackground);
    }
}

package vn.syvira.tevi.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.hannesdorfmann.mosby.mvp.viewstate.MvpViewStateFragment;
import com.hannesdorfmann.mosby.mvp.viewstate.RestorableViewState;
import com.hannesdorfmann.mosby.mvp.viewstate.ViewState;

import vn.syvira.tevi.util.Util;

/**
 * Base for fragments pushed by BaseActivity. It inflates getFragmentLayoutId() and tracks
 * transition state so back presses are blocked while animating.
 */
public abstract class BaseFragment<V extends MvpView, P extends MvpPresenter<V>>
        extends MvpViewStateFragment<V, P> {

    private static final String ARG_FRAGMENT_NAME = "arg_fragment_name";

    public String fragmentName;

    /**
     * pushFragment overwrites this before committing. The default matches the one-argument push.
     */
    public Constants.TransitionType transitionType = Constants.TransitionType.SLIDE_IN_RIGHT_TO_LEFT;
    public boolean shouldPerformExitTransition = true;

    /**
     * This variable will be set to true in onAnimationStart and change to false in onAnimationEnd
     * When the animation of fragment will be pushing or popping, blockBackButtonPressed will be set to true, so that back button can not be pressed while animation is running.
     */
    protected boolean blockBackButtonPressed = false;

    public void setFragmentNameToArgument(String fragmentName) {
        this.fragmentName = fragmentName;

        // Existing arguments are reused so other keys survive. This must run before the fragment
        // is added; pushFragment calls it before the transaction.
        Bundle arg = getArguments() == null ? new Bundle() : getArguments();
        arg.putString(ARG_FRAGMENT_NAME, fragmentName);
        setArguments(arg);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getFragmentLayoutId(), container, false);
    }

    /**
     * @return true while the fragment is transitioning, so that back press is blocked
     */
    public boolean onBackPressed() {
        // true tells BaseActivity the press is consumed, so it does not pop.
        return blockBackButtonPressed;
    }

    protected abstract int getFragmentLayoutId();

    protected boolean shouldPerformExitTransition() {
        return shouldPerformExitTransition;
    }

    /**
     * The method is called after the enter fragment transition has been completed.
     * You can perform some tasks when you invoke notifyDataSetChanged(), dialog boxes, etc.
     * without doing interruption to the fragment transition
     */
    protected void onFragmentTransitionEnd() {

    }

    @Override
    public final Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        Animation anim = null;
        // nextAnim is 0 when no animation resource was given. In that case an entering fragment
        // finishes its transition at once.
        if (nextAnim != 0) {
            // When exit transitions are off, a leaving fragment returns null and gets no
            // animation.
            if (enter || shouldPerformExitTransition()) {
                anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        blockBackButtonPressed = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Only the entering side clears the flag. A leaving fragment keeps it
                        // true, so back stays blocked on it.
                        if (enter) {
                            // When fragment is pushing and animation is finished (enter == true), set blockBackButtonPressed to false.
                            // (No problem when fragment is popping and animation is finished)
                            blockBackButtonPressed = false;
                            onFragmentTransitionEnd();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        } else {
            if (enter) {
                blockBackButtonPressed = false;
                onFragmentTransitionEnd();
            }
        }
        return anim;
    }

    @NonNull
    @Override
    public ViewState createViewState() {
        // Empty view state: it saves nothing, and restore returns null.
        return new RestorableViewState() {
            @Override
            public void saveInstanceState(@NonNull Bundle bundle) {

            }

            @Override
            public RestorableViewState restoreInstanceState(Bundle bundle) {
                return null;
            }

            @Override
            public void apply(MvpView mvpView, boolean b) {

            }
        };
    }

    @Override
    public void onNewViewStateInstance() {
    }

    public boolean isOnline() {
        return Util.isOnline(getContext());
    }
}

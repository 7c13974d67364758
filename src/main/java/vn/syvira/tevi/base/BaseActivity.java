/*
 * Base MVP activity that shows fragments one at a time in a single container, tracking them both
 * on the fragment back stack and in a parallel stack of names. Push and pop calls keep the two
 * stacks in step, back presses go to the top fragment first, and each navigation call blocks all
 * touch input until a delayed signal clears the flag.
 */
package vn.syvira.tevi.base;

import android.os.Bundle;
import android.view.MotionEvent;

import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.Stack;

import vn.syvira.tevi.R;
import vn.syvira.tevi.util.Util;

public abstract class BaseActivity<V extends MvpView, P extends MvpPresenter<V>> extends MvpActivity<V, P> {

    public static final int BACK_PRESS_DELAY = 2000;

    /**
     * Mirrors back stack entry names from bottom to top; popToFragment assumes its size equals the
     * back stack count.
     */
    protected Stack<String> fragmentNames = new Stack<>();
    protected boolean blockAllTouchEvent = false;
    protected boolean blockBackPress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its back stack back, so the names are refilled from it.
        for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
            fragmentNames.push(getSupportFragmentManager().getBackStackEntryAt(i).getName());
        }
    }

    /**
     * Push with the default transition (slide in right to left)
     */
    public void pushFragment(BaseFragment fragment) {
        pushFragment(fragment, Constants.TransitionType.SLIDE_IN_RIGHT_TO_LEFT);
    }

    public void pushFragment(BaseFragment fragment, Constants.TransitionType transitionType) {
        blockAllTouchEventOnAnimation();

        // The millisecond suffix gives two pushes of one class at different times different names;
        // the name is both tag and back stack name, which onBackPressed relies on.
        String fragmentName = fragment.getClass().getSimpleName() + System.currentTimeMillis();
        fragment.setFragmentNameToArgument(fragmentName);
        fragment.transitionType = transitionType;
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(
                        transitionType.enter,
                        transitionType.exit,
                        transitionType.popEnter,
                        transitionType.popExit)
                .replace(R.id.fragment_container, fragment, fragmentName)
                .addToBackStack(fragmentName)
                .commit();

        fragmentNames.push(fragmentName);
    }

    public void popFragment() {
        blockAllTouchEventOnAnimation();
        getSupportFragmentManager().popBackStack();
        // The name is removed at once even though the back stack pop is asynchronous; with no
        // names left Stack.pop throws EmptyStackException.
        fragmentNames.pop();
    }

    /**
     * @param index                  back stack index of the named fragment
     * @param shouldPopNamedFragment if true: stop at the fragment before named fragment, otherwise: stop at named fragment
     */
    public void popToFragment(int index, boolean shouldPopNamedFragment) {
        blockAllTouchEventOnAnimation();

        String fragmentName = getSupportFragmentManager().getBackStackEntryAt(index).getName();
        getSupportFragmentManager().popBackStack(fragmentName, shouldPopNamedFragment
                ? android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE
                : 0);

        // Remove all fragment names in stack from top to named fragment
        for (int i = fragmentNames.size() - 1; i > index; i--) {
            fragmentNames.pop();
        }
        // Example: four names (indices 0 to 3) and index 1 leave indices 0 and 1 after the loop;
        // this pop then leaves only index 0.
        if (shouldPopNamedFragment) {
            // If shouldPopNamedFragment == true (Will pop named fragment), remove named fragment name in stack
            fragmentNames.pop();
        }
    }

    @Override
    public void onBackPressed() {
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        if (backStackCount > 0) {
            // The entry name equals the fragment's tag because pushFragment used one string for
            // both.
            String tag = getSupportFragmentManager().getBackStackEntryAt(backStackCount - 1).getName();
            BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
            // True means the fragment consumed the press; BaseFragment returns true while its
            // transition runs.
            if (fragment != null && fragment.onBackPressed()) {
                // Do nothing
            } else {
                popFragment();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true reports the event handled and short-circuits dispatch to child views.
        return blockAllTouchEvent || super.dispatchTouchEvent(ev);
    }

    public void blockAllTouchEventOnAnimation() {
        // Each call subscribes separately: flags go up on subscription and down on emission, so
        // with overlapping calls the first emission unblocks input.
        Util.delayExecute(300)
                .doOnSubscribe(() -> {
                    blockBackPress = true;
                    blockAllTouchEvent = true;
                })
                .doOnNext(aLong -> {
                    blockBackPress = false;
                    blockAllTouchEvent = false;
                })
                .subscribe(new SubscriberImpl<>());
    }
}

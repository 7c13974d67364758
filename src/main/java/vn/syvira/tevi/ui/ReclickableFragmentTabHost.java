/*
 * Turns a second tap on the current tab into an app-wide event. setCurrentTab compares the
 * requested index with the current one before the base switches tabs, and posts on the default
 * EventBus when they match. State restoration also goes through setCurrentTab, so a flag set
 * around onRestoreInstanceState keeps a restore from posting.
 */
package vn.syvira.tevi.ui;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

import org.greenrobot.eventbus.EventBus;

import vn.syvira.tevi.model.eventbus.CurrentTabReselectedEvent;

/**
 * A FragmentTabHost that reports a tap on the tab already shown by posting a
 * CurrentTabReselectedEvent carrying that tab's index.
 */
public class ReclickableFragmentTabHost extends FragmentTabHost {

    /** True while the saved state is restored, so restoring the current tab posts nothing. */
    private boolean restoring;

    public ReclickableFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A tap on a tab in the TabWidget lands here. Selecting the tab that is already current posts
     * the event; the first addTab (current tab -1) selects tab 0 and so posts nothing.
     */
    @Override
    public void setCurrentTab(int index) {
        int currentTab = getCurrentTab();
        if (!restoring && currentTab >= 0 && index == currentTab) {
            EventBus.getDefault().post(new CurrentTabReselectedEvent(currentTab));
        }
        // The base is still called on a reselect; TabHost ignores a request for the index already
        // shown.
        super.setCurrentTab(index);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        restoring = true;
        try {
            super.onRestoreInstanceState(state);
        } finally {
            restoring = false;
        }
    }
}

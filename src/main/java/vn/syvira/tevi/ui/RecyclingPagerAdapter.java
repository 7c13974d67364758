/*
 * PagerAdapter base that recycles page views. destroyItem detaches a page and pushes it on a
 * stack, and instantiateItem pops the most recently freed view and passes it to the subclass's
 * getView, which fills it for the new position. Because pages are the views themselves,
 * isViewFromObject compares identity. All pages count as one view type, so a subclass must be able
 * to refill any freed view.
 */
package vn.syvira.tevi.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A PagerAdapter that builds its pages like a list adapter: page views taken off the pager are kept
 * and handed back to getView as convertView for the next page instead of being inflated again.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    private final Deque<View> recycledViews = new ArrayDeque<>();

    /**
     * Returns the page view for position. convertView is a page view no longer shown, to be
     * refilled, or null when a new view must be made.
     */
    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // poll returns null when nothing is stored, and that null tells getView to make a new
        // view.
        View view = getView(position, recycledViews.poll(), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        recycledViews.push(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

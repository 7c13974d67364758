/*
 * Keeps some touches away from the library's panel dragging. On ACTION_DOWN, dispatchTouchEvent
 * decides once per gesture whether to ignore it: either the touch starts on a registered ignore
 * view, or it lands beside the shrunken top view. For every later event of that gesture,
 * onInterceptTouchEvent and onTouchEvent read the flag set there. Both hit tests turn the event
 * into screen coordinates and share one location buffer.
 */
package vn.syvira.tevi.ui.draggablepanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.pedrovgs.DraggableView;

import vn.syvira.tevi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * DraggableView that leaves alone every touch gesture starting on one of its ignored views, so a
 * seek bar inside the top view can be dragged without dragging the panel. All other touches keep
 * the library's behaviour.
 */
public class CustomDraggableView extends DraggableView {

    /**
     * Filled through addIgnoreView, with nothing here removing entries. Views that are not shown
     * are skipped by the hit test rather than dropped.
     */
    private final List<View> ignoreViews = new ArrayList<>();
    private final int[] location = new int[2];
    /**
     * True from an ACTION_DOWN inside an ignored view, or beside the minimized top view, until that
     * gesture's UP or CANCEL.
     */
    private boolean ignoringGesture;

    public CustomDraggableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addIgnoreView(View view) {
        if (view != null && !ignoreViews.contains(view)) {
            ignoreViews.add(view);
        }
    }

    /**
     * A top view that fills the panel (the fullscreen player in landscape) is at the panel's top
     * and bottom at once: it is maximized, not minimized.
     */
    @Override
    public boolean isMinimized() {
        return super.isMinimized() && !isMaximized();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Decided only at DOWN. The ignore-view test runs first, and the minimized-top-view
            // test runs only when it fails.
            ignoringGesture = isInIgnoredView(ev) || isBesideMinimizedTopView(ev);
        }
        // The flag is set before the superclass dispatch and cleared after it, so the intercept
        // and touch calls made during dispatch see this gesture's decision, even for the final UP.
        boolean handled = super.dispatchTouchEvent(ev);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            ignoringGesture = false;
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // An ignored gesture goes straight to the children, never to the drag helper.
        return !ignoringGesture && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !ignoringGesture && super.onTouchEvent(ev);
    }

    /**
     * Hit-tests the event against the on-screen rectangle of every shown ignored view. The event
     * is in this view's coordinates, so it is moved to screen coordinates first.
     */
    private boolean isInIgnoredView(MotionEvent ev) {
        getLocationOnScreen(location);
        // Event coordinates are relative to this view, so this view's screen corner is added. Both
        // values are computed before the loop because the loop overwrites location for each view.
        float screenX = location[0] + ev.getX();
        float screenY = location[1] + ev.getY();
        for (View view : ignoreViews) {
            if (!view.isShown()) continue;
            view.getLocationOnScreen(location);
            if (screenX >= location[0] && screenX < location[0] + view.getWidth()
                    && screenY >= location[1] && screenY < location[1] + view.getHeight()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The library takes touches over the minimized top view's unscaled size from its drawn corner,
     * which reaches over the tab bar below it: only the drawn, scaled view is the panel's there.
     */
    private boolean isBesideMinimizedTopView(MotionEvent ev) {
        View top = findViewById(R.id.player_mediaContainer);
        // Returns false when the panel is not minimized or the layout has no media container, so
        // only a minimized panel is ever narrowed.
        if (!isMinimized() || top == null) return false;
        getLocationOnScreen(location);
        float screenX = location[0] + ev.getX();
        float screenY = location[1] + ev.getY();
        top.getLocationOnScreen(location);
        // The box is measured from the top view's screen corner, with its width and height
        // multiplied by its scale. A 400 px wide view at scale 0.5 spans 200 px, so a touch 250 px
        // right of that corner counts as beside it and is ignored.
        return screenX < location[0] || screenX >= location[0] + top.getWidth() * top.getScaleX()
                || screenY < location[1] || screenY >= location[1] + top.getHeight() * top.getScaleY();
    }
}

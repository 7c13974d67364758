/*
 * Tracks one touch at a time from its DOWN. The start point is kept, each MOVE is measured from
 * it, and the first move outside the touch slop fixes the mode that routes all later moves to
 * horizontal or vertical listener calls. UP or CANCEL reports the end of that drag, or a tap when
 * no drag began, and resets the mode for the next gesture.
 */
package vn.syvira.tevi.ui.gesturedetect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * Touch area of the fullscreen player that turns taps and drags into
 * {@link MediaGestureEventListener} calls. A drag is locked to horizontal or vertical by its first
 * movement past the touch slop and keeps that direction until the finger is lifted.
 */
public class MediaGestureControllerView extends FrameLayout {

    private static final int MODE_NONE = 0;
    private static final int MODE_HORIZONTAL = 1;
    private static final int MODE_VERTICAL = 2;

    private final int touchSlop;

    private MediaGestureEventListener listener;
    private float startX;
    private float startY;
    private int mode = MODE_NONE;

    public MediaGestureControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMediaGestureEventListener(MediaGestureEventListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                mode = MODE_NONE;
                // Consuming DOWN is what makes the following MOVE and UP events arrive here.
                return true;

            case MotionEvent.ACTION_MOVE: {
                float deltaX = event.getX() - startX;
                float deltaY = event.getY() - startY;
                if (mode == MODE_NONE) {
                    // Small jitter is swallowed until either axis passes the slop. With a slop of
                    // 8 px, a move of (5, -7) is still a possible tap.
                    if (Math.abs(deltaX) <= touchSlop && Math.abs(deltaY) <= touchSlop) {
                        return true;
                    }
                    // Ties go horizontal. A first move of (10, 3) locks horizontal, and if the
                    // same gesture later drifts to (12, 40) it still reports deltaX 12.
                    mode = Math.abs(deltaX) >= Math.abs(deltaY) ? MODE_HORIZONTAL : MODE_VERTICAL;
                    // Once a drag is recognised, the parents must not take the rest of it.
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (listener != null) {
                    if (mode == MODE_HORIZONTAL) {
                        listener.onHorizontalScroll(event, deltaX);
                    } else {
                        listener.onVerticalScroll(event, deltaY);
                    }
                }
                return true;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // The mode is read before the reset, so the listener learns which drag ended while
                // the view is already ready for the next gesture.
                int endedMode = mode;
                mode = MODE_NONE;
                if (listener != null) {
                    if (endedMode == MODE_HORIZONTAL) {
                        listener.onHorizontalScrollEnded(event);
                    } else if (endedMode == MODE_VERTICAL) {
                        listener.onVerticalScrollEnded(event);
                    } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        listener.onTap();
                    }
                }
                return true;
            }
        }
        return true;
    }
}

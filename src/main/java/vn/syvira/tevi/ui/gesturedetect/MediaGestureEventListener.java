/*
 * Callbacks a host implements to receive the taps and one-direction drags recognised by the
 * gesture view.
 */
package vn.syvira.tevi.ui.gesturedetect;

import android.view.MotionEvent;

/**
 * Gestures reported by {@link MediaGestureControllerView}. A drag is locked to one direction by its
 * first significant movement, and each scroll call carries the distance in pixels measured from
 * where the gesture began (not from the previous event). Every drag ends with exactly one matching
 * *Ended call.
 */
public interface MediaGestureEventListener {

    /**
     * A touch that was released without moving past the touch slop.
     */
    void onTap();

    /**
     * @param delta x distance since the gesture began; positive when the finger moved right.
     */
    void onHorizontalScroll(MotionEvent event, float delta);

    /**
     * Sent on UP or CANCEL after a horizontal drag, with that final event.
     */
    void onHorizontalScrollEnded(MotionEvent event);

    /**
     * @param delta y distance since the gesture began; positive when the finger moved down.
     */
    void onVerticalScroll(MotionEvent event, float delta);

    /**
     * Same for a vertical drag. No more vertical scrolls arrive until a new gesture locks vertical
     * again.
     */
    void onVerticalScrollEnded(MotionEvent event);
}

// Stand-in for the base coach mark of the coach-mark library behind the committed
// com.swiftkey.cornedbeef.R (not served), with only what BitmapPunchHoleCoachMark uses: a PopupWindow
// laid over the anchor view that shows the given layout inside the library's punchhole_coach_mark
// layout, with a window animation style, an optional timeout, clicks on the target view and
// elsewhere, and a dismiss listener. What the overlay draws and where the content goes is left to
// the subclass.
package com.swiftkey.cornedbeef;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public abstract class CoachMark {
    public interface OnDismissListener {
        void onDismiss();
    }

    protected final Context context;
    protected final int overlayColor;

    private final View anchor;
    private final View target;
    private final View.OnClickListener targetClickListener;
    private final View.OnClickListener globalClickListener;
    private final OnDismissListener dismissListener;
    private final long timeout;
    private final Overlay overlay;
    private final View content;
    private final PopupWindow popup;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeoutDismiss = this::dismiss;
    private final Rect targetRect = new Rect();
    private boolean targetPressed;
    private boolean dismissed;
    private boolean dismissNotified;

    protected CoachMark(CoachMarkBuilder builder) {
        context = builder.context;
        overlayColor = builder.overlayColor;
        anchor = builder.anchor;
        target = builder.target;
        targetClickListener = builder.targetClickListener;
        globalClickListener = builder.globalClickListener;
        dismissListener = builder.dismissListener;
        timeout = builder.timeout;

        overlay = new Overlay(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        content = inflater.inflate(R.layout.punchhole_coach_mark, overlay, false);
        inflater.inflate(builder.contentResId, (ViewGroup) content.findViewById(R.id.coach_mark_content), true);
        overlay.addView(content);

        popup = new PopupWindow(overlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popup.setAnimationStyle(builder.animationStyle);
        popup.setOnDismissListener(this::onDismissed);
    }

    /**
     * Draws the overlay behind the content.
     *
     * @param targetRect    the target's bounds in the overlay, empty when there is no target
     * @param targetPressed whether the target is being touched
     */
    protected abstract void drawOverlay(Canvas canvas, Rect targetRect, boolean targetPressed);

    /**
     * Places the measured content (the punchhole_coach_mark layout) in the overlay, by calling
     * its layout method.
     */
    protected abstract void layoutContent(View content, Rect targetRect, int width, int height);

    /**
     * Shows the coach mark over the anchor, once the anchor is in a window. A dismissed coach mark
     * is not shown again.
     */
    public void show() {
        if (dismissed || popup.isShowing()) {
            return;
        }
        if (anchor.getWindowToken() == null) {
            anchor.post(this::show);
            return;
        }
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        popup.setWidth(anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(anchor.getHeight() > 0 ? anchor.getHeight() : ViewGroup.LayoutParams.MATCH_PARENT);
        popup.showAtLocation(anchor, Gravity.TOP | Gravity.START, location[0], location[1]);
        if (timeout > 0) {
            handler.postDelayed(timeoutDismiss, timeout);
        }
    }

    /**
     * Hides the coach mark for good; the dismiss listener hears of it once, shown or not.
     */
    public void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        if (popup.isShowing()) {
            popup.dismiss();
        } else {
            onDismissed();
        }
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    /**
     * The popup's content view: the overlay that holds the content.
     */
    public View getContentView() {
        return overlay;
    }

    private void onDismissed() {
        dismissed = true;
        handler.removeCallbacks(timeoutDismiss);
        if (!dismissNotified) {
            dismissNotified = true;
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }
    }

    private void updateTargetRect() {
        if (target == null || target.getWidth() == 0 || target.getHeight() == 0) {
            targetRect.setEmpty();
            return;
        }
        int[] targetLocation = new int[2];
        int[] overlayLocation = new int[2];
        target.getLocationOnScreen(targetLocation);
        overlay.getLocationOnScreen(overlayLocation);
        int left = targetLocation[0] - overlayLocation[0];
        int top = targetLocation[1] - overlayLocation[1];
        targetRect.set(left, top, left + target.getWidth(), top + target.getHeight());
    }

    /** The popup's root: draws the overlay, places the content and takes every touch. */
    private class Overlay extends FrameLayout {
        Overlay(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            updateTargetRect();
            layoutContent(content, targetRect, getWidth(), getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            drawOverlay(canvas, targetRect, targetPressed);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean onTarget = targetRect.contains((int) event.getX(), (int) event.getY());
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    setTargetPressed(onTarget);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (targetPressed && !onTarget) {
                        setTargetPressed(false);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    boolean targetClicked = targetPressed && onTarget;
                    setTargetPressed(false);
                    if (targetClicked) {
                        if (targetClickListener != null) {
                            targetClickListener.onClick(target);
                        }
                    } else if (globalClickListener != null) {
                        globalClickListener.onClick(this);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    setTargetPressed(false);
                    break;
                default:
                    break;
            }
            return true;
        }

        /**
         * Before the popup is shown this view has no window, and since Android 7 a post would wait
         * for one; like older versions, run it on the main thread's queue instead.
         */
        @Override
        public boolean post(Runnable action) {
            return isAttachedToWindow() ? super.post(action) : handler.post(action);
        }

        private void setTargetPressed(boolean pressed) {
            if (targetPressed != pressed) {
                targetPressed = pressed;
                invalidate();
            }
        }
    }

    /**
     * Collects a coach mark's settings; the setters return this builder.
     */
    public abstract static class CoachMarkBuilder {
        protected final Context context;
        protected final View anchor;
        protected final int contentResId;
        protected View target;
        protected int overlayColor;
        protected View.OnClickListener targetClickListener;
        protected View.OnClickListener globalClickListener;
        protected OnDismissListener dismissListener;
        protected long timeout;
        protected int animationStyle = -1;

        /**
         * @param anchor       the view the coach mark covers
         * @param contentResId the layout shown as content
         */
        public CoachMarkBuilder(Context context, View anchor, int contentResId) {
            this.context = context;
            this.anchor = anchor;
            this.contentResId = contentResId;
        }

        public CoachMarkBuilder setTargetView(View target) {
            this.target = target;
            return this;
        }

        public CoachMarkBuilder setOverlayColor(int overlayColor) {
            this.overlayColor = overlayColor;
            return this;
        }

        /** Called with the target view when the target is tapped. */
        public CoachMarkBuilder setOnTargetClickListener(View.OnClickListener listener) {
            this.targetClickListener = listener;
            return this;
        }

        /** Called when the coach mark is tapped anywhere but on the target. */
        public CoachMarkBuilder setOnGlobalClickListener(View.OnClickListener listener) {
            this.globalClickListener = listener;
            return this;
        }

        public CoachMarkBuilder setOnDismissListener(OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        /**
         * @param timeout milliseconds after show() at which the coach mark dismisses itself; 0 for
         *                never
         */
        public CoachMarkBuilder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        /** A style with the popup window's enter and exit animations. */
        public CoachMarkBuilder setAnimation(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public abstract CoachMark build();
    }
}

/*
 * Reuses SeekBar's horizontal logic for a vertical control by swapping width and height in the
 * measure and size callbacks and rotating the canvas. It handles touch itself, mapping the
 * vertical touch position to progress.
 */
package vn.syvira.tevi.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar turned upright: it is measured, laid out, drawn and touched rotated by 90°, with 0 at
 * the bottom and the max at the top.
 */
public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured as a horizontal bar along the height, then the sides are swapped.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // For example, a horizontal measurement of 300 by 40 becomes a view 40 wide and 300 high.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The track and thumb are placed as for a horizontal bar as long as this view is high.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating by -90 degrees turns the drawing's x axis upward, and translating by -height
        // along it brings the bar back into view, so the bar's left end lands at the bottom edge.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // The base class places the thumb along the width; place it again along the height.
        if (getWidth() > 0 && getHeight() > 0) {
            // Re-running onSizeChanged with the real sizes makes the override swap them again, so
            // the thumb follows the new progress. This is skipped before layout, while the sizes
            // are still 0.
            onSizeChanged(getWidth(), getHeight(), 0, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // On the rotated bar, the left and right padding run along the height, so the
                // track spans the height minus both.
                int trackHeight = getHeight() - getPaddingLeft() - getPaddingRight();
                if (trackHeight > 0) {
                    // The rotated left padding lies at the bottom.
                    float fromBottom = getHeight() - getPaddingLeft() - event.getY();
                    // For example, with height 300 and padding 20 on each side, the track is 260;
                    // a touch at y 150 is 130 from the bottom, scale 0.5, progress 50 of max 100.
                    // Touches past either end clamp to 0 or max.
                    float scale = Math.max(0f, Math.min(1f, fromBottom / trackHeight));
                    setProgress(Math.round(scale * getMax()));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // CANCEL is consumed without touching progress, so the last value set during the
                // drag stays.
                return true;
            default:
                return false;
        }
    }
}

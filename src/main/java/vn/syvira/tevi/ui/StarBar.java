/*
 * Custom rating view that draws five stars and turns touches into whole-star ratings. onMeasure
 * asks for five square slots of a default size, onDraw fits a star into each slot and fills the
 * first rating of them, and onTouchEvent maps each touch x to a slot through updateRating. A
 * gesture starts with onStartRating and reports pending values as the finger moves. It ends with
 * either onFinalRating or a cancel that restores the rating held before the touch.
 */
package vn.syvira.tevi.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A row of stars showing a whole-star rating from 1 to getNumStars(). Touching or dragging across
 * the stars picks the rating, reported through an OnRatingSliderChangeListener.
 */
public class StarBar extends View {

    /**
     * Follows one rating gesture.
     */
    public interface OnRatingSliderChangeListener {
        /** A touch starts on the bar; return false to ignore it. */
        boolean onStartRating();

        /** The shown rating changed, by the touch under way or by setRating. */
        void onPendingRating(int rating);

        /** The finger lifted on rating; swipe tells whether it was dragged rather than tapped. */
        void onFinalRating(int rating, boolean swipe);

        /** The touch was cancelled; the rating from before it is shown again. */
        void onCancelRating();
    }

    private static final int NUM_STARS = 5;
    /**
     * Filled stars use this colour and the rest use COLOR_EMPTY; both are fully opaque ARGB
     * values.
     */
    private static final int COLOR_FILLED = 0xFFFFB300;
    private static final int COLOR_EMPTY = 0xFFD0D0D0;
    /**
     * The side of one star slot when the parent leaves the size open, converted to pixels in the
     * constructor.
     */
    private static final int DEFAULT_STAR_SIZE_DP = 40;
    /** Inner radius of a star as a share of its outer radius. */
    private static final float STAR_INNER_RATIO = 0.4f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One path is rebuilt for every star on each draw, so onDraw allocates nothing.
     */
    private final Path starPath = new Path();
    private final int defaultStarSize;
    /**
     * Horizontal travel in pixels beyond which a touch counts as a swipe rather than a tap.
     */
    private final int touchSlop;

    private int rating;
    private OnRatingSliderChangeListener listener;

    /**
     * tracking is true from an accepted DOWN until UP or CANCEL; swiped, downX and
     * ratingBeforeTouch belong to that single gesture.
     */
    private boolean tracking;
    private boolean swiped;
    private float downX;
    private int ratingBeforeTouch;

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // For example, density 2 gives 80-pixel slots.
        defaultStarSize = Math.round(DEFAULT_STAR_SIZE_DP * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setStyle(Paint.Style.FILL);
    }

    public void setOnRatingSliderChangeListener(OnRatingSliderChangeListener listener) {
        this.listener = listener;
    }

    public int getNumStars() {
        return NUM_STARS;
    }

    public int getRating() {
        return rating;
    }

    /**
     * Shows rating (kept within 0..getNumStars()) and reports it as pending.
     */
    public void setRating(int rating) {
        // Clamped, so 7 shows 5 and -1 shows 0. The listener hears the clamped value even when it
        // did not change.
        this.rating = Math.max(0, Math.min(NUM_STARS, rating));
        invalidate();
        if (listener != null) {
            listener.onPendingRating(this.rating);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With 40 dp slots at density 2 and no padding, this asks for 400 by 80 pixels;
        // resolveSize lets an exact or smaller parent limit win.
        int width = NUM_STARS * defaultStarSize + getPaddingLeft() + getPaddingRight();
        int height = defaultStarSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (contentWidth <= 0 || contentHeight <= 0) {
            return;
        }

        float slot = contentWidth / NUM_STARS;
        // Each star gets an equal slot, and the radius fits the smaller of slot width and content
        // height with a 10% margin; for example, a slot of 80 and a height of 80 give a radius of
        // 36.
        float outerRadius = Math.min(slot, contentHeight) / 2f * 0.9f;
        float centerY = getPaddingTop() + contentHeight / 2f;
        for (int i = 0; i < NUM_STARS; i++) {
            float centerX = getPaddingLeft() + slot * (i + 0.5f);
            buildStar(centerX, centerY, outerRadius);
            // Stars with an index below rating are filled, so rating 3 fills the first three and 0
            // fills none.
            paint.setColor(i < rating ? COLOR_FILLED : COLOR_EMPTY);
            canvas.drawPath(starPath, paint);
        }
    }

    /**
     * A five-pointed star with one point straight up.
     */
    private void buildStar(float centerX, float centerY, float outerRadius) {
        starPath.reset();
        // Ten vertices alternate between the outer and inner radius every 36 degrees. The start
        // angle of -90 degrees puts the first, outer point straight above the centre, since y
        // grows downward.
        for (int i = 0; i < 10; i++) {
            float radius = (i % 2 == 0) ? outerRadius : outerRadius * STAR_INNER_RATIO;
            double angle = Math.PI * i / 5 - Math.PI / 2;
            float x = centerX + (float) (radius * Math.cos(angle));
            float y = centerY + (float) (radius * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A listener that returns false rejects the whole gesture; because DOWN is not
                // consumed, Android does not send the rest of that gesture here.
                if (listener != null && !listener.onStartRating()) {
                    return false;
                }
                tracking = true;
                swiped = false;
                downX = event.getX();
                ratingBeforeTouch = rating;
                // Stops a scrolling parent from taking over the drag in the middle of a rating.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // report is true, so the first touch always notifies, even when it lands on the
                // star already shown.
                updateRating(event.getX(), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    return false;
                }
                // Once the slop is passed the gesture stays a swipe, even if the finger comes
                // back.
                if (Math.abs(event.getX() - downX) > touchSlop) {
                    swiped = true;
                }
                updateRating(event.getX(), false);
                return true;
            case MotionEvent.ACTION_UP:
                if (!tracking) {
                    return false;
                }
                tracking = false;
                // The lift position is applied before the final callback, so the rating passed is
                // the one under the finger at release.
                updateRating(event.getX(), false);
                if (listener != null) {
                    listener.onFinalRating(rating, swiped);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (!tracking) {
                    return false;
                }
                tracking = false;
                // The rating from before the touch is restored without a pending callback;
                // onCancelRating alone tells the listener.
                rating = ratingBeforeTouch;
                invalidate();
                if (listener != null) {
                    listener.onCancelRating();
                }
                return true;
            default:
                // Other actions, such as extra pointers, are consumed only while a gesture is
                // being tracked.
                return tracking;
        }
    }

    /**
     * Sets the rating of the star under x (1..getNumStars()) and reports it as pending when it
     * changed, or always when report is set.
     */
    private void updateRating(float x, boolean report) {
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before layout the width is 0, and there is no slot to map x to.
        if (contentWidth <= 0) {
            return;
        }
        // Maps x to a slot: with a content width of 400 and no padding, x 130 is 1.625 slots in,
        // truncated to 1, giving rating 2.
        int touched = (int) ((x - getPaddingLeft()) / (contentWidth / NUM_STARS)) + 1;
        // A touch left of the content is clamped to 1 and one past the right edge to 5, so a touch
        // always picks at least one star.
        touched = Math.max(1, Math.min(NUM_STARS, touched));
        if (touched != rating || report) {
            rating = touched;
            invalidate();
            if (listener != null) {
                listener.onPendingRating(rating);
            }
        }
    }
}

/*
 * Draws its own morphing shape in place of the normal background whenever it leaves the idle
 * state. setProgress saves the idle background, label, padding and size, and morph then animates
 * morphFraction with a ValueAnimator that invalidates each frame. onDraw paints the shape for that
 * fraction beneath the text, and onMeasure holds the saved size so the shape has fixed room.
 * Returning to idle restores the saved look only when the morph back ends, and a new morph cancels
 * the old one without reporting its end.
 */
package vn.syvira.tevi.ui.progressbutton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that morphs into a circle showing progress and back. Progress 0 is the idle button with
 * its label; any progress above 0 is the progress state: the button shrinks to a circle of its
 * height, its label is cleared (text set meanwhile is shown inside the circle), it takes no clicks,
 * and an arc is drawn round it, spinning in indeterminate mode or covering progress% of the
 * circle otherwise.
 */
public class CircularProgressButton extends Button {

    /**
     * Told when a morph to the progress state or back to idle has finished.
     */
    public interface MorphAnimationListener {
        /**
         * Runs once the circle is reached. With animate false, it runs inside setProgress itself.
         */
        void onMorphToProgressEnd();

        void onMorphToIdleEnd();
    }

    private static final int MORPH_DURATION_MS = 300;
    /**
     * One full turn of the indeterminate arc takes this many ms.
     */
    private static final int SPIN_PERIOD_MS = 1000;
    private static final float INDETERMINATE_SWEEP = 90f;
    private static final int COLOR_CIRCLE = 0xFFFFFFFF;
    private static final int COLOR_TRACK = 0xFFDDDDDD;
    private static final int COLOR_ARC = 0xFF888888;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    /**
     * 3 dp in pixels, such as 6 px at density 2. It also shrinks the circle so the stroke fits.
     */
    private final float strokeWidth;

    private MorphAnimationListener morphAnimationListener;
    private boolean indeterminateProgressMode;
    private int progress;
    /** 0 = the idle button, 1 = the progress circle; in between while morphing. */
    private float morphFraction;
    private ValueAnimator morphAnimator;
    /** The idle background, label, padding and size, put aside while in the progress state. */
    private boolean outOfIdle;
    private Drawable idleBackground;
    private CharSequence idleText;
    private final int[] idlePadding = new int[4];
    private int idleWidth;
    private int idleHeight;

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = 3 * context.getResources().getDisplayMetrics().density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(COLOR_CIRCLE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    public void setMorphAnimationListener(MorphAnimationListener listener) {
        this.morphAnimationListener = listener;
    }

    public void setIndeterminateProgressMode(boolean indeterminateProgressMode) {
        this.indeterminateProgressMode = indeterminateProgressMode;
        invalidate();
    }

    /**
     * Sets the progress (0 = idle, above 0 = in progress). Crossing between idle and progress
     * morphs the button, animated when animate is set, and tells the MorphAnimationListener when
     * the morph ends (at once when not animated).
     */
    public void setProgress(int progress, boolean animate) {
        // Zero and negative values both count as idle, so the old value decides the direction of
        // any crossing.
        boolean wasIdle = this.progress <= 0;
        this.progress = progress;

        if (wasIdle && progress > 0) {
            if (!outOfIdle) {
                // Put the idle look aside (unless a morph back to idle is still under way, which
                // still holds it); onDraw draws the morphing shape from here on.
                outOfIdle = true;
                // When this block is skipped because a morph back is running, the saved values
                // stay. Capturing again would store the cleared null background and empty label.
                idleBackground = getBackground();
                idleText = getText();
                idlePadding[0] = getPaddingLeft();
                idlePadding[1] = getPaddingTop();
                idlePadding[2] = getPaddingRight();
                idlePadding[3] = getPaddingBottom();
                idleWidth = getWidth();
                idleHeight = getHeight();
                setBackground(null);
                setClickable(false);
            }
            // Each switch into progress clears the label, including one that interrupts a morph
            // back to idle.
            setText("");
            morph(1f, animate, () -> {
                if (morphAnimationListener != null) {
                    morphAnimationListener.onMorphToProgressEnd();
                }
            });
        } else if (!wasIdle && progress <= 0) {
            // The label stays empty during the morph back and returns only in the end action
            // below.
            setText("");
            morph(0f, animate, () -> {
                // Setting a background applies its own padding, so the idle padding is put back.
                setBackground(idleBackground);
                setPadding(idlePadding[0], idlePadding[1], idlePadding[2], idlePadding[3]);
                setText(idleText);
                outOfIdle = false;
                idleBackground = null;
                idleText = null;
                setClickable(true);
                if (morphAnimationListener != null) {
                    morphAnimationListener.onMorphToIdleEnd();
                }
            });
        } else {
            // Progress to progress, such as 30 to 60, only redraws the arc; idle to idle changes
            // nothing visible.
            invalidate();
        }
    }

    private void morph(float target, boolean animate, OnAnimationEndListener onEnd) {
        if (morphAnimator != null) {
            // A new morph replaces the running one, whose end is then never reported.
            ValueAnimator running = morphAnimator;
            // Cleared before cancel, because cancelling calls onAnimationEnd. The identity check
            // there then fails and skips the replaced morph's end action.
            morphAnimator = null;
            running.cancel();
        }

        // Without animation, the end action runs synchronously, before setProgress returns.
        if (!animate) {
            morphFraction = target;
            invalidate();
            onEnd.onAnimationEnd();
            return;
        }

        // Starts from the current fraction, so a reversal at 0.4 animates from 0.4 to 0 over the
        // full 300 ms instead of jumping.
        ValueAnimator animator = ValueAnimator.ofFloat(morphFraction, target);
        animator.setDuration(MORPH_DURATION_MS);
        animator.addUpdateListener(animation -> {
            morphFraction = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (morphAnimator == animation) {
                    morphAnimator = null;
                    morphFraction = target;
                    onEnd.onAnimationEnd();
                }
            }
        });
        morphAnimator = animator;
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A button not yet laid out when progress started saved a size of 0, and is measured
        // normally.
        if (outOfIdle && idleWidth > 0 && idleHeight > 0) {
            // Out of idle the label changes, but the button keeps its idle size to morph within.
            setMeasuredDimension(idleWidth, idleHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (outOfIdle) {
            drawMorphShape(canvas);
        }
        // The shape is painted first, so the text drawn by the superclass lies on top.
        super.onDraw(canvas);
    }

    /**
     * Between idle and progress the idle background narrows to the centred circle's width; in the
     * progress state a circle with its arc is drawn.
     */
    private void drawMorphShape(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        canvas.save();
        // The canvas arrives shifted by the view's scroll offset, so it is shifted back to keep
        // the shape fixed over the view.
        canvas.translate(scrollX, scrollY);

        if (morphFraction < 1f) {
            if (idleBackground != null) {
                // Each side moves in by half the surplus width times the fraction. For width 300
                // and height 100 at fraction 0.5, the inset is 50 and the bounds are 50..250; as
                // the fraction nears 1, the bounds approach 100..200, the circle's square.
                int inset = Math.round(Math.max(0, width - height) / 2f * morphFraction);
                idleBackground.setBounds(inset, 0, width - inset, height);
                idleBackground.draw(canvas);
            }
        } else {
            // With a 6 px stroke, a 300x100 button gets diameter 94 at left 103 and top 3, so the
            // outer half of the stroke stays inside the view.
            float diameter = Math.min(width, height) - strokeWidth;
            float left = (width - diameter) / 2f;
            float top = (height - diameter) / 2f;
            arcBounds.set(left, top, left + diameter, top + diameter);
            canvas.drawOval(arcBounds, fillPaint);

            strokePaint.setColor(COLOR_TRACK);
            canvas.drawOval(arcBounds, strokePaint);
            strokePaint.setColor(COLOR_ARC);
            if (indeterminateProgressMode) {
                // The start angle follows the clock; 250 ms into the period gives 90 degrees.
                float start = 360f * (SystemClock.uptimeMillis() % SPIN_PERIOD_MS) / SPIN_PERIOD_MS;
                canvas.drawArc(arcBounds, start, INDETERMINATE_SWEEP, false, strokePaint);
                // Schedules the next frame, so the spin continues only while this branch keeps
                // drawing.
                postInvalidateOnAnimation();
            } else {
                // Capped at 100 and drawn clockwise from the top; progress 25 gives a 90 degree
                // sweep.
                float sweep = 360f * Math.min(progress, 100) / 100f;
                canvas.drawArc(arcBounds, -90f, sweep, false, strokePaint);
            }
        }
        canvas.restore();
    }
}

/*
 * Coach mark built on the CoachMark base. The builder gathers two drawable ids and an offset, and
 * the constructor decodes both bitmaps and pads the content view. The base then calls drawOverlay
 * to paint the dim layer and layoutContent to place the content. Both methods use the same hole
 * radius, taken from the plain circle bitmap, so the hole, the gap and the content position stay
 * consistent.
 */
package vn.syvira.tevi.ui.coachmark;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.view.View;

import com.swiftkey.cornedbeef.CoachMark;
import com.swiftkey.cornedbeef.R;

/**
 * Coach mark that dims the anchor with the overlay colour except for a round hole over the target
 * view. The hole has the size of the given circle bitmap, which is drawn in it (the "full" one
 * while the target is touched). The content goes below the hole when the target is in the upper
 * half, above it otherwise, left-aligned within the library's padding and moved by the padding
 * offset.
 */
public class BitmapPunchHoleCoachMark extends CoachMark {
    private final Bitmap circle;
    private final Bitmap fullCircle;
    /**
     * The space between the hole's edge and the content, read from the library's punch-hole
     * dimension.
     */
    private final int gap;
    private final int offsetX;
    private final int offsetY;
    /**
     * Filled with the overlay colour along overlayPath.
     */
    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Rebuilt on every draw; the EVEN_ODD fill makes the circle inside the full rectangle a hole.
     */
    private final Path overlayPath = new Path();

    private BitmapPunchHoleCoachMark(BitmapPunchHoleCoachMarkBuilder builder) {
        super(builder);
        // context and overlayColor come from the CoachMark base and are read only after
        // super(builder) has run.
        Resources resources = context.getResources();
        // Both bitmaps are decoded once per coach mark and kept for as long as it lives.
        circle = BitmapFactory.decodeResource(resources, builder.circleRes);
        fullCircle = BitmapFactory.decodeResource(resources, builder.fullCircleRes);
        offsetX = builder.offsetX;
        offsetY = builder.offsetY;

        gap = resources.getDimensionPixelSize(R.dimen.punchhole_coach_mark_gap);
        int horizontalPadding = resources.getDimensionPixelSize(R.dimen.punchhole_coach_mark_horizontal_padding);
        int verticalPadding = resources.getDimensionPixelSize(R.dimen.punchhole_coach_mark_vertical_padding);
        // This padding bounds the content later: layoutContent keeps the content's top between the
        // top and bottom padding and starts it at the left padding.
        getContentView().setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        overlayPaint.setColor(overlayColor);
        overlayPath.setFillType(Path.FillType.EVEN_ODD);
    }

    @Override
    protected void drawOverlay(Canvas canvas, Rect targetRect, boolean targetPressed) {
        View overlay = getContentView();
        overlayPath.reset();
        // A rectangle covers the whole overlay; with even-odd fill, the circle added next stays
        // unpainted.
        overlayPath.addRect(0, 0, overlay.getWidth(), overlay.getHeight(), Path.Direction.CW);
        // An empty target rect gets no hole and no bitmap, only the full dim layer.
        if (!targetRect.isEmpty()) {
            overlayPath.addCircle(targetRect.exactCenterX(), targetRect.exactCenterY(), holeRadius(), Path.Direction.CW);
        }
        canvas.drawPath(overlayPath, overlayPaint);

        // The hole radius always comes from circle, whichever bitmap is drawn.
        Bitmap bitmap = targetPressed ? fullCircle : circle;
        if (!targetRect.isEmpty()) {
            // Centred on the target by subtracting half the bitmap's width and height from the
            // target's centre.
            canvas.drawBitmap(bitmap, targetRect.exactCenterX() - bitmap.getWidth() / 2f,
                    targetRect.exactCenterY() - bitmap.getHeight() / 2f, bitmapPaint);
        }
    }

    @Override
    protected void layoutContent(View content, Rect targetRect, int width, int height) {
        View overlay = getContentView();
        int contentWidth = content.getMeasuredWidth();
        int contentHeight = content.getMeasuredHeight();
        int minTop = overlay.getPaddingTop();
        // maxTop keeps the content's bottom above the bottom padding. If the content is taller
        // than the space, maxTop falls below minTop and the clamp below yields minTop.
        int maxTop = height - overlay.getPaddingBottom() - contentHeight;

        int top;
        if (targetRect.isEmpty()) {
            // With no target, the content is centred vertically.
            top = (height - contentHeight) / 2;
        } else if (targetRect.centerY() < height / 2) {
            // For example, with height 1000, target centre y 300, radius 40 and gap 20, the
            // content top is 360.
            top = targetRect.centerY() + holeRadius() + gap;
        } else {
            // For example, a target centre at y 700 with radius 40, gap 20 and content height 200
            // gives top 700 - 40 - 20 - 200 = 440.
            top = targetRect.centerY() - holeRadius() - gap - contentHeight;
        }
        // The offset is added after the clamp, so it can move the content beyond the padding.
        top = Math.max(minTop, Math.min(top, maxTop)) + offsetY;
        // The target's x is not used; only the left padding and offsetX place the content
        // horizontally.
        int left = overlay.getPaddingLeft() + offsetX;
        content.layout(left, top, left + contentWidth, top + contentHeight);
    }

    /** Half the circle bitmap's size. */
    private int holeRadius() {
        // Uses the larger side, so a 90 by 80 circle gives a radius of 45.
        return Math.max(circle.getWidth(), circle.getHeight()) / 2;
    }

    public static class BitmapPunchHoleCoachMarkBuilder extends CoachMarkBuilder {
        /**
         * Drawable ids are kept until build, and decoding happens in the coach mark's constructor.
         */
        private final int circleRes;
        private final int fullCircleRes;
        /**
         * Both default to 0, which leaves the content at the padding.
         */
        private int offsetX;
        private int offsetY;

        /**
         * @param anchor        the view the coach mark covers
         * @param layoutRes     the content
         * @param circleRes     the bitmap drawn in the hole
         * @param fullCircleRes the bitmap drawn in the hole while the target is touched
         */
        public BitmapPunchHoleCoachMarkBuilder(Context context, View anchor, @LayoutRes int layoutRes,
                                               @DrawableRes int circleRes, @DrawableRes int fullCircleRes) {
            super(context, anchor, layoutRes);
            this.circleRes = circleRes;
            this.fullCircleRes = fullCircleRes;
        }

        /**
         * Moves the content by these pixels from its place at the padding.
         */
        public BitmapPunchHoleCoachMarkBuilder setPaddingOffset(int x, int y) {
            offsetX = x;
            offsetY = y;
            return this;
        }

        /**
         * A BitmapPunchHoleCoachMark.
         */
        @Override
        public CoachMark build() {
            // Each build creates a new coach mark, which decodes both bitmaps again.
            return new BitmapPunchHoleCoachMark(this);
        }
    }
}

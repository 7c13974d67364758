package vn.syvira.tevi.ui.coachmark;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.dortero.cornedbeef.CoachMark;
import com.dortero.cornedbeef.R;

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
    private final int gap;
    private final int offsetX;
    private final int offsetY;
    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Path overlayPath = new Path();

    private BitmapPunchHoleCoachMark(BitmapPunchHoleCoachMarkBuilder builder) {
        super(builder);
        circle = loadBitmap(context, builder.circleRes);
        fullCircle = loadBitmap(context, builder.fullCircleRes);
        offsetX = builder.offsetX;
        offsetY = builder.offsetY;

        Resources resources = context.getResources();
        gap = resources.getDimensionPixelSize(R.dimen.punchhole_coach_mark_gap);
        int horizontalPadding = resources.getDimensionPixelSize(R.dimen.punchhole_coach_mark_horizontal_padding);
        int verticalPadding = resources.getDimensionPixelSize(R.dimen.punchhole_coach_mark_vertical_padding);
        getContentView().setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        overlayPaint.setColor(overlayColor);
        overlayPath.setFillType(Path.FillType.EVEN_ODD);
    }

    @Override
    protected void drawOverlay(Canvas canvas, Rect targetRect, boolean targetPressed) {
        View overlay = getContentView();
        overlayPath.reset();
        overlayPath.addRect(0, 0, overlay.getWidth(), overlay.getHeight(), Path.Direction.CW);
        if (!targetRect.isEmpty()) {
            overlayPath.addCircle(targetRect.exactCenterX(), targetRect.exactCenterY(), holeRadius(targetRect), Path.Direction.CW);
        }
        canvas.drawPath(overlayPath, overlayPaint);

        Bitmap bitmap = targetPressed && fullCircle != null ? fullCircle : circle;
        if (!targetRect.isEmpty() && bitmap != null) {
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
        int maxTop = height - overlay.getPaddingBottom() - contentHeight;

        int top;
        if (targetRect.isEmpty()) {
            top = (height - contentHeight) / 2;
        } else if (targetRect.centerY() < height / 2) {
            top = targetRect.centerY() + holeRadius(targetRect) + gap;
        } else {
            top = targetRect.centerY() - holeRadius(targetRect) - gap - contentHeight;
        }
        top = Math.max(minTop, Math.min(top, maxTop)) + offsetY;
        int left = overlay.getPaddingLeft() + offsetX;
        content.layout(left, top, left + contentWidth, top + contentHeight);
    }

    /** Half the circle bitmap's size; with no bitmap, half the target's diagonal. */
    private int holeRadius(Rect targetRect) {
        if (circle != null) {
            return Math.max(circle.getWidth(), circle.getHeight()) / 2;
        }
        return (int) Math.ceil(Math.hypot(targetRect.width(), targetRect.height()) / 2);
    }

    /** Decodes an image resource; any other drawable is drawn at its own size. */
    private static Bitmap loadBitmap(Context context, @DrawableRes int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap != null) {
            return bitmap;
        }
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static class BitmapPunchHoleCoachMarkBuilder extends CoachMarkBuilder {
        private final int circleRes;
        private final int fullCircleRes;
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
            return new BitmapPunchHoleCoachMark(this);
        }
    }
}

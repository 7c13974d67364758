/*
 * Item decoration that reserves a strip above each row after the first and paints the divider
 * drawable there across the list's inner width. getItemOffsets and onDraw both remember the list
 * they decorate, so setEnabled can ask it to lay out again. Disabling removes both the space and
 * the drawing.
 */
package vn.syvira.tevi.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a drawable, at its intrinsic height, between the rows of a vertical list (never after the
 * last row). The gap sits above every row but the first, so rows appended later need no refresh
 * of the rows already laid out.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private boolean enabled = true;
    /** The list last decorated, refreshed when the decoration is switched on or off. */
    private RecyclerView recyclerView;

    public DividerDecoration(Context context, int drawableRes) {
        // The drawable's intrinsic height sets both the reserved space and the drawn thickness.
        divider = ContextCompat.getDrawable(context, drawableRes);
    }

    /**
     * When disabled the decoration draws nothing and adds no space.
     */
    public void setEnabled(boolean enabled) {
        // Only a real change triggers a relayout. Before the decoration has decorated any list,
        // there is nothing to refresh.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (recyclerView != null) {
                recyclerView.invalidateItemDecorations();
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        recyclerView = parent;
        // A view being removed reports NO_POSITION (-1) and, like the first row at 0, gets no
        // space.
        int position = parent.getChildAdapterPosition(view);
        if (enabled && position > 0) {
            outRect.set(0, divider.getIntrinsicHeight(), 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        recyclerView = parent;
        if (!enabled) {
            return;
        }

        int left = parent.getPaddingLeft();
        // The divider spans the inner width, from the left padding to the right padding.
        int right = parent.getWidth() - parent.getPaddingRight();
        int height = divider.getIntrinsicHeight();
        Rect bounds = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Skips the first row and views without an adapter position, matching the rows that
            // got no offset.
            if (parent.getChildAdapterPosition(child) <= 0) {
                continue;
            }
            parent.getDecoratedBoundsWithMargins(child, bounds);
            // bounds.top is the top of the strip reserved above the row; adding translationY keeps
            // the divider with its row while the row animates.
            int top = bounds.top + Math.round(child.getTranslationY());
            divider.setBounds(left, top, right, top + height);
            divider.draw(c);
        }
    }
}

// Stand-in for the flow layout library behind the committed com.velterio.flowlayout.R (not served):
// a ViewGroup that places its children left to right and wraps them into rows, using the
// styleable FlowLayout {horizontalPadding, verticalPadding} of that R.
package com.velterio;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.velterio.flowlayout.R;

/**
 * Measures rows by adding the children's widths with horizontalPadding between them, wrapping when
 * the next child would pass the width less padding; onLayout repeats that walk to place children,
 * skipping GONE ones and putting verticalPadding between rows.
 */
public class FlowLayout extends ViewGroup {
    /** Space between two children of a row. */
    private final int horizontalPadding;
    /** Space between two rows. */
    private final int verticalPadding;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        try {
            horizontalPadding = a.getDimensionPixelSize(R.styleable.FlowLayout_horizontalPadding, 0);
            verticalPadding = a.getDimensionPixelSize(R.styleable.FlowLayout_verticalPadding, 0);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int maxRowWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int rowWidth = 0;
        int rowHeight = 0;
        int widest = 0;
        int height = 0;
        boolean firstRow = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            // With maxRowWidth 100, padding 10 and two children 50 wide: 50+10+50=110 exceeds 100,
            // so the second child starts a new row.
            if (rowWidth > 0 && rowWidth + horizontalPadding + childWidth > maxRowWidth) {
                // Wrap: close the current row.
                height += (firstRow ? 0 : verticalPadding) + rowHeight;
                firstRow = false;
                widest = Math.max(widest, rowWidth);
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += (rowWidth > 0 ? horizontalPadding : 0) + childWidth;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        if (rowWidth > 0) {
            height += (firstRow ? 0 : verticalPadding) + rowHeight;
            widest = Math.max(widest, rowWidth);
        }

        int width = widest + getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(
                resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int right = r - l - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            if (x > left && x + childWidth > right) {
                x = left;
                y += rowHeight + verticalPadding;
                rowHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + child.getMeasuredHeight());
            x += childWidth + horizontalPadding;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}

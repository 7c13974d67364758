/*
 * Computes each cell's offsets from the item's adapter position alone, assuming items fill rows
 * left to right in spanCount columns.
 */
package vn.syvira.tevi.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing between the cells of a grid with spanCount columns, each item taking one span.
 * With includeEdge the same spacing is also kept along the outer edges.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view that has no adapter position, such as one being removed, gets no offset.
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        // For example, with spanCount 3, position 4 is in column 1 of the second row.
        int column = position % spanCount;

        if (includeEdge) {
            // Every column gets the same width: the left and right shares add up to
            // spacing * (spanCount + 1) / spanCount.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            // Only the first row gets top spacing and every row gets bottom spacing, so each gap
            // between rows is exactly one spacing.
            outRect.top = position < spanCount ? spacing : 0;
            outRect.bottom = spacing;
        } else {
            // With spacing 30 and spanCount 3, left is 0, 10, 20 and right is 20, 10, 0, so every
            // gap between columns is 30 and the outer edges get nothing.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Top spacing starts from the second row, so there is no space above the first row.
            outRect.top = position >= spanCount ? spacing : 0;
            outRect.bottom = 0;
        }
    }
}

/*
 * Collapsible LinearLayout: the first child acts as an always-visible header, while the visibility
 * of every later child follows the expanded flag. The flag is applied once after inflation and
 * again on each toggle.
 */
package vn.syvira.tevi.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout that starts collapsed: only its first child is shown, and every later child is
 * hidden (GONE) until toggleExpansion expands it. Controls that toggle it belong outside it, or
 * first.
 */
public class ExpandableLayout extends LinearLayout {

    private boolean expanded;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Applied after inflation so children declared in XML start hidden. Children added in code
        // later keep their own visibility until the next toggle.
        applyExpansion();
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Shows the hidden children when collapsed, hides them again when expanded.
     */
    public void toggleExpansion() {
        expanded = !expanded;
        applyExpansion();
    }

    private void applyExpansion() {
        // Starts at 1 so the first child is never hidden.
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(expanded ? View.VISIBLE : View.GONE);
        }
    }
}

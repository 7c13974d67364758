/*
 * Holds the auto-scrolling pager and the circle page indicator of the showcase row, both found
 * once here. The holder sets no pager adapter and does not connect the indicator to the pager.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.viewpagerindicator.CirclePageIndicator;

import vn.syvira.tevi.R;
import vn.syvira.tevi.ui.AutoScrollViewPager;

public class ShowcaseViewHolder extends RecyclerView.ViewHolder {

    public AutoScrollViewPager showcase;
    public CirclePageIndicator indicator;

    public ShowcaseViewHolder(View itemView) {
        super(itemView);

        showcase = (AutoScrollViewPager) itemView.findViewById(R.id.showcase);
        indicator = (CirclePageIndicator) itemView.findViewById(R.id.showcase_indicator);
    }
}

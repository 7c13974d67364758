/*
 * Holds the indicator view and title of one row, and lets the code that binds it change the row's
 * top margin.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import vn.syvira.tevi.R;

public class TextWithIconLeftRightViewHolder extends RecyclerView.ViewHolder {

    public View indicator;
    public TextView tvTitle;

    public TextWithIconLeftRightViewHolder(View itemView) {
        super(itemView);

        indicator = itemView.findViewById(R.id.text_with_icon_left_right_indicator);
        tvTitle = (TextView) itemView.findViewById(R.id.text_with_icon_left_right_tvTitle);
    }

    /**
     * Works only when the row's layout params are MarginLayoutParams, which RecyclerView's are.
     * The value is in pixels. The holder is recycled, so the margin stays until it is set again,
     * and a row that needs no margin must be given 0.
     */
    public void setMarginTop(int marginTop) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        layoutParams.topMargin = marginTop;
        itemView.setLayoutParams(layoutParams);
    }
}

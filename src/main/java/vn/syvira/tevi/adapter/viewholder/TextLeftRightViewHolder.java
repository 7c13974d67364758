package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import vn.syvira.tevi.R;

/**
 * Settings row with a label on the left and its value on the right.
 */
public class TextLeftRightViewHolder extends RecyclerView.ViewHolder {

    public TextView tvLeft;
    public TextView tvRight;

    public TextLeftRightViewHolder(View itemView) {
        super(itemView);

        tvLeft = (TextView) itemView.findViewById(R.id.settings_tvLine1);
        tvRight = (TextView) itemView.findViewById(R.id.settings_tvLine2);
    }
}

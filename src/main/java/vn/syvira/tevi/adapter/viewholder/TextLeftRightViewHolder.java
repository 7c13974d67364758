package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import vn.syvira.tevi.R;

/**
 * tvLeft reads settings_tvLine1 and tvRight reads settings_tvLine2, so field names and id names
 * differ.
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

/*
 * Both views are found once, when RecyclerView creates the holder, by ids with the
 * expandable_description prefix; any layout given to it must define both, or the field stays null.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import vn.syvira.tevi.R;

/**
 * Caches the description text and its more button.
 */
public class ChannelDescriptionViewHolder extends RecyclerView.ViewHolder {
    public TextView tvDescription;
    public ImageButton btnMore;

    public ChannelDescriptionViewHolder(View itemView) {
        super(itemView);

        tvDescription = (TextView) itemView.findViewById(R.id.expandable_description_tvDescription);
        btnMore = (ImageButton) itemView.findViewById(R.id.expandable_description_btnMore);
    }
}

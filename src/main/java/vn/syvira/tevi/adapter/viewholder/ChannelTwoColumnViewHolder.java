/*
 * Holds two channel cells side by side in one row. Fields ending in 1 belong to the left group and
 * fields ending in 2 to the right group. Both halves use the same channel_grid_item ids, so each
 * set is looked up inside its own group.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import vn.syvira.tevi.R;

public class ChannelTwoColumnViewHolder extends RecyclerView.ViewHolder {
    public ViewGroup groupLeft;
    public ImageView ivThumbnail1;
    public TextView tvRating1;
    public TextView tvChannelTitle1;
    public TextView tvViewed1;
    public TextView tvEpisode1;

    public ViewGroup groupRight;
    public ImageView ivThumbnail2;
    public TextView tvRating2;
    public TextView tvChannelTitle2;
    public TextView tvViewed2;
    public TextView tvEpisode2;

    public ChannelTwoColumnViewHolder(View itemView) {
        super(itemView);

        groupLeft = (ViewGroup) itemView.findViewById(R.id.channel_two_column_groupLeft);
        // Searches groupLeft rather than itemView: since both halves share the same ids, a search
        // from itemView would return the same view for both halves.
        ivThumbnail1 = (ImageView) groupLeft.findViewById(R.id.channel_grid_item_ivThumbnail);
        tvRating1 = (TextView) groupLeft.findViewById(R.id.channel_grid_item_tvRating);
        tvChannelTitle1 = (TextView) groupLeft.findViewById(R.id.channel_grid_item_tvChannelTitle);
        tvViewed1 = (TextView) groupLeft.findViewById(R.id.channel_grid_item_tvViewed);
        tvEpisode1 = (TextView) groupLeft.findViewById(R.id.channel_grid_item_tvEpisode);

        // Each group must exist in the layout, because the fields below are searched inside it and
        // a null group would fail on the first lookup.
        groupRight = (ViewGroup) itemView.findViewById(R.id.channel_two_column_groupRight);
        ivThumbnail2 = (ImageView) groupRight.findViewById(R.id.channel_grid_item_ivThumbnail);
        tvRating2 = (TextView) groupRight.findViewById(R.id.channel_grid_item_tvRating);
        tvChannelTitle2 = (TextView) groupRight.findViewById(R.id.channel_grid_item_tvChannelTitle);
        tvViewed2 = (TextView) groupRight.findViewById(R.id.channel_grid_item_tvViewed);
        tvEpisode2 = (TextView) groupRight.findViewById(R.id.channel_grid_item_tvEpisode);
    }
}

/*
 * Caches the thumbnail and the rating, title, viewed and episode texts of a single channel grid
 * cell, found by channel_grid_item ids once per created holder. ChannelTwoColumnViewHolder looks
 * up the same ids inside each of its two halves.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vn.syvira.tevi.R;

public class ChannelGridItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView ivThumbnail;
    public TextView tvRating;
    public TextView tvChannelTitle;
    public TextView tvViewed;
    public TextView tvEpisode;

    public ChannelGridItemViewHolder(View itemView) {
        super(itemView);

        ivThumbnail = (ImageView) itemView.findViewById(R.id.channel_grid_item_ivThumbnail);
        tvRating = (TextView) itemView.findViewById(R.id.channel_grid_item_tvRating);
        tvChannelTitle = (TextView) itemView.findViewById(R.id.channel_grid_item_tvChannelTitle);
        tvViewed = (TextView) itemView.findViewById(R.id.channel_grid_item_tvViewed);
        tvEpisode = (TextView) itemView.findViewById(R.id.channel_grid_item_tvEpisode);
    }
}

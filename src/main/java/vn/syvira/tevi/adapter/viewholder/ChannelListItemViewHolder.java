/*
 * Caches the views of a channel list row, which differs from the grid cell mainly by its more
 * button, found by id once per created holder.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import vn.syvira.tevi.R;

public class ChannelListItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView ivThumbnail;
    public TextView tvRating;
    public TextView tvChannelTitle;
    public TextView tvViewed;
    public ImageButton btnMore;
    public TextView tvEpisode;

    public ChannelListItemViewHolder(View itemView) {
        super(itemView);

        // Thumbnail, rating and episode use channel_grid_item ids, while title, viewed and the
        // more button use channel_item ids, so the row layout must define ids from both sets.
        ivThumbnail = (ImageView) itemView.findViewById(R.id.channel_grid_item_ivThumbnail);
        tvRating = (TextView) itemView.findViewById(R.id.channel_grid_item_tvRating);
        tvChannelTitle = (TextView) itemView.findViewById(R.id.channel_item_tvChannelTitle);
        tvViewed = (TextView) itemView.findViewById(R.id.channel_item_tvViewed);
        btnMore = (ImageButton) itemView.findViewById(R.id.channel_item_btnMore);
        tvEpisode = (TextView) itemView.findViewById(R.id.channel_grid_item_tvEpisode);
    }
}

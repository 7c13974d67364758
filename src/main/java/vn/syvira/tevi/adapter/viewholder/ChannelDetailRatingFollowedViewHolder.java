/*
 * Caches the rating and follower-count text views of a channel detail row, found once by id when
 * RecyclerView creates the holder.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import vn.syvira.tevi.R;

public class ChannelDetailRatingFollowedViewHolder extends RecyclerView.ViewHolder {
    public TextView tvRating;
    public TextView tvFollowed;

    public ChannelDetailRatingFollowedViewHolder(View itemView) {
        super(itemView);

        tvRating = (TextView) itemView.findViewById(R.id.channel_detail_tvRating);
        tvFollowed = (TextView) itemView.findViewById(R.id.channel_detail_tvFollowed);
    }
}

/*
 * Caches the title and view-count text views of the channel detail title bar, found once by id
 * when the holder is created.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import vn.syvira.tevi.R;

public class ChannelDetailTitleViewHolder extends RecyclerView.ViewHolder {
    public TextView tvChannelTitle;
    public TextView tvChannelViewed;

    public ChannelDetailTitleViewHolder(View itemView) {
        super(itemView);

        tvChannelTitle = (TextView) itemView.findViewById(R.id.channel_detail_title_bar_tvChannelTitle);
        tvChannelViewed = (TextView) itemView.findViewById(R.id.channel_detail_title_bar_tvChannelViewed);
    }
}

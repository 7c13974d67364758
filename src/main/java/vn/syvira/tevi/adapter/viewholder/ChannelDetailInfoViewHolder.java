/*
 * Caches the four text views of a channel's detail info block, found by id once when the holder is
 * created so that binding code fills them directly. An id missing from the layout leaves its field
 * null.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import vn.syvira.tevi.R;

public class ChannelDetailInfoViewHolder extends RecyclerView.ViewHolder {
    public TextView tvDirector;
    public TextView tvBroadcast;
    public TextView tvNation;
    public TextView tvProducer;

    public ChannelDetailInfoViewHolder(View itemView) {
        super(itemView);

        tvDirector = (TextView) itemView.findViewById(R.id.channel_detail_info_tvDirector);
        tvBroadcast = (TextView) itemView.findViewById(R.id.channel_detail_info_tvBroadcast);
        tvNation = (TextView) itemView.findViewById(R.id.channel_detail_info_tvNation);
        tvProducer = (TextView) itemView.findViewById(R.id.channel_detail_info_tvProducer);
    }
}

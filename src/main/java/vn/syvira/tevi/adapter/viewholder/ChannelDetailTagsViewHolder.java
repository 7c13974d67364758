/*
 * Holds the FlowLayout container of a channel detail tags row, found once by id per created
 * holder.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velterio.FlowLayout;

import vn.syvira.tevi.R;

public class ChannelDetailTagsViewHolder extends RecyclerView.ViewHolder {
    public FlowLayout tagsContainer;

    public ChannelDetailTagsViewHolder(View itemView) {
        super(itemView);

        tagsContainer = (FlowLayout) itemView.findViewById(R.id.channel_detail_tagsContainer);
    }
}

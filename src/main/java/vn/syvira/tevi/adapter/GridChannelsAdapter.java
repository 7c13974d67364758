/*
 * Binds a list of channels into grid cells for a RecyclerView and reports which cell was tapped.
 * The adapter sets itself as the click listener of every cell it inflates and remembers the
 * RecyclerView it is attached to. On a tap it asks that RecyclerView for the cell's adapter
 * position and passes it to the registered item listener. The list is held by reference and read
 * on each bind and count.
 */
package vn.syvira.tevi.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.viewholder.ChannelGridItemViewHolder;
import vn.syvira.tevi.base.OnRecyclerViewItemClickListener;
import vn.syvira.tevi.model.Channel;
import vn.syvira.tevi.util.ImageLoader;
import vn.syvira.tevi.util.Util;

public class GridChannelsAdapter extends RecyclerView.Adapter<ChannelGridItemViewHolder>
        implements View.OnClickListener {
    private OnRecyclerViewItemClickListener itemClickListener;
    private List<Channel> channels;
    /**
     * Set only between attach and detach; onClick needs it to turn a clicked view into a position.
     */
    private RecyclerView rvGrid;

    public GridChannelsAdapter() {
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    
    public List<Channel> getChannels() {
        return channels;
    }

    /**
     * No change notification is sent here, so the grid redraws with the new list only after one is
     * triggered elsewhere.
     */
    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }

    @Override
    public ChannelGridItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_channel_grid_item, parent, false);
        view.setOnClickListener(this);
        return new ChannelGridItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChannelGridItemViewHolder holder, int position) {
        Channel channel = channels.get(position);
        ImageLoader.loadImage(channel.fullImg, R.drawable.bg_video_channel_default_small, ImageLoader.ImageSize.MEDIA_THUMBNAIL, holder.ivThumbnail);

        holder.tvRating.setText(String.valueOf(channel.starRating));
        holder.tvChannelTitle.setText(channel.name);
        holder.tvViewed.setText(Util.formatNumberToPrettyString(channel.viewed, 0));

        // The else branch hides the label again because recycled holders would otherwise keep the
        // previous channel's visibility.
        if (!Util.isNullOrEmpty(channel.tags)) {
            holder.tvEpisode.setVisibility(View.VISIBLE);
            holder.tvEpisode.setText(channel.tags);
        }
        else {
            holder.tvEpisode.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid can be attached before any channels are set.
        return channels != null ? channels.size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        rvGrid = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        rvGrid = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // The position is looked up at click time instead of captured at bind, so it stays
            // correct after inserts or moves; NO_POSITION during a pending layout change skips the
            // callback.
            int itemPosition = rvGrid.getChildAdapterPosition(v);
            if (itemPosition != RecyclerView.NO_POSITION) {
                itemClickListener.onRecyclerViewItemClick(rvGrid, v, itemPosition);
            }
        }
    }
}

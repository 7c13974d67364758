/*
 * Binds Channel objects to rows showing a thumbnail, star rating, name and formatted view count.
 * It reports two kinds of tap to a ListChannelsListener: a tap on the row and a tap on its
 * optional more button. The adapter is the click listener for both and tells them apart by view
 * id. The RecyclerView captured on attach turns the tapped row, or the button's row root, into an
 * adapter position and then into the Channel at that index.
 */
package vn.syvira.tevi.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.viewholder.ChannelListItemViewHolder;
import vn.syvira.tevi.model.Channel;
import vn.syvira.tevi.util.ImageLoader;
import vn.syvira.tevi.util.Util;

/**
 * Retrieves data from a list of channels and displays them.
 */
public class ListChannelsAdapter extends RecyclerView.Adapter<ChannelListItemViewHolder> implements View.OnClickListener {

    public interface ListChannelsListener {
        void onBtnMoreClicked(Channel channel);

        void onChannelClicked(Channel channel);
    }

    private List<Channel> channels;
    private RecyclerView rvList;
    /**
     * Read only when a holder is created, so it must be set before the list builds its rows.
     * Holders made earlier keep the button state they were created with.
     */
    private boolean showBtnMore = false;
    private ListChannelsListener listener;

    public void setListChannelsListener(ListChannelsListener listChannelsListener){
        listener = listChannelsListener;
    }

    public List<Channel> getChannels() {
        return channels;
    }

    /**
     * Stores the list by reference and does not notify the adapter.
     */
    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }

    public void setShowBtnMore(boolean showBtnMore) {
        this.showBtnMore = showBtnMore;
    }

    @Override
    public ChannelListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_channel_list_item,parent,false);
        view.setOnClickListener(this);
        ChannelListItemViewHolder holder = new ChannelListItemViewHolder(view);
        // Both branches set visibility and the listener explicitly, so the button's state does not
        // rely on what the layout file declares.
        if(showBtnMore){
            holder.btnMore.setVisibility(View.VISIBLE);
            holder.btnMore.setOnClickListener(this);
        }
        else{
            holder.btnMore.setVisibility(View.GONE);
            holder.btnMore.setOnClickListener(null);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ChannelListItemViewHolder holder, int position) {
        Channel channel = channels.get(position);
        ImageLoader.loadImage(channel.fullImg, R.drawable.bg_video_channel_default_small,
                ImageLoader.ImageSize.MEDIA_THUMBNAIL,holder.ivThumbnail);
        holder.tvRating.setText(String.valueOf(channel.starRating));
        holder.tvChannelTitle.setText(channel.name);
        holder.tvViewed.setText(Util.formatNumberToPrettyString(channel.viewed, 0));
    }

    @Override
    public int getItemCount() {
        return channels != null ? channels.size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        rvList = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        rvList = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onClick(View v) {
        if(listener != null){
            // Rows and more buttons share this one listener. The view id decides which callback
            // runs, and any other id is ignored.
            switch (v.getId()){
                case R.id.channel_item_rootView:{
                    int position = rvList.getChildAdapterPosition(v);
                    // position >= 0 filters out NO_POSITION (-1) for rows that are no longer bound
                    // to data.
                    if(position >= 0){
                        listener.onChannelClicked(channels.get(position));
                    }
                    break;
                }

                case R.id.channel_item_btnMore:{
                    // The button sits inside the row rather than being a direct child of the
                    // RecyclerView, and getChildAdapterPosition works only on direct children. The
                    // lookup therefore uses the view that Util.getRootView returns for the row
                    // root id.
                    View rootView = Util.getRootView(v, R.id.channel_item_rootView);
                    int position = rvList.getChildAdapterPosition(rootView);
                    if(position >= 0){
                        listener.onBtnMoreClicked(channels.get(position));
                    }
                    break;
                }

                default:
                    break;
            }
        }
    }
}

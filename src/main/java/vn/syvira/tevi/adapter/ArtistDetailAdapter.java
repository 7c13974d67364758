/*
 * Builds an artist detail list with a fixed layout: an info bar at position 0, a channels header
 * at position 1, and one row per related channel from position 2. View types are the ordinals of
 * ArtistDetailItemType, so the enum order defines the row order, and channel indexes are adapter
 * positions minus 2. Clicks on the info bar's More button and on channel rows come back to
 * onClick, which dispatches them by view id to the ArtistDetailListener, using the attached
 * RecyclerView to find the clicked row.
 */
package vn.syvira.tevi.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.viewholder.ArtistDetailInfoViewHolder;
import vn.syvira.tevi.adapter.viewholder.ChannelListItemViewHolder;
import vn.syvira.tevi.adapter.viewholder.TextWithIconLeftRightViewHolder;
import vn.syvira.tevi.model.Artist;
import vn.syvira.tevi.model.Channel;
import vn.syvira.tevi.util.ImageLoader;
import vn.syvira.tevi.util.Util;

public class ArtistDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private ArtistDetailListener listener;
    /**
     * While null the adapter reports no rows at all, even if channels are set.
     */
    private Artist artist;
    private List<Channel> channels;
    /**
     * Held only between attach and detach; onClick uses it to map a clicked row to its position.
     */
    private RecyclerView rvList;

    public Artist getArtist() {
        return artist;
    }

    public void setArtist(Artist artist) {
        this.artist = artist;
    }

    public List<Channel> getChannels() {
        return channels;
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }

    public void setArtistDetailListener(ArtistDetailListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType is an enum ordinal from getItemViewType, so values() maps it back directly.
        ArtistDetailItemType type = ArtistDetailItemType.values()[viewType];
        switch (type) {
            case INFO:
                View view = inflater.inflate(R.layout.layout_artist_detail_info_bar, parent, false);
                ArtistDetailInfoViewHolder infoViewHolder = new ArtistDetailInfoViewHolder(view);
                // In the info bar only the More button is clickable; channel rows listen on the
                // whole row.
                infoViewHolder.btnMore.setOnClickListener(this);
                holder = infoViewHolder;
                break;
            case RELATED_CHANNELS_HEADER:
                view = inflater.inflate(R.layout.layout_text_with_icon_left_right_padding_top, parent, false);
                TextWithIconLeftRightViewHolder channelHeaderViewHolder = new TextWithIconLeftRightViewHolder(view);
                // The header is plain text, so all compound drawables on its title are cleared.
                channelHeaderViewHolder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder = channelHeaderViewHolder;
                break;
            case RELATED_CHANNEL_ITEM:
                view = inflater.inflate(R.layout.layout_channel_list_item, parent, false);
                view.setOnClickListener(this);
                holder = new ChannelListItemViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        ArtistDetailItemType type = ArtistDetailItemType.values()[viewType];
        switch (type) {
            case INFO:
                ArtistDetailInfoViewHolder infoViewHolder = (ArtistDetailInfoViewHolder) holder;
                // artist is non-null here because getItemCount returns 0 without it.
                infoViewHolder.tvArtistName.setText(artist.fullname);
                infoViewHolder.tvBirthday.setText(artist.birthday);
                infoViewHolder.tvNation.setText(artist.nation);
                break;
            case RELATED_CHANNELS_HEADER:
                TextWithIconLeftRightViewHolder headerViewHolder = (TextWithIconLeftRightViewHolder) holder;
                headerViewHolder.tvTitle.setText(R.string.joined_channels);
                break;
            case RELATED_CHANNEL_ITEM:
                // type.ordinal() is 2 for channel rows, so position 2 reads channels[0] and
                // position 5 reads channels[3].
                Channel channel = channels.get(position - type.ordinal());
                ChannelListItemViewHolder channelItemViewHolder = (ChannelListItemViewHolder) holder;
                ImageLoader.loadImage(channel.fullImg, R.drawable.bg_video_channel_default_small, ImageLoader.ImageSize.MEDIA_THUMBNAIL, channelItemViewHolder.ivThumbnail);
                channelItemViewHolder.tvRating.setText(String.valueOf(channel.starRating));
                channelItemViewHolder.tvChannelTitle.setText(channel.name);
                channelItemViewHolder.tvViewed.setText(Util.formatNumberToPrettyString(channel.viewed, 0));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Two fixed rows (three types minus the repeating channel type) plus the channels: an
        // artist with four channels gives 6 rows, a null channel list gives 2.
        return artist != null ? ArtistDetailItemType.values().length - 1 + (channels != null ? channels.size() : 0) : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 1 map to INFO and RELATED_CHANNELS_HEADER by ordinal; every position
        // from 2 on is RELATED_CHANNEL_ITEM.
        return position >= ArtistDetailItemType.RELATED_CHANNEL_ITEM.ordinal() ? ArtistDetailItemType.RELATED_CHANNEL_ITEM.ordinal() : position;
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
        if (listener != null) {
            // Dispatch relies on the More button having id artist_detail_btnMore and each channel
            // row root having channel_item_rootView.
            switch (v.getId()) {
                case R.id.artist_detail_btnMore:
                    listener.onBtnMoreClicked();
                    break;
                case R.id.channel_item_rootView:
                    int position = rvList.getChildAdapterPosition(v);
                    position -= ArtistDetailItemType.RELATED_CHANNEL_ITEM.ordinal();
                    // A row that is no longer bound returns NO_POSITION (-1), which becomes -3
                    // here and is skipped.
                    if (position >= 0) {
                        listener.onChannelClicked(channels.get(position));
                    }
                    break;
            }
        }
    }

    public interface ArtistDetailListener {
        void onBtnMoreClicked();

        void onChannelClicked(Channel channel);
    }

    /**
     * Declaration order matters: ordinals are used as view types and as the first row positions,
     * and RELATED_CHANNEL_ITEM must stay last.
     */
    public enum ArtistDetailItemType {
        INFO,
        RELATED_CHANNELS_HEADER,
        RELATED_CHANNEL_ITEM
    }
}

/*
 * Shows a channel's detail screen as a RecyclerView list with six fixed rows in enum order (title,
 * description, rating and followers, info, tags, artist header), then one row per artist of the
 * channel. A position below the ARTIST_ITEM ordinal maps straight to the enum constant with that
 * ordinal. Every later position is an artist row, and its artist index is the position minus that
 * ordinal. Clicks on the description's more button, on artist rows and on genre tags go to the
 * ChannelDetailListener when one is set. Artist clicks use the RecyclerView recorded on attach to
 * turn the clicked view back into a position.
 */
package vn.syvira.tevi.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.viewholder.ArtistItemViewHolder;
import vn.syvira.tevi.adapter.viewholder.ChannelDescriptionViewHolder;
import vn.syvira.tevi.adapter.viewholder.ChannelDetailInfoViewHolder;
import vn.syvira.tevi.adapter.viewholder.ChannelDetailRatingFollowedViewHolder;
import vn.syvira.tevi.adapter.viewholder.ChannelDetailTagsViewHolder;
import vn.syvira.tevi.adapter.viewholder.ChannelDetailTitleViewHolder;
import vn.syvira.tevi.adapter.viewholder.TextWithIconLeftRightViewHolder;
import vn.syvira.tevi.model.Artist;
import vn.syvira.tevi.model.Channel;
import vn.syvira.tevi.model.Genre;
import vn.syvira.tevi.util.ImageLoader;
import vn.syvira.tevi.util.Util;

public class ChannelDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * The channel read by every bind; while it is null getItemCount is 0 and nothing is bound.
     * setChannel only stores it, so callers must notify the adapter themselves.
     */
    private Channel channel;
    /**
     * Held only while the adapter is attached, and null otherwise; onClick uses it to map a
     * clicked artist view to its adapter position.
     */
    private RecyclerView rvList;
    private ChannelDetailListener listener;

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public void setChannelDetailListener(ChannelDetailListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder = null;
        // viewType is an ordinal returned by getItemViewType, so indexing values() recovers the
        // row kind.
        ChannelDetailItemType type = ChannelDetailItemType.values()[viewType];
        switch (type) {
            case TITLE:
                View view = inflater.inflate(R.layout.layout_channel_detail_title_bar, parent, false);
                holder = new ChannelDetailTitleViewHolder(view);
                break;
            case DESCRIPTION:
                view = inflater.inflate(R.layout.layout_expandable_description, parent, false);
                final ChannelDescriptionViewHolder descriptionViewHolder = new ChannelDescriptionViewHolder(view);
                // The listener is read when the click happens, not when the holder is made, so a
                // listener set later is still called.
                descriptionViewHolder.btnMore.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onDescriptionBtnMoreClicked();
                    }
                });
                holder = descriptionViewHolder;
                break;
            case RATING_FOLLOWED:
                view = inflater.inflate(R.layout.layout_channel_detail_rating_follow_bar, parent, false);
                holder = new ChannelDetailRatingFollowedViewHolder(view);
                break;
            case INFO:
                view = inflater.inflate(R.layout.layout_channel_detail_info, parent, false);
                holder = new ChannelDetailInfoViewHolder(view);
                break;
            case TAGS:
                view = inflater.inflate(R.layout.layout_channel_detail_tags, parent, false);
                holder = new ChannelDetailTagsViewHolder(view);
                break;
            case ARTIST_HEADER:
                view = inflater.inflate(R.layout.layout_text_with_icon_left_right_padding_top, parent, false);
                final TextWithIconLeftRightViewHolder artistHeaderViewHolder = new TextWithIconLeftRightViewHolder(view);
                // Passing 0 for all four drawables clears the layout's icons, leaving the artist
                // header as text only.
                artistHeaderViewHolder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder = artistHeaderViewHolder;
                break;
            case ARTIST_ITEM:
                view = inflater.inflate(R.layout.layout_artist_list_item, parent, false);
                // Artist rows share this adapter as click listener; onClick tells them apart from
                // tag chips by the view id.
                view.setOnClickListener(this);
                holder = new ArtistItemViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        ChannelDetailItemType type = ChannelDetailItemType.values()[viewType];
        switch (type) {
            case TITLE:
                final ChannelDetailTitleViewHolder titleViewHolder = (ChannelDetailTitleViewHolder) holder;
                // channel is non-null here because getItemCount returns 0 without it.
                titleViewHolder.tvChannelTitle.setText(channel.name);
                titleViewHolder.tvChannelViewed.setText(Util.formatNumberToPrettyString(channel.viewed, 0));
                break;
            case DESCRIPTION:
                final ChannelDescriptionViewHolder descriptionViewHolder = (ChannelDescriptionViewHolder) holder;
                descriptionViewHolder.tvDescription.setText(channel.description);
                break;
            case RATING_FOLLOWED:
                final ChannelDetailRatingFollowedViewHolder ratingViewHolder = (ChannelDetailRatingFollowedViewHolder) holder;
                ratingViewHolder.tvRating.setText(String.valueOf(channel.starRating));
                // The formatted follower count is put into a string resource pattern, and the
                // result is parsed as HTML so markup in the pattern renders.
                ratingViewHolder.tvFollowed.setText(Html.fromHtml(holder.itemView.getResources().getString(R.string.channel_detail_followed_pattern, Util.formatNumberToPrettyString(channel.totalUserFollowed, 0))));
                break;
            case INFO:
                final ChannelDetailInfoViewHolder infoViewHolder = (ChannelDetailInfoViewHolder) holder;
                infoViewHolder.tvDirector.setText(channel.director);
                infoViewHolder.tvBroadcast.setText(channel.broadcast);
                infoViewHolder.tvNation.setText(channel.nation);
                infoViewHolder.tvProducer.setText(channel.producer);
                break;
            case TAGS:
                final ChannelDetailTagsViewHolder tagsViewHolder = (ChannelDetailTagsViewHolder) holder;
                // The tag chips are built anew on every bind from the current channel's genres,
                // so a later setChannel replaces them. channel.genres must be non-null here.
                tagsViewHolder.tagsContainer.removeAllViews();
                for (int i = 0; i < channel.genres.size(); ++i) {
                    TextView tvTag = (TextView) LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.layout_top_keyword_item, tagsViewHolder.tagsContainer, false);
                    tvTag.setText(channel.genres.get(i).name);
                    // The tag stores the genre's index so onClick can look the genre up in
                    // channel.genres.
                    tvTag.setTag(i);
                    tvTag.setOnClickListener(this);
                    tagsViewHolder.tagsContainer.addView(tvTag);
                }
                break;
            case ARTIST_HEADER:
                final TextWithIconLeftRightViewHolder artistHeaderViewHolder = (TextWithIconLeftRightViewHolder) holder;
                artistHeaderViewHolder.tvTitle.setText(R.string.channel_related_artists);
                break;
            case ARTIST_ITEM:
                // The offset is ARTIST_ITEM's ordinal, 6: position 6 binds artist 0 and position 8
                // binds artist 2.
                Artist artist = channel.artists.get(position - type.ordinal());
                final ArtistItemViewHolder artistItemViewHolder = (ArtistItemViewHolder) holder;
                ImageLoader.loadImage(artist.avatarUrl, R.drawable.ic_avatar_default, ImageLoader.ImageSize.AVATAR_THUMBNAIL, artistItemViewHolder.ivAvatar);
                artistItemViewHolder.tvArtistName.setText(artist.alias);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The fixed rows are all enum values except ARTIST_ITEM, so 7 - 1 = 6. With 3 artists the
        // count is 9, and with null artists it is 6, so the artist header still shows.
        return channel != null ? ChannelDetailItemType.values().length - 1 + (channel.artists != null ? channel.artists.size() : 0) : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to 5 return their own ordinal, and 6 and up all return ARTIST_ITEM. This
        // only works while the enum order matches the row order and ARTIST_ITEM stays last.
        return position >= ChannelDetailItemType.ARTIST_ITEM.ordinal() ? ChannelDetailItemType.ARTIST_ITEM.ordinal() : position;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        rvList = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Cleared so onClick stops resolving positions through a RecyclerView that no longer shows
        // this adapter.
        rvList = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onClick(View v) {
        // Without a listener every click is dropped, including the lookups below.
        if (listener != null) {
            switch (v.getId()) {
                case R.id.artist_item_rootView:
                    // A view that no longer has an adapter position gives RecyclerView.NO_POSITION
                    // (-1), so the offset result is negative and the check below skips it. Fixed
                    // rows are skipped the same way.
                    int position = rvList.getChildAdapterPosition(v);
                    position -= ChannelDetailItemType.ARTIST_ITEM.ordinal();
                    if (position >= 0) {
                        listener.onArtistClicked(channel.artists.get(position));
                    }
                    break;
                case R.id.btnHotKeyword:
                    // This index was stored by onBindViewHolder for the channel bound at that
                    // time.
                    position = (int) v.getTag();
                    Genre genre = channel.genres.get(position);
                    listener.onGenreClicked(genre);
                    break;
            }
        }
    }

    /**
     * Declaration order sets both the row order and the view type ids used by getItemViewType and
     * onCreateViewHolder.
     */
    public enum ChannelDetailItemType {
        TITLE,
        DESCRIPTION,
        RATING_FOLLOWED,
        INFO,
        TAGS,
        ARTIST_HEADER,
        ARTIST_ITEM
    }

    public interface ChannelDetailListener {
        void onDescriptionBtnMoreClicked();

        void onArtistClicked(Artist artist);

        void onGenreClicked(Genre genre);
    }
}

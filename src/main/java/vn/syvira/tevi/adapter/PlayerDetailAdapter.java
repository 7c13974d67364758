/*
 * Binds the detail list shown under a video player: four header sections (video info, channel
 * info, a horizontal season list and a "suggested videos" title), followed by rows of suggested
 * videos, which all belong to the last section. The host pushes data in through the setters, and
 * each header shows a loading view while its data is still null. Header view types are the enum
 * ordinals, so onCreateViewHolder maps a type back to its section. Clicks on every wired control,
 * except the suggested header, reach the adapter's own onClick, which dispatches on view id to a
 * PlayerDetailListener. The adapter keeps the attached RecyclerView so onClick can turn a clicked
 * row into an index into suggestedVideos.
 */
package vn.syvira.tevi.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.viewholder.ChannelInfoViewHolder;
import vn.syvira.tevi.adapter.viewholder.PlaylistSeasonViewHolder;
import vn.syvira.tevi.adapter.viewholder.TextWithIconLeftRightViewHolder;
import vn.syvira.tevi.adapter.viewholder.VideoInfoViewHolder;
import vn.syvira.tevi.adapter.viewholder.VideoListItemViewHolder;
import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.model.Channel;
import vn.syvira.tevi.model.Season;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.util.DownloadUtil;
import vn.syvira.tevi.util.ImageLoader;
import vn.syvira.tevi.util.Util;

/**
 * Implements View.OnClickListener so one instance serves as the click handler for the item rows
 * and the header buttons created in onCreateViewHolder.
 */
public class PlayerDetailAdapter extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {

    /**
     * Backs the only section that has item rows; a null list counts as zero rows.
     */
    private List<Video> suggestedVideos;
    private Video video;
    private Channel channel;
    private List<Season> seasons;
    /**
     * May be null; onClick and the suggested-header listener then ignore clicks.
     */
    private PlayerDetailListener listener;
    /**
     * Set only between attach and detach, and read by onClick to find a clicked row's adapter
     * position.
     */
    private RecyclerView rvList;
    /**
     * Passed to the nested season adapter and used to pick the season to scroll to, both in the
     * season header bind.
     */
    private String currentPlayingSeasonId = "";

    /**
     * Like the other setters, this only stores the value; nothing redraws until the host notifies
     * the adapter and the season header is bound again.
     */
    public void setCurrentPlayingSeasonId(String currentPlayingSeasonId) {
        this.currentPlayingSeasonId = currentPlayingSeasonId;
    }

    public void setPlayerDetailListener(PlayerDetailListener listener) {
        this.listener = listener;
    }

    public Video getVideo() {
        return video;
    }

    /**
     * Passing null makes the video header show its loading view on the next bind.
     */
    public void setVideo(Video video) {
        this.video = video;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    /**
     * A null or empty list leaves the season header in its loading state.
     */
    public void setListSeasons(List<Season> seasons) {
        this.seasons = seasons;
    }

    public List<Video> getSuggestedVideos() {
        return suggestedVideos;
    }

    public void setSuggestedVideos(List<Video> suggestedVideos) {
        this.suggestedVideos = suggestedVideos;
    }

    @Override
    public int getSectionCount() {
        // One section per enum constant, in declaration order, so the enum order is also the
        // on-screen order.
        return PlayerDetailSectionType.values().length;
    }

    @Override
    public int getItemCount(int section) {
        // Every other section is a bare header with zero items.
        if (PlayerDetailSectionType.values()[section] == PlayerDetailSectionType.SUGGESTED_VIDEOS_HEADER
                && suggestedVideos != null) {
            return suggestedVideos.size();
        }
        return 0;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int section) {
        // Header sections are matched by index into the enum, the same mapping getHeaderViewType
        // uses.
        switch (PlayerDetailSectionType.values()[section]) {
            case VIDEO_INFO_HEADER:
                VideoInfoViewHolder videoInfoViewHolder = (VideoInfoViewHolder) viewHolder;
                // INVISIBLE rather than GONE keeps the info group's space, so the header's height
                // stays stable while loading.
                if (video == null) {
                    videoInfoViewHolder.groupInfo.setVisibility(View.INVISIBLE);
                    videoInfoViewHolder.loadingView.setVisibility(View.VISIBLE);
                } else {
                    videoInfoViewHolder.loadingView.setVisibility(View.GONE);
                    videoInfoViewHolder.groupInfo.setVisibility(View.VISIBLE);

                    videoInfoViewHolder.tvVideoTitle.setText(video.getTitle());

                    // A date of zero or less hides the combined views-and-date line, but the line
                    // keeps its space.
                    if (video.getDateCreated() > 0) {
                        videoInfoViewHolder.tvVideoViewed.setVisibility(View.VISIBLE);
                        videoInfoViewHolder.tvVideoViewed.setText(videoInfoViewHolder
                                .itemView.getResources().getString(R.string.video_viewed_pattern,
                                        Util.formatNumberToPrettyString(video.getViewed(), 0),
                                        Util.formatVideoDateCreated(
                                                videoInfoViewHolder.itemView.getContext(),
                                                video.getDateCreated())));
                    } else {
                        videoInfoViewHolder.tvVideoViewed.setVisibility(View.INVISIBLE);
                    }

                    // Both icons are recomputed on each bind, so rebinding the header reflects a
                    // changed subscription or a newly finished download.
                    videoInfoViewHolder.btnViewLater.setImageResource(video.isSubscribed()
                            ? R.drawable.ic_view_later_active : R.drawable.ic_view_later);
                    videoInfoViewHolder.btnDownload.setImageResource(DownloadUtil
                            .checkVideoDownloadedWithAnyQuality(video.getVideoId())
                            ? R.drawable.ic_download_active : R.drawable.ic_download);
                }
                break;

            case CHANNEL_INFO_HEADER:
                ChannelInfoViewHolder channelInfoViewHolder = (ChannelInfoViewHolder) viewHolder;
                // Same loading pattern as the video header: title, divider and rating stay laid
                // out but hidden until a channel arrives.
                if (channel == null) {
                    channelInfoViewHolder.groupTitle.setVisibility(View.INVISIBLE);
                    channelInfoViewHolder.dividerView.setVisibility(View.INVISIBLE);
                    channelInfoViewHolder.groupRating.setVisibility(View.INVISIBLE);
                    channelInfoViewHolder.loadingView.setVisibility(View.VISIBLE);
                } else {
                    channelInfoViewHolder.loadingView.setVisibility(View.GONE);
                    channelInfoViewHolder.groupTitle.setVisibility(View.VISIBLE);
                    channelInfoViewHolder.dividerView.setVisibility(View.VISIBLE);
                    channelInfoViewHolder.groupRating.setVisibility(View.VISIBLE);

                    ImageLoader.loadImage(channel.fullImg,
                            R.drawable.bg_video_channel_default_small,
                            ImageLoader.ImageSize.MEDIA_THUMBNAIL, channelInfoViewHolder.ivThumbnail);
                    channelInfoViewHolder.tvChannelTitle.setText(channel.name);
                    channelInfoViewHolder.tvChannelFollowed.setText(channelInfoViewHolder.itemView
                            .getResources().getString(R.string.channel_followed_pattern,
                                    channel.totalUserFollowed));

                    channelInfoViewHolder.btnFollow.setBackgroundResource(channel.isSubscribed
                            ? R.drawable.selector_button_red_stroke
                            : R.drawable.selector_button_blue_stroke);
                    channelInfoViewHolder.btnFollow.setText(channel.isSubscribed
                            ? R.string.followed : R.string.follow);
                    channelInfoViewHolder.btnFollow.setTextColor(channelInfoViewHolder.itemView
                            .getContext().getResources().getColorStateList(channel.isSubscribed
                                    ? R.color.selector_text_red_white
                                    : R.color.selector_text_blue_white));

                    channelInfoViewHolder.tvStarChannelRating.setText(String.valueOf(
                            channel.starRating));
                    channelInfoViewHolder.tvChannelRated.setText(channelInfoViewHolder.itemView
                            .getResources().getString(R.string.channel_rated_pattern,
                                    channel.rated));
                    // The stars show the rounded value, while the text beside them shows the raw
                    // starRating.
                    float roundedRating = Util.roundRatingToHalf(channel.starRating);
                    channelInfoViewHolder.ratingBar.setRating(roundedRating);
                    // A channel with no rating and no raters gets a prompt instead of a rating
                    // description.
                    if (channel.starRating == 0 && channel.rated == 0) {
                        //Hiển thị text yêu cầu xếp hạng khi channel.starRating == 0 và channel.rated == 0
                        channelInfoViewHolder.tvRatingDescription.setText(R.string.rating);
                        channelInfoViewHolder.tvRatingDescription.setTextColor(
                                channelInfoViewHolder.itemView.getContext().getResources().getColor(
                                        R.color.video_rating_123));
                    } else {
                        // Scales the rounded rating from 0..numStars onto 0..length-1 of the
                        // description array, then truncates. With 5 stars and 6 descriptions, a
                        // rating of 3.5 gives 3.5 / 5 * 5 = 3.5, which becomes index 3. A full 5.0
                        // lands on the last index 5. The same index selects the matching color, so
                        // the two Constants arrays must be the same length.
                        final int ratingPosition = (int) (roundedRating / channelInfoViewHolder
                                .ratingBar.getNumStars() * (Constants.CHANNEL_RATING_DESCRIPTIONS
                                        .length - 1));
                        channelInfoViewHolder.tvRatingDescription.setText(Constants
                                .CHANNEL_RATING_DESCRIPTIONS[ratingPosition]);
                        channelInfoViewHolder.tvRatingDescription.setTextColor(
                                channelInfoViewHolder.itemView.getContext().getResources().getColor(
                                        Constants.CHANNEL_RATING_DESCRIPTIONS_COLOR[ratingPosition]));
                    }
                }
                break;

            case PLAYLIST_SEASON_HEADER:
                PlaylistSeasonViewHolder playlistSeasonViewHolder = (PlaylistSeasonViewHolder) viewHolder;
                // The casts below require the nested list to already hold a ListSeasonAdapter and
                // a LinearLayoutManager.
                if (seasons != null && seasons.size() != 0) {
                    playlistSeasonViewHolder.loadingView.setVisibility(View.GONE);
                    playlistSeasonViewHolder.rvListSeason.setVisibility(View.VISIBLE);
                    ((ListSeasonAdapter) playlistSeasonViewHolder.rvListSeason.getAdapter())
                            .setSeasons(seasons);
                    ((ListSeasonAdapter) playlistSeasonViewHolder.rvListSeason.getAdapter())
                            .setCurrentPlayingSeasonId(currentPlayingSeasonId);
                    // Full refresh of the nested list, because both the season list and the
                    // highlighted season id may have changed.
                    playlistSeasonViewHolder.rvListSeason.getAdapter().notifyDataSetChanged();

                    // Defaults to the first season when no id matches. The matching season is then
                    // scrolled to the start edge with zero offset.
                    int position = 0;
                    for (int i = 0; i < seasons.size(); i++) {
                        if (seasons.get(i).id.equals(currentPlayingSeasonId)) {
                            position = i;
                            break;
                        }
                    }
                    ((LinearLayoutManager) playlistSeasonViewHolder.rvListSeason
                            .getLayoutManager()).scrollToPositionWithOffset(position, 0);
                } else {
                    // The nested list is removed from layout entirely, unlike the INVISIBLE hiding
                    // used by the other headers.
                    playlistSeasonViewHolder.rvListSeason.setVisibility(View.GONE);
                    playlistSeasonViewHolder.loadingView.setVisibility(View.VISIBLE);
                }
                break;

            case SUGGESTED_VIDEOS_HEADER:
                TextWithIconLeftRightViewHolder suggestedVideosHolder =
                        (TextWithIconLeftRightViewHolder) viewHolder;
                // Only a fixed title is set; this header's click behavior is wired once, in
                // onCreateViewHolder.
                suggestedVideosHolder.tvTitle.setText(R.string.suggested_video);
                break;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int section,
                                 int relativePosition, int absolutePosition) {
        // Only the suggested section has items, so relativePosition indexes suggestedVideos
        // directly. This local video shadows the field of the same name.
        Video video = suggestedVideos.get(relativePosition);
        VideoListItemViewHolder holder = (VideoListItemViewHolder) viewHolder;
        ImageLoader.loadImage(video.getThumbnailUrl(),
                R.drawable.bg_video_channel_default_small,
                ImageLoader.ImageSize.MEDIA_THUMBNAIL, holder.ivThumbnail);
        holder.tvVideoTitle.setText(video.getTitle());
        holder.tvChannelTitle.setText(video.getChannelTitle());
        holder.tvDuration.setText(Util.formatDuration(video.getDuration()));
        holder.ivHD.setVisibility(video.isHD() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getHeaderViewType(int section) {
        // Header types are 0..3, which keeps them apart from the library's item view type.
        return PlayerDetailSectionType.values()[section].ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // Stays null only for a view type outside both branches.
        RecyclerView.ViewHolder holder = null;
        // -1 is the view type of a regular (non-header) item
        if (viewType == VIEW_TYPE_ITEM) {
            view = inflater.inflate(R.layout.layout_video_list_item, parent, false);
            // Each row shares the adapter as its listener; onClick later finds the row by its id,
            // video_item_rootView.
            view.setOnClickListener(this);
            holder = new VideoListItemViewHolder(view);
        } else {
            // The inverse of getHeaderViewType: the header type is used as an index into the enum.
            switch (PlayerDetailSectionType.values()[viewType]) {
                case VIDEO_INFO_HEADER:
                    view = inflater.inflate(R.layout.layout_video_info, parent, false);
                    VideoInfoViewHolder videoInfoViewHolder = new VideoInfoViewHolder(view);
                    videoInfoViewHolder.btnShare.setOnClickListener(this);
                    videoInfoViewHolder.btnDownload.setOnClickListener(this);
                    videoInfoViewHolder.btnViewLater.setOnClickListener(this);
                    videoInfoViewHolder.btnPIP.setOnClickListener(this);
                    holder = videoInfoViewHolder;
                    break;

                case CHANNEL_INFO_HEADER:
                    view = inflater.inflate(R.layout.layout_channel_info, parent, false);
                    ChannelInfoViewHolder channelInfoViewHolder = new ChannelInfoViewHolder(view);
                    channelInfoViewHolder.groupTitle.setOnClickListener(this);
                    channelInfoViewHolder.btnFollow.setOnClickListener(this);
                    channelInfoViewHolder.groupRating.setOnClickListener(this);
                    holder = channelInfoViewHolder;
                    break;

                case PLAYLIST_SEASON_HEADER:
                    view = inflater.inflate(R.layout.layout_player_list_season, parent, false);
                    // No listener is attached here; season clicks are handled inside the nested
                    // list.
                    holder = new PlaylistSeasonViewHolder(view);
                    break;

                case SUGGESTED_VIDEOS_HEADER:
                    view = inflater.inflate(R.layout.layout_text_with_icon_left_right_padding_top,
                            parent, false);
                    holder =  new TextWithIconLeftRightViewHolder(view);
                    // This header's id is not among those onClick dispatches on, so it gets its
                    // own listener, which checks for a null listener at click time.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onSuggestedVideosHeaderClicked();
                            }
                        }
                    });
                    break;
            }
        }
        // Listeners are attached once here, at creation, so rebinding a recycled holder does not
        // add them again.
        return holder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so onClick can ask for a child's adapter position.
        rvList = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Cleared before the superclass call so no detached RecyclerView stays referenced.
        rvList = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * The constants double as section indices and header view types. Reordering them moves
     * sections and changes the row offset used in onClick.
     */
    public enum PlayerDetailSectionType {
        VIDEO_INFO_HEADER,
        CHANNEL_INFO_HEADER,
        PLAYLIST_SEASON_HEADER,
        SUGGESTED_VIDEOS_HEADER
    }

    @Override
    public void onClick(View v) {
        // With no listener, clicks on any control wired to the adapter are ignored.
        if (listener != null) {
            switch (v.getId()) {
                case R.id.video_item_rootView:
                    // Subtracts the number of rows ahead of the first suggested video: one header
                    // per section up to and including SUGGESTED_VIDEOS_HEADER, so 3 + 1 = 4,
                    // because the three earlier sections have no items. A row at adapter position
                    // 5 therefore maps to suggestedVideos.get(1).
                    int position = rvList.getChildAdapterPosition(v) -
                            (PlayerDetailSectionType.SUGGESTED_VIDEOS_HEADER.ordinal() + 1);
                    // A negative result, such as a child with no adapter position, leaves the
                    // click unanswered.
                    if (position >= 0) {
                        listener.onSuggestedVideoClicked(suggestedVideos.get(position));
                    }
                    break;
                case R.id.channel_info_groupTitle:
                    listener.onChannelTitleClicked();
                    break;
                case R.id.channel_info_btnFollow:
                    listener.onBtnFollowClicked();
                    break;
                case R.id.channel_info_groupRating:
                    listener.onRatingClicked();
                    break;
                case R.id.video_info_btnPIP:
                    listener.onBtnPIPClicked();
                    break;
                case R.id.video_info_btnShare:
                    listener.onBtnShareClicked();
                    break;
                case R.id.video_info_btnDownload:
                    listener.onBtnDownloadClicked();
                    break;
                case R.id.video_info_btnViewLater:
                    listener.onBtnViewLaterClicked();
                    break;
            }
        }
    }

    /**
     * One callback per clickable control. Only the suggested-row callback carries data, the
     * clicked Video; the others expect the host to use its own state.
     */
    public interface PlayerDetailListener {
        void onSuggestedVideoClicked(Video video);
        void onSuggestedVideosHeaderClicked();
        void onChannelTitleClicked();
        void onBtnFollowClicked();
        void onRatingClicked();
        void onBtnPIPClicked();
        void onBtnShareClicked();
        void onBtnDownloadClicked();
        void onBtnViewLaterClicked();
    }
}

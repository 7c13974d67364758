/*
 * Builds the home screen list as a sectioned RecyclerView adapter whose sections follow the order
 * of HomeHeaderType, filled from one HomePageViewEnt given through setData. For each section the
 * adapter reports a header view type and a row count, maps both to HomeViewType ordinals, and
 * rebuilds the enum from the int in onCreateViewHolder and the bind methods. Video and channel
 * sections lay their lists out two items per row. The showcase, genre tiles and hot videos block
 * are set up when their holders are created rather than when they are bound. The adapter itself is
 * the click listener for every tappable view, and it forwards taps to a HomeAdapterListener by
 * view id.
 */
package vn.syvira.tevi.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.viewholder.ChannelTwoColumnViewHolder;
import vn.syvira.tevi.adapter.viewholder.ExpandableListVideosViewHolder;
import vn.syvira.tevi.adapter.viewholder.PrimaryGenresViewHolder;
import vn.syvira.tevi.adapter.viewholder.ShowcaseViewHolder;
import vn.syvira.tevi.adapter.viewholder.TextWithIconLeftRightViewHolder;
import vn.syvira.tevi.adapter.viewholder.VideoTwoColumnViewHolder;
import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.model.Channel;
import vn.syvira.tevi.model.HomePageViewEnt;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.util.ImageLoader;
import vn.syvira.tevi.util.Util;

/**
 * Keeps a reference to its RecyclerView between attach and detach, so showcase auto-scroll and
 * click handling can look up holders that are already on screen.
 */
public class HomeAdapter extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Items per video or channel row. Section item counts are list sizes divided by this, rounded
     * up.
     */
    private static final int COLUMN_SPAN_COUNT = 2;
    /**
     * Holds all page data; while it is null, getItemCount returns 0 for every section.
     */
    private HomePageViewEnt homePageViewEnt;
    /**
     * Receives every click; while it is null, onClick ignores all taps.
     */
    private HomeAdapterListener listener;
    /**
     * Set in onAttachedToRecyclerView and cleared in onDetachedFromRecyclerView, so it is null
     * while the adapter is not attached.
     */
    private RecyclerView recyclerView;
    /**
     * Requested showcase auto-scroll state; the start and stop methods act only when they change
     * it.
     */
    private boolean isAutoScrollEnabled = true;

    /**
     * Replaces the page data without notifying the RecyclerView, so the caller must trigger a
     * refresh itself.
     */
    public void setData(HomePageViewEnt homePageViewEnt) {
        this.homePageViewEnt = homePageViewEnt;
    }

    /**
     * The listener is read on each click, so replacing it takes effect for the next tap.
     */
    public void setHomeListener(HomeAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing if auto-scroll is already on, so repeated calls are harmless.
     */
    public void startAutoScrollShowcase() {
        if (!isAutoScrollEnabled) {
            isAutoScrollEnabled = true;
            if (recyclerView != null) {
                // The SHOWCASE view type ordinal is 0, which here is also adapter position 0, the
                // header of the first section (HomeHeaderType.SHOWCASE). The lookup returns null
                // when that row is not laid out, and then only the flag changes.
                ShowcaseViewHolder holder = (ShowcaseViewHolder) recyclerView.findViewHolderForAdapterPosition(HomeViewType.SHOWCASE.ordinal());
                if (holder != null) {
                    holder.showcase.startAutoScroll();
                }
            }
        }
    }

    /**
     * Mirrors startAutoScrollShowcase: it clears the flag once and stops the pager only if the
     * showcase holder is on screen.
     */
    public void stopAutoScrollShowcase() {
        if (isAutoScrollEnabled) {
            isAutoScrollEnabled = false;
            if (recyclerView != null) {
                ShowcaseViewHolder holder = (ShowcaseViewHolder) recyclerView.findViewHolderForAdapterPosition(HomeViewType.SHOWCASE.ordinal());
                if (holder != null) {
                    holder.showcase.stopAutoScroll();
                }
            }
        }
    }

    @Override
    public int getSectionCount() {
        // Gives one section per HomeHeaderType constant, so adding a constant adds a section and
        // needs matching cases in every switch below.
        return HomeHeaderType.values().length;
    }

    @Override
    public int getItemCount(int section) {
        // Stays 0 for every section while no data is set.
        int count = 0;
        if (homePageViewEnt != null) {
            HomeHeaderType headerType = HomeHeaderType.values()[section];
            switch (headerType) {
                case SHOWCASE:
                    // The showcase is drawn in the section header, so the section either has one
                    // placeholder row when its list exists or none.
                    count = homePageViewEnt.showcaseList != null ? 1 : 0;
                    break;
                case PRIMARY_GENRES:
                    // Primary genres need no list, so this section always has one placeholder row
                    // once data is set.
                    count = 1;
                    break;
                case HOT_VIDEOS:
                    // The whole hot videos list is shown in one expandable row, so its size does
                    // not change the count.
                    count = homePageViewEnt.hotVideoList != null ? 1 : 0;
                    break;
                case VIDEO_HOT_1:
                    // Each row holds two items, so the row count is the list size divided by
                    // COLUMN_SPAN_COUNT, rounded up. For example, 6 videos give 3 rows, and 5
                    // give 3 rows too, the last with one video. The channel sections below use
                    // the same rule.
                    count = homePageViewEnt.listVideoHot1 != null ? (homePageViewEnt.listVideoHot1.size() + COLUMN_SPAN_COUNT - 1) / COLUMN_SPAN_COUNT : 0;
                    break;
                case VIDEO_HOT_2:
                    count = homePageViewEnt.listVideoHot2 != null ? (homePageViewEnt.listVideoHot2.size() + COLUMN_SPAN_COUNT - 1) / COLUMN_SPAN_COUNT : 0;
                    break;
                case SHORT_FILM:
                    count = homePageViewEnt.shortFilmChannelList != null ? (homePageViewEnt.shortFilmChannelList.size() + COLUMN_SPAN_COUNT - 1) / COLUMN_SPAN_COUNT : 0;
                    break;
                case TV_SHOW:
                    count = homePageViewEnt.tvshowChannelList != null ? (homePageViewEnt.tvshowChannelList.size() + COLUMN_SPAN_COUNT - 1) / COLUMN_SPAN_COUNT : 0;
                    break;
                case RELAX:
                    count = homePageViewEnt.entertainmentChannelList != null ? (homePageViewEnt.entertainmentChannelList.size() + COLUMN_SPAN_COUNT - 1) / COLUMN_SPAN_COUNT : 0;
                    break;
                case DRAMA:
                    count = homePageViewEnt.dramaChannelList != null ? (homePageViewEnt.dramaChannelList.size() + COLUMN_SPAN_COUNT - 1) / COLUMN_SPAN_COUNT : 0;
                    break;
                case CARTOON:
                    count = homePageViewEnt.cartoonChannelList != null ? (homePageViewEnt.cartoonChannelList.size() + COLUMN_SPAN_COUNT - 1) / COLUMN_SPAN_COUNT : 0;
                    break;
            }
        }
        return count;
    }

    @Override
    public int getHeaderViewType(int section) {
        // Text sections share one header type, while the first two sections use their own header
        // holders that carry their whole content.
        int headerType = 0;
        HomeHeaderType type = HomeHeaderType.values()[section];
        switch (type) {
            case SHOWCASE:
                headerType = HomeViewType.SHOWCASE.ordinal();
                break;
            case PRIMARY_GENRES:
                headerType = HomeViewType.PRIMARY_GENRES.ordinal();
                break;
            case HOT_VIDEOS:
            case VIDEO_HOT_1:
            case VIDEO_HOT_2:
            case SHORT_FILM:
            case TV_SHOW:
            case RELAX:
            case DRAMA:
            case CARTOON:
                headerType = HomeViewType.HEADER.ordinal();
                break;
        }
        return headerType;
    }

    @Override
    public int getItemViewType(int section, int relativePosition, int absolutePosition) {
        // This must agree with getItemCount; the int returned here is a HomeViewType ordinal that
        // onCreateViewHolder turns back into the enum.
        int viewType = 0;
        HomeHeaderType headerType = HomeHeaderType.values()[section];
        switch (headerType) {
            case SHOWCASE:
                // Showcase and genre content lives in the header, so the row is only an empty
                // placeholder View.
                viewType = HomeViewType.EMPTY_ITEM.ordinal();
                break;
            case PRIMARY_GENRES:
                viewType = HomeViewType.EMPTY_ITEM.ordinal();
                break;
            case HOT_VIDEOS:
                // The single hot videos row uses the expandable holder, which binds its own video
                // rows when it is created.
                viewType = HomeViewType.EXPAND_COLLAPSE_ITEM.ordinal();
                break;
            case VIDEO_HOT_1:
            case VIDEO_HOT_2:
                // Both hot lists use the two-column video row and are bound in onBindViewHolder.
                viewType = HomeViewType.VIDEO.ordinal();
                break;
            case SHORT_FILM:
            case TV_SHOW:
            case RELAX:
            case DRAMA:
            case CARTOON:
                // All five channel sections share the two-column channel row and differ only in
                // the list bound to it.
                viewType = HomeViewType.CHANNEL.ordinal();
                break;
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder h = null;
        // Only valid for ints that came from a HomeViewType ordinal, as getHeaderViewType and
        // getItemViewType return; reordering that enum changes every view type number.
        HomeViewType type = HomeViewType.values()[viewType];
        switch (type) {
            case SHOWCASE: {
                /* Init showcase viewpager, adapter */
                ShowcaseViewHolder showcaseHolder = new ShowcaseViewHolder(inflater.inflate(R.layout.layout_showcase, parent, false));
                ShowcasePagerAdapter adapter = new ShowcasePagerAdapter();
                adapter.setShowcaseList(homePageViewEnt.showcaseList);
                showcaseHolder.showcase.setAdapter(adapter);
                showcaseHolder.indicator.setViewPager(showcaseHolder.showcase);
                // Auto-scroll starts when the holder is created, whatever the isAutoScrollEnabled
                // flag holds at that point.
                showcaseHolder.showcase.startAutoScroll();
                h = showcaseHolder;
                break;
            }
            case PRIMARY_GENRES: {
                // All four genre tiles share this adapter as listener; onClick tells them apart by
                // view id and passes the genre's ordinal.
                PrimaryGenresViewHolder genresViewHolder = new PrimaryGenresViewHolder(inflater.inflate(R.layout.layout_primary_genres, parent, false));
                genresViewHolder.tvShortFilm.setOnClickListener(this);
                genresViewHolder.tvTVShow.setOnClickListener(this);
                genresViewHolder.tvEntertainment.setOnClickListener(this);
                genresViewHolder.tvFilm.setOnClickListener(this);
                h = genresViewHolder;
                break;
            }
            case EMPTY_ITEM: {
                // A bare View with no layout, used for rows whose content is already shown in the
                // section header.
                View view = new View(parent.getContext());
                h = new RecyclerView.ViewHolder(view) {
                };
                break;
            }
            case HEADER: {
                TextWithIconLeftRightViewHolder headerHolder = new TextWithIconLeftRightViewHolder(inflater.inflate(R.layout.layout_text_with_icon_left_right_padding_top, parent, false));
                // The header's root view is the click target; onBindHeaderViewHolder tags it with
                // its HomeHeaderType so onClick knows which section was tapped.
                headerHolder.itemView.setOnClickListener(this);
                h = headerHolder;
                break;
            }
            case EXPAND_COLLAPSE_ITEM: {
                /* Init hot videos list expandable */
                ExpandableListVideosViewHolder expandableHolder = new ExpandableListVideosViewHolder(inflater.inflate(R.layout.item_hot_videos_expandable, parent, false));
                // The arrow toggles the expandable layout through onClick, which finds this holder
                // again with findContainingViewHolder.
                expandableHolder.btnArrow.setOnClickListener(this);

                // Each child of groupTop is one two-column row, so top row i shows videos 2i and
                // 2i+1.
                int topRowCount = expandableHolder.groupTop.getChildCount();
                int i;
                for (i = 0; i < topRowCount; i++) {
                    View row = expandableHolder.groupTop.getChildAt(i);
                    VideoTwoColumnViewHolder videoHolder = new VideoTwoColumnViewHolder(row);
                    bindVideoDataToRowItem(videoHolder, homePageViewEnt.hotVideoList, i);
                    videoHolder.groupLeft.setOnClickListener(this);
                    videoHolder.groupRight.setOnClickListener(this);
                }

                int bottomRowCount = expandableHolder.groupBottom.getChildCount();
                for (i = 0; i < bottomRowCount; i++) {
                    // Bottom rows carry on the numbering after the top rows. With 2 top rows,
                    // bottom row 0 becomes row 2 and shows videos 4 and 5.
                    int position = i + topRowCount;
                    View row = expandableHolder.groupBottom.getChildAt(i);
                    VideoTwoColumnViewHolder videoHolder = new VideoTwoColumnViewHolder(row);
                    bindVideoDataToRowItem(videoHolder, homePageViewEnt.hotVideoList, position);
                    videoHolder.groupLeft.setOnClickListener(this);
                    videoHolder.groupRight.setOnClickListener(this);
                }

                h = expandableHolder;
                break;
            }
            case VIDEO: {
                // Created empty; bindVideoDataToRowItem fills it for each row in onBindViewHolder.
                VideoTwoColumnViewHolder videoHolder = new VideoTwoColumnViewHolder(inflater.inflate(R.layout.layout_video_two_column_row_item, parent, false));
                videoHolder.groupLeft.setOnClickListener(this);
                videoHolder.groupRight.setOnClickListener(this);
                h = videoHolder;
                break;
            }
            case CHANNEL: {
                // Created empty; bindChannelDataToRowItem fills it for each row.
                ChannelTwoColumnViewHolder channelHolder = new ChannelTwoColumnViewHolder(inflater.inflate(R.layout.layout_channel_two_column_row_item, parent, false));
                channelHolder.groupLeft.setOnClickListener(this);
                channelHolder.groupRight.setOnClickListener(this);
                h = channelHolder;
                break;
            }
        }
        return h;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int section) {
        // Header could be showcase, primary genres, or text header
        int headerViewType = getHeaderViewType(section);
        HomeViewType type = HomeViewType.values()[headerViewType];
        // Showcase and genre headers are fully set up in onCreateViewHolder, so only text headers
        // need binding here.
        if (type == HomeViewType.HEADER) {
            TextWithIconLeftRightViewHolder holder = (TextWithIconLeftRightViewHolder) viewHolder;
            HomeHeaderType headerType = HomeHeaderType.values()[section];
            switch (headerType) {
                case HOT_VIDEOS:
                    // Passing 0 for every side clears any arrow left over from a recycled header
                    // that showed a genre section.
                    holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.tvTitle.setText(R.string.hot_in_day);
                    break;
                case VIDEO_HOT_1:
                    holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    // Uses the first video's channel title as the section title, so this list must
                    // hold at least one video whenever its header is bound.
                    holder.tvTitle.setText(homePageViewEnt.listVideoHot1.get(0).getChannelTitle());
                    break;
                case VIDEO_HOT_2:
                    holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.tvTitle.setText(homePageViewEnt.listVideoHot2.get(0).getChannelTitle());
                    break;
                case SHORT_FILM:
                    // The right arrow is shown on the same four sections that onClick turns into
                    // onPrimaryGenreClicked calls.
                    holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right, 0);
                    holder.tvTitle.setText(R.string.shortfilm);
                    break;
                case TV_SHOW:
                    holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right, 0);
                    holder.tvTitle.setText(R.string.tv_show);
                    break;
                case RELAX:
                    holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right, 0);
                    holder.tvTitle.setText(R.string.entertainment);
                    break;
                case DRAMA:
                    holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right, 0);
                    holder.tvTitle.setText(R.string.film);
                    break;
                case CARTOON:
                    holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.tvTitle.setText(R.string.hot_cartoon);
                    break;
            }
            // The tag is read back in onClick under R.id.rootView to map the tap to a genre.
            holder.itemView.setTag(headerType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int section, int relativePosition, int absolutePosition) {
        // Recomputes the view type from the section, because the library passes only positions
        // here.
        int viewType = getItemViewType(section, relativePosition, absolutePosition);
        HomeViewType type = HomeViewType.values()[viewType];
        // Placeholder and expandable rows have no case here: they have nothing to bind or were
        // bound when created.
        switch (type) {
            case VIDEO: {
                final HomeHeaderType headerType = HomeHeaderType.values()[section];
                switch (headerType) {
                    case HOT_VIDEOS:
                        bindVideoDataToRowItem((VideoTwoColumnViewHolder) viewHolder, homePageViewEnt.hotVideoList, relativePosition);
                        break;
                    case VIDEO_HOT_1:
                        bindVideoDataToRowItem((VideoTwoColumnViewHolder) viewHolder, homePageViewEnt.listVideoHot1, relativePosition);
                        break;
                    case VIDEO_HOT_2:
                        bindVideoDataToRowItem((VideoTwoColumnViewHolder) viewHolder, homePageViewEnt.listVideoHot2, relativePosition);
                        break;
                }
                break;
            }
            case CHANNEL: {
                final HomeHeaderType headerType = HomeHeaderType.values()[section];
                switch (headerType) {
                    case SHORT_FILM:
                        bindChannelDataToRowItem((ChannelTwoColumnViewHolder) viewHolder, homePageViewEnt.shortFilmChannelList, relativePosition);
                        break;
                    case TV_SHOW:
                        bindChannelDataToRowItem((ChannelTwoColumnViewHolder) viewHolder, homePageViewEnt.tvshowChannelList, relativePosition);
                        break;
                    case RELAX:
                        bindChannelDataToRowItem((ChannelTwoColumnViewHolder) viewHolder, homePageViewEnt.entertainmentChannelList, relativePosition);
                        break;
                    case DRAMA:
                        bindChannelDataToRowItem((ChannelTwoColumnViewHolder) viewHolder, homePageViewEnt.dramaChannelList, relativePosition);
                        break;
                    case CARTOON:
                        bindChannelDataToRowItem((ChannelTwoColumnViewHolder) viewHolder, homePageViewEnt.cartoonChannelList, relativePosition);
                        break;
                }
                break;
            }
        }
    }

    /**
     * Row position p shows items 2p and 2p+1 of the list. With 5 videos, row 2 shows video 4 on
     * the left and hides the right half, because index 5 is out of range.
     */
    private void bindVideoDataToRowItem(VideoTwoColumnViewHolder videoHolder, List<Video> videos, int position) {
        int leftPos = position * COLUMN_SPAN_COUNT;
        int rightPos = position * COLUMN_SPAN_COUNT + 1;
        // When the left index is out of range the left half is left as it was; getItemCount never
        // yields such a row, since its row count is rounded up.
        if (leftPos < videos.size()) {
            Video video = videos.get(leftPos);
            ImageLoader.loadImage(video.getThumbnailUrl(), R.drawable.bg_video_channel_default_small, ImageLoader.ImageSize.MEDIA_THUMBNAIL, videoHolder.ivThumbnail1);
            videoHolder.tvDuration1.setText(Util.formatDuration(video.getDuration()));
            videoHolder.tvVideoTitle1.setText(video.getTitle());
            videoHolder.tvChannelTitle1.setText(video.getChannelTitle());
            videoHolder.ivHD1.setVisibility(video.isHD() ? View.VISIBLE : View.GONE);
            videoHolder.groupLeft.setTag(video);
        }
        // Visibility is set again each time because holders are recycled, and an earlier short row
        // may have hidden the right half.
        if (rightPos < videos.size()) {
            videoHolder.groupRight.setVisibility(View.VISIBLE);
            Video video = videos.get(rightPos);
            ImageLoader.loadImage(video.getThumbnailUrl(), R.drawable.bg_video_channel_default_small, ImageLoader.ImageSize.MEDIA_THUMBNAIL, videoHolder.ivThumbnail2);
            videoHolder.tvDuration2.setText(Util.formatDuration(video.getDuration()));
            videoHolder.tvVideoTitle2.setText(video.getTitle());
            videoHolder.tvChannelTitle2.setText(video.getChannelTitle());
            videoHolder.ivHD2.setVisibility(video.isHD() ? View.VISIBLE : View.GONE);
            videoHolder.groupRight.setTag(video);
        } else {
            // INVISIBLE rather than GONE keeps the empty right column taking up space, so a lone
            // left item keeps its width. The tag is cleared so the half does not keep an item from
            // an earlier bind.
            videoHolder.groupRight.setVisibility(View.INVISIBLE);
            videoHolder.groupRight.setTag(null);
        }
    }

    /**
     * Uses the same row-to-index rule as bindVideoDataToRowItem: row p shows channels 2p and 2p+1.
     */
    private void bindChannelDataToRowItem(ChannelTwoColumnViewHolder channelHolder, List<Channel> channels, int position) {
        int leftPos = position * COLUMN_SPAN_COUNT;
        int rightPos = position * COLUMN_SPAN_COUNT + 1;
        if (leftPos < channels.size()) {
            Channel channel = channels.get(leftPos);
            ImageLoader.loadImage(channel.fullImg, R.drawable.bg_video_channel_default_small, ImageLoader.ImageSize.MEDIA_THUMBNAIL, channelHolder.ivThumbnail1);
            channelHolder.tvRating1.setText(String.valueOf(channel.starRating));
            channelHolder.tvChannelTitle1.setText(channel.name);
            channelHolder.tvViewed1.setText(Util.formatNumberToPrettyString(channel.viewed, 0));
            // The episode label appears only when the channel has tags; otherwise it is GONE, so a
            // recycled row does not keep the last channel's text.
            if (!Util.isNullOrEmpty(channel.tags)) {
                channelHolder.tvEpisode1.setVisibility(View.VISIBLE);
                channelHolder.tvEpisode1.setText(channel.tags);
            } else {
                channelHolder.tvEpisode1.setVisibility(View.GONE);
            }
            channelHolder.groupLeft.setTag(channel);
        }
        // The right half is shown again or hidden each time for the same recycling reason as the
        // video rows.
        if (rightPos < channels.size()) {
            channelHolder.groupRight.setVisibility(View.VISIBLE);
            Channel channel = channels.get(rightPos);
            ImageLoader.loadImage(channel.fullImg, R.drawable.bg_video_channel_default_small, ImageLoader.ImageSize.MEDIA_THUMBNAIL, channelHolder.ivThumbnail2);
            channelHolder.tvRating2.setText(String.valueOf(channel.starRating));
            channelHolder.tvChannelTitle2.setText(channel.name);
            channelHolder.tvViewed2.setText(Util.formatNumberToPrettyString(channel.viewed, 0));
            if (!Util.isNullOrEmpty(channel.tags)) {
                channelHolder.tvEpisode2.setVisibility(View.VISIBLE);
                channelHolder.tvEpisode2.setText(channel.tags);
            } else {
                channelHolder.tvEpisode2.setVisibility(View.GONE);
            }
            channelHolder.groupRight.setTag(channel);
        } else {
            // As with video rows, the right half keeps its space while empty and its tag is
            // cleared.
            channelHolder.groupRight.setVisibility(View.INVISIBLE);
            channelHolder.groupRight.setTag(null);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Stored after the superclass call; the auto-scroll methods and onClick depend on this
        // reference.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Cleared before the superclass call, so the showcase methods stop looking up holders once
        // the adapter is detached.
        this.recyclerView = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onClick(View v) {
        // Views are told apart only by id, and each branch reads the tag or holder that creation
        // or binding left on that view.
        if (listener != null) {
            switch (v.getId()) {
                // Only header root views use this id. Headers for sections without a genre, such
                // as HOT_VIDEOS or CARTOON, fall through the switch and do nothing.
                case R.id.rootView:
                    HomeHeaderType headerType = (HomeHeaderType) v.getTag();
                    switch (headerType) {
                        case SHORT_FILM:
                            listener.onPrimaryGenreClicked(Constants.PrimaryGenre.SHORT_FILM);
                            break;
                        case TV_SHOW:
                            listener.onPrimaryGenreClicked(Constants.PrimaryGenre.TV_SHOW);
                            break;
                        case RELAX:
                            listener.onPrimaryGenreClicked(Constants.PrimaryGenre.ENTERTAINMENT);
                            break;
                        case DRAMA:
                            listener.onPrimaryGenreClicked(Constants.PrimaryGenre.FILM);
                            break;
                    }
                    break;
                case R.id.hot_videos_expandable_btnArrow:
                    // Finds the expandable row that contains the tapped arrow, since one click
                    // listener serves every row.
                    ExpandableListVideosViewHolder expandableHolder = (ExpandableListVideosViewHolder) recyclerView.findContainingViewHolder(v);
                    if (expandableHolder != null) {
                        boolean isExpanded = expandableHolder.expandableLayout.isExpanded();
                        // The state is read before toggling, so the icon shows the state after the
                        // toggle: an expanded list gets ic_arrow_expand as it collapses.
                        expandableHolder.btnArrow.setImageResource(isExpanded ? R.drawable.ic_arrow_expand : R.drawable.ic_arrow_collapse);
                        expandableHolder.expandableLayout.toggleExpansion();
                    }
                    break;
                case R.id.video_two_column_groupLeft:
                case R.id.video_two_column_groupRight: {
                    RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(v);
                    if (holder != null) {
                        Video video = (Video) v.getTag();
                        // Video rows inside the expandable hot videos block also send an analytics
                        // event before the video is passed on.
                        if (holder instanceof ExpandableListVideosViewHolder) {
                            Util.notifyGA(v.getContext(), "Android_home_hot_videos");
                        }
                        listener.onVideoClicked(video);
                    }
                    break;
                }
                case R.id.channel_two_column_groupLeft:
                case R.id.channel_two_column_groupRight: {
                    // The tag was set by bindChannelDataToRowItem; a null tag from an empty right
                    // half is not passed on.
                    Channel channel = (Channel) v.getTag();
                    if (channel != null && listener != null) {
                        listener.onChannelClicked(channel);
                    }
                    break;
                }
                case R.id.primary_genres_tvShortFilm:
                    // Genre tiles pass the ordinal of the matching Constants.PrimaryGenre, while
                    // header taps pass the enum itself.
                    listener.onPrimaryGenresItemClicked(Constants.PrimaryGenre.SHORT_FILM.ordinal());
                    break;
                case R.id.primary_genres_tvTVShow:
                    listener.onPrimaryGenresItemClicked(Constants.PrimaryGenre.TV_SHOW.ordinal());
                    break;
                case R.id.primary_genres_tvEntertainment:
                    listener.onPrimaryGenresItemClicked(Constants.PrimaryGenre.ENTERTAINMENT.ordinal());
                    break;
                case R.id.primary_genres_tvFilm:
                    listener.onPrimaryGenresItemClicked(Constants.PrimaryGenre.FILM.ordinal());
                    break;
            }
        }
    }

    /**
     * The host implements this to receive taps; every call is made on the thread that delivers the
     * click events.
     */
    public interface HomeAdapterListener {
        void onChannelClicked(Channel channel);

        void onVideoClicked(Video video);

        void onPrimaryGenreClicked(Constants.PrimaryGenre primaryGenre);

        void onPrimaryGenresItemClicked(int primaryGenresIndex);
    }

    /**
     * Each constant's ordinal is the int view type given to the RecyclerView, so the order decides
     * those numbers. SHOWCASE must stay ordinal 0, because the auto-scroll methods also use that
     * ordinal as the showcase's adapter position.
     */
    public enum HomeViewType {
        SHOWCASE, PRIMARY_GENRES, EMPTY_ITEM, HEADER, EXPAND_COLLAPSE_ITEM, VIDEO, CHANNEL
    }

    /**
     * The constant order is the section order on screen: section n is values()[n]. SHOWCASE
     * staying first keeps its header at adapter position 0.
     */
    public enum HomeHeaderType {
        SHOWCASE, PRIMARY_GENRES, HOT_VIDEOS, VIDEO_HOT_1, VIDEO_HOT_2, SHORT_FILM, TV_SHOW, RELAX, DRAMA, CARTOON
    }
}

/*
 * Shows the videos of NewsFeedWrapper's today, yesterday and older sections as one flat list in
 * that order, with a sticky header per section through StickyRecyclerHeadersAdapter. getHeaderId
 * decides a position's section from the section sizes. getVideoFromPosition then subtracts the
 * sizes of the earlier sections to get an index within that section. Binding and clicks both go
 * through this mapping, and getItemCount counts a null section or a null list as empty.
 */
package vn.syvira.tevi.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.viewholder.VideoNewsFeedHeaderItemViewHolder;
import vn.syvira.tevi.adapter.viewholder.VideoNewsFeedItemViewHolder;
import vn.syvira.tevi.model.NewsFeedWrapper;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.util.ImageLoader;
import vn.syvira.tevi.util.Util;

public class VideoNewsFeedAdapter extends RecyclerView.Adapter<VideoNewsFeedItemViewHolder>
        implements StickyRecyclerHeadersAdapter<VideoNewsFeedHeaderItemViewHolder>, View.OnClickListener {

    private NewsFeedWrapper data;
    private RecyclerView rvList;
    private NewsFeedListener listener;

    public NewsFeedWrapper getData() {
        return data;
    }

    public void setData(NewsFeedWrapper data) {
        this.data = data;
    }

    public void setNewsFeedListener(NewsFeedListener listener) {
        this.listener = listener;
    }

    @Override
    public VideoNewsFeedItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_news_feed_item, parent, false);
        view.setOnClickListener(this);
        return new VideoNewsFeedItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoNewsFeedItemViewHolder holder, int position) {
        Video video = getVideoFromPosition(position);
        if (video == null) {
            return;
        }

        // Rows whose video resolves to null return before this point and keep their previous
        // contents.
        ImageLoader.loadImage(video.getThumbnailUrl(), R.drawable.bg_video_channel_default_small, ImageLoader.ImageSize.MEDIA_THUMBNAIL, holder.ivThumbnail);
        holder.ivHD.setVisibility(video.isHD() ? View.VISIBLE : View.GONE);
        holder.tvDuration.setText(Util.formatDuration(video.getDuration()));
        holder.tvVideoTitle.setText(video.getTitle());
        holder.tvChannelTitle.setText(video.getChannelTitle());
        holder.tvVideoViewed.setText(Util.formatVideoDateCreated(holder.itemView.getContext(), video.getDateCreated()));
    }

    // Maps an adapter position to a video in the today / yesterday / older sections
    private Video getVideoFromPosition(int position) {
        Video video = null;

        // The section is decided first, and then the position is shifted into that section's own
        // list.
        int headerType = (int) this.getHeaderId(position);
        NewsFeedHeaderType type = NewsFeedHeaderType.values()[headerType];
        switch (type) {
            case TODAY:
                video = data.todayNewsFeed.videos.get(position);
                break;
            case YESTERDAY:
                if (data.todayNewsFeed != null && data.todayNewsFeed.videos != null) {
                    position -= data.todayNewsFeed.videos.size();
                }
                // For example, with 3 today, 2 yesterday and 4 older videos, position 4 is
                // YESTERDAY and 4 − 3 = 1 picks yesterday's second video.
                video = data.yesterdayNewsFeed.videos.get(position);
                break;
            case OLDER:
                if (data.todayNewsFeed != null && data.todayNewsFeed.videos != null) {
                    position -= data.todayNewsFeed.videos.size();
                }
                if (data.yesterdayNewsFeed != null && data.yesterdayNewsFeed.videos != null) {
                    position -= data.yesterdayNewsFeed.videos.size();
                }
                // With the same sizes, position 7 is OLDER and 7 − 3 − 2 = 2 picks older's third
                // video.
                video = data.olderNewsFeed.videos.get(position);
                break;
        }
        return video;
    }

    @Override
    public long getHeaderId(int position) {
        // count collects the sizes of the sections already passed, so each later bound is
        // cumulative.
        int count = 0;
        // An empty or missing today section is skipped, so its positions fall through to the
        // yesterday check with count still 0.
        if (data.todayNewsFeed != null && data.todayNewsFeed.videos != null && data.todayNewsFeed.videos.size() > 0) {
            if (position < data.todayNewsFeed.videos.size()) {
                return NewsFeedHeaderType.TODAY.ordinal();
            }
            count += data.todayNewsFeed.videos.size();
        }

        if (data.yesterdayNewsFeed != null && data.yesterdayNewsFeed.videos != null && data.yesterdayNewsFeed.videos.size() > 0) {
            // With 3 today and 2 yesterday videos, positions 3 and 4 are below 3 + 2 = 5 and map
            // to YESTERDAY.
            if (position < count + data.yesterdayNewsFeed.videos.size()) {
                return NewsFeedHeaderType.YESTERDAY.ordinal();
            }
        }
        // Every remaining position maps to OLDER, including all positions when both earlier
        // sections are empty.
        return NewsFeedHeaderType.OLDER.ordinal();
    }

    @Override
    public VideoNewsFeedHeaderItemViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_news_feed_header, parent, false);
        return new VideoNewsFeedHeaderItemViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(VideoNewsFeedHeaderItemViewHolder holder, int position) {
        // The header id is the section's ordinal, so the header shows the title of the position's
        // section; the sticky-header library groups consecutive rows with the same id under one
        // header.
        int headerType = (int) getHeaderId(position);
        NewsFeedHeaderType type = NewsFeedHeaderType.values()[headerType];
        switch (type) {
            case TODAY:
                holder.tvDate.setText(data.todayNewsFeed.title);
                break;
            case YESTERDAY:
                holder.tvDate.setText(data.yesterdayNewsFeed.title);
                break;
            case OLDER:
                holder.tvDate.setText(data.olderNewsFeed.title);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null wrapper gives zero rows.
        int count = 0;
        if (data != null) {
            if (data.todayNewsFeed != null && data.todayNewsFeed.videos != null) {
                count += data.todayNewsFeed.videos.size();
            }
            if (data.yesterdayNewsFeed != null && data.yesterdayNewsFeed.videos != null) {
                count += data.yesterdayNewsFeed.videos.size();
            }
            if (data.olderNewsFeed != null && data.olderNewsFeed.videos != null) {
                count += data.olderNewsFeed.videos.size();
            }
        }

        return count;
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
        // findContainingItemView maps the tapped view to the RecyclerView's direct child, which
        // getChildAdapterPosition requires.
        View rootView = rvList.findContainingItemView(v);
        int position = rvList.getChildAdapterPosition(rootView);
        if (position != RecyclerView.NO_POSITION && listener != null) {
            // The same section mapping used in binding resolves the tapped row's video.
            listener.onVideoClicked(getVideoFromPosition(position));
        }
    }

    /**
     * The ordinals are the header ids, in the same order as the sections appear in the list.
     */
    public enum NewsFeedHeaderType {
        TODAY,
        YESTERDAY,
        OLDER
    }

    public interface NewsFeedListener {
        void onVideoClicked(Video video);
    }
}

/*
 * Lists suggested videos, optionally followed by a trailing load-more row. When loadmore is true,
 * the count is the list size plus one and the last position is LOAD_MORE; for example, 10 videos
 * give 11 rows, with positions 0–9 as videos and 10 as the load-more row. Taps on video rows
 * resolve to a Video through rvList, which is held between attach and detach, and go to
 * SuggestedVideosListener.
 */
package vn.syvira.tevi.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.viewholder.LoadMoreViewHolder;
import vn.syvira.tevi.adapter.viewholder.VideoListItemViewHolder;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.util.ImageLoader;
import vn.syvira.tevi.util.Util;

public class SuggestedVideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {

    private List<Video> videos;
    private RecyclerView rvList;
    private SuggestedVideosListener listener;
    /**
     * Starts as true, so a null list shows just the load-more row: the count is 1 and
     * getItemViewType(0) returns LOAD_MORE because videos is null.
     */
    private boolean loadmore = true;

    public void setSuggestedVideosListener(SuggestedVideosListener listener) {
        this.listener = listener;
    }

    /**
     * Flipping this adds or removes the trailing row, so the item count changes by one.
     */
    public void setLoadmore(boolean loadmore) {
        this.loadmore = loadmore;
    }

    public boolean isLoadmore() {
        return this.loadmore;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public void setVideos(List<Video> videos) {
        // Only the reference is stored, so later changes to the caller's list change what the
        // adapter reports.
        this.videos = videos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the ordinal produced by getItemViewType.
        SuggestedVideoItemType itemType = SuggestedVideoItemType.values()[viewType];
        View view;
        RecyclerView.ViewHolder holder = null;
        switch (itemType) {
            case ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_list_item, parent, false);
                // Only video rows get a click listener, so onClick only ever sees positions that
                // fall inside the video list.
                view.setOnClickListener(this);
                holder = new VideoListItemViewHolder(view);
                break;
            case LOAD_MORE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loadmore, parent, false);
                holder = new LoadMoreViewHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The type is recomputed from the position so that a LOAD_MORE position never reaches
        // videos.get.
        int viewType = this.getItemViewType(position);
        SuggestedVideoItemType itemType = SuggestedVideoItemType.values()[viewType];
        switch (itemType) {
            case ITEM:
                Video video = this.videos.get(position);
                VideoListItemViewHolder holder = (VideoListItemViewHolder) viewHolder;
                ImageLoader.loadImage(video.getThumbnailUrl(), R.drawable.bg_video_channel_default_small, ImageLoader.ImageSize.MEDIA_THUMBNAIL, holder.ivThumbnail);
                holder.tvVideoTitle.setText(video.getTitle());
                holder.tvChannelTitle.setText(video.getChannelTitle());
                holder.tvDuration.setText(Util.formatDuration(video.getDuration()));
                holder.ivHD.setVisibility(video.isHD() ? View.VISIBLE : View.GONE);
                break;
            case LOAD_MORE:
                // do nothing
                break;
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (videos != null) {
            count += videos.size();
        }
        if (loadmore) {
            count += 1;
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // When loadmore is false, every position is ITEM. When it is true, any position at or
        // beyond the list size is LOAD_MORE, and so is every position while videos is null.
        return loadmore ?
                (videos == null || position >= videos.size() ? SuggestedVideoItemType.LOAD_MORE.ordinal() : SuggestedVideoItemType.ITEM.ordinal())
                : SuggestedVideoItemType.ITEM.ordinal();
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
            // The listener is set on the inflated row view, so v is already the RecyclerView's
            // child and can go straight to getChildAdapterPosition.
            int position = rvList.getChildAdapterPosition(v);
            // The >= 0 check filters out NO_POSITION (-1).
            if (position >= 0) {
                listener.onSuggestedVideoClicked(videos.get(position));
            }
        }
    }

    public enum SuggestedVideoItemType {
        ITEM,
        LOAD_MORE
    }

    public interface SuggestedVideosListener {
        void onSuggestedVideoClicked(Video video);
    }
}

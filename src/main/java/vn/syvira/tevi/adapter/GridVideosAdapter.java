/*
 * Binds a list of videos into grid cells for a RecyclerView and forwards taps as item positions.
 * Each inflated cell gets this adapter as its click listener, and the attached RecyclerView is
 * kept so a tapped view can be mapped back to its adapter position. That position is handed to the
 * registered item listener. The video list is held by reference and read on every bind and count.
 */
package vn.syvira.tevi.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.viewholder.VideoGridItemViewHolder;
import vn.syvira.tevi.base.OnRecyclerViewItemClickListener;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.util.ImageLoader;
import vn.syvira.tevi.util.Util;

public class GridVideosAdapter extends RecyclerView.Adapter<VideoGridItemViewHolder> implements View.OnClickListener {
    /**
     * Non-null only while attached; onClick depends on it.
     */
    private RecyclerView rvGrid;
    private OnRecyclerViewItemClickListener itemClickListener;
    private List<Video> videos;

    public GridVideosAdapter() {
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public void setVideos(List<Video> videos) {
        // Only the reference is replaced; no notify call is made, so the grid keeps showing old
        // rows until a change notification arrives.
        this.videos = videos;
    }

    @Override
    public VideoGridItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_grid_item, parent, false);
        view.setOnClickListener(this);
        return new VideoGridItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoGridItemViewHolder holder, int position) {
        Video video = videos.get(position);
        ImageLoader.loadImage(video.getThumbnailUrl(), R.drawable.bg_video_channel_default_small, ImageLoader.ImageSize.MEDIA_THUMBNAIL, holder.ivThumbnail);

        holder.tvDuration.setText(Util.formatDuration(video.getDuration()));
        holder.tvVideoTitle.setText(video.getTitle());
        holder.tvChannelTitle.setText(video.getChannelTitle());
        // The badge is set for both cases because holders are recycled and would carry over the
        // last video's state.
        holder.ivHD.setVisibility(video.isHD() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero items, so binding never runs before videos are set.
        return videos != null ? videos.size() : 0;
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
            // The position is resolved at click time from the RecyclerView, which tracks later
            // inserts and moves; NO_POSITION drops the click.
            int itemPosition = rvGrid.getChildAdapterPosition(v);
            if (itemPosition != RecyclerView.NO_POSITION) {
                itemClickListener.onRecyclerViewItemClick(rvGrid, v, itemPosition);
            }
        }
    }
}

/*
 * Shows the videos of a season in a RecyclerView, highlights the playing video and passes taps
 * back to a listener. onCreateViewHolder makes this adapter the click listener of both the row and
 * its more button. onClick turns the tapped view into an adapter position through the RecyclerView
 * captured in onAttachedToRecyclerView, then calls the listener. Row colors in onBindViewHolder
 * depend on both the theme and whether the row's video id equals currentPlayingVideoId, so a
 * caller changing either must re-bind rows before the look updates.
 */
package vn.syvira.tevi.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.viewholder.VideoInSeasonListItemViewHolder;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.util.ImageLoader;
import vn.syvira.tevi.util.Util;

public class VideosInSeasonAdapter extends RecyclerView.Adapter<VideoInSeasonListItemViewHolder> implements View.OnClickListener {
    private List<Video> videos = new ArrayList<Video>();
    /**
     * Empty means no row matches; onBindViewHolder and onClick call equals on it directly, so it
     * must not be set to null.
     */
    private String currentPlayingVideoId = "";
    /**
     * Set on attach and cleared on detach; onClick needs it to turn a tapped view into a position.
     */
    private RecyclerView rvList;
    private VideoItemTheme videoItemTheme;
    private VideosInSeasonListener listener;

    public VideosInSeasonAdapter(VideoItemTheme videoItemTheme) {
        this.videoItemTheme = videoItemTheme;
    }

    public void setVideoItemTheme(VideoItemTheme videoItemTheme) {
        this.videoItemTheme = videoItemTheme;
    }

    public void setVideosInSeasonListener(VideosInSeasonListener listener) {
        this.listener = listener;
    }

    public void setCurrentPlayingVideoId(String id) {
        currentPlayingVideoId = id;
    }

    /**
     * Keeps the caller's list itself, so sortVideos later reverses that same list in place and the
     * caller sees the new order too.
     */
    public void setVideos(List<Video> videos) { this.videos = videos; }

    public void sortVideos() {
        // Reverses the current order rather than sorting by a key, so two calls restore the
        // original order: [A, B, C] becomes [C, B, A].
        if (videos != null && videos.size() > 0) Collections.reverse(videos);
    }

    @Override
    public int getItemCount() {
        return videos != null ? videos.size() : 0;
    }

    @Override
    public VideoInSeasonListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.layout_video_in_season_list_item, parent, false
        );
        // One listener serves every row and button; onClick tells them apart by view id.
        itemView.setOnClickListener(this);

        VideoInSeasonListItemViewHolder holder = new VideoInSeasonListItemViewHolder(itemView);
        holder.btnMore.setOnClickListener(this);

        return holder;
    }

    @Override
    public void onBindViewHolder(VideoInSeasonListItemViewHolder holder, int position) {
        Video video = videos.get(position);

        ImageLoader.loadImage(video.getThumbnailUrl(), R.drawable.bg_video_channel_default_small, ImageLoader.ImageSize.MEDIA_THUMBNAIL, holder.ivThumbnail);
        holder.tvDuration.setText(Util.formatDuration(video.getDuration()));
        holder.tvVideoTitle.setText(video.getTitle());
        holder.ivHD.setVisibility(video.isHD() ? View.VISIBLE : View.GONE);

        int backgroundColor = 0;
        int textColor = 0;
        // Example: with theme BLACK the playing row gets the trans_white background and a blue
        // title, and other rows get a transparent background and a white title.
        if (currentPlayingVideoId.equals(video.getVideoId())) {
            switch (videoItemTheme){
                case BLACK:
                    backgroundColor = R.color.trans_white;
                    break;
                case WHITE:
                    backgroundColor = R.color.background;
                    break;
                default:
                    break;
            }
            textColor = R.color.blue;
        } else {
            switch (videoItemTheme) {
                case BLACK:
                    backgroundColor = R.color.transparent;
                    textColor = R.color.white;
                    break;
                case WHITE:
                    backgroundColor = R.color.colorPrimary;
                    textColor = R.color.text_black;
                    break;
                default:
                    break;
            }
        }
        // The switch chose color resource ids; they are resolved to actual colors only here,
        // through the row's resources.
        holder.itemView.setBackgroundColor(holder.itemView.getResources().getColor(backgroundColor));
        holder.tvVideoTitle.setTextColor(holder.itemView.getContext().getResources().getColor(textColor));
        // Fills the viewed pattern with the formatted view count and the formatted creation date.
        holder.tvVideoViewed.setText(holder.itemView.getResources().getString(
                R.string.video_viewed_pattern,
                Util.formatNumberToPrettyString(video.getViewed(), 0),
                Util.formatVideoDateCreated(holder.itemView.getContext(), video.getDateCreated()))
        );
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.rvList = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Drops the reference before the base call, so that clicks arriving after detach do not
        // reach the old RecyclerView through this adapter.
        this.rvList = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            switch (v.getId()) {
                case R.id.rootView:
                    // A negative position means the row currently has no adapter position, and
                    // such taps are ignored.
                    int position1 = rvList.getChildAdapterPosition(v);
                    if (position1 >= 0) {
                        // Tapping the row that is already playing does nothing, so the listener
                        // only hears about switches to a different video.
                        if(!videos.get(position1).getVideoId().equals(currentPlayingVideoId)) {
                            listener.onVideoClicked(position1);
                        }
                    }
                    break;
                case R.id.video_item_btnMore:
                    // The position belongs to the row, not the nested button, so the button is
                    // passed with R.id.rootView to Util.getRootView, and the returned view is the
                    // one looked up.
                    View rootView = Util.getRootView(v, R.id.rootView);
                    int position2 = rvList.getChildAdapterPosition(rootView);
                    if (position2 >= 0) {
                        // Unlike a row tap, this also fires for the playing video, and it passes
                        // the Video rather than its position.
                        listener.onButtonMoreClicked(videos.get(position2));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * onVideoClicked receives an index into the list in its current order, including any reversal
     * by sortVideos.
     */
    public interface VideosInSeasonListener {
        void onVideoClicked(int position);
        void onButtonMoreClicked(Video video);
    }

    /**
     * Selects the background and title palette used in onBindViewHolder.
     */
    public enum VideoItemTheme {
        BLACK,
        WHITE
    }
}

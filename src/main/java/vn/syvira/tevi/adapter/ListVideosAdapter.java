/*
 * Binds Video objects to rows showing a thumbnail, duration, title, channel title and HD badge,
 * with an optional more button on each row. The adapter is the click listener for both the row and
 * the button and separates them by view id. Positions come from the RecyclerView stored on attach,
 * and the listener receives the Video at that position.
 */
package vn.syvira.tevi.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.viewholder.VideoListItemViewHolder;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.util.ImageLoader;
import vn.syvira.tevi.util.Util;

public class ListVideosAdapter extends RecyclerView.Adapter<VideoListItemViewHolder> implements View.OnClickListener {

    /**
     * onVideoClicked is for the row itself, and onBtnMoreClicked is for the button inside it.
     */
    public interface ListVideosListener{
        void onVideoClicked(Video video);
        void onBtnMoreClicked(Video video);
    }

    private List<Video> videos;
    private RecyclerView rvList;
    private ListVideosListener listener;
    /**
     * Consulted only in onCreateViewHolder, so set it before rows are created. Existing holders
     * keep their earlier button state.
     */
    private boolean showBtnMore = false;

    public void setListVideosListener(ListVideosListener listVideosListener){
        listener = listVideosListener;
    }

    public List<Video> getVideos() {
        return videos;
    }

    /**
     * Keeps the given list by reference. Call a notify method after changing it.
     */
    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }

    public void setShowBtnMore(boolean showBtnMore){
        this.showBtnMore = showBtnMore;
    }

    @Override
    public VideoListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_list_item,parent,false);
        view.setOnClickListener(this);
        VideoListItemViewHolder holder = new VideoListItemViewHolder(view);
        // Each branch sets both visibility and the listener, so the button's state does not come
        // from the layout file.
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
    public void onBindViewHolder(VideoListItemViewHolder holder, int position) {
        Video video = videos.get(position);
        ImageLoader.loadImage(video.getThumbnailUrl(),R.drawable.bg_video_channel_default_small,
                ImageLoader.ImageSize.MEDIA_THUMBNAIL, holder.ivThumbnail);
        holder.tvDuration.setText(Util.formatDuration(video.getDuration()));
        holder.tvVideoTitle.setText(video.getTitle());
        holder.tvChannelTitle.setText(video.getChannelTitle());
        // Visibility is set in both cases because a recycled holder may still show the badge of an
        // earlier HD video.
        holder.ivHD.setVisibility(video.isHD() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return videos != null ? videos.size() : 0;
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
            // The row and the button share one listener. The view id picks the callback, and any
            // other id is ignored.
            switch (v.getId()){
                case R.id.video_item_rootView:{
                    int position = rvList.getChildAdapterPosition(v);
                    if(position >= 0){
                        listener.onVideoClicked(videos.get(position));
                    }
                    break;
                }

                case R.id.video_item_btnMore:{
                    // getChildAdapterPosition accepts only direct children of the RecyclerView, so
                    // the lookup uses the button's row root, found by id.
                    View rootView = Util.getRootView(v, R.id.video_item_rootView);
                    int position = rvList.getChildAdapterPosition(rootView);
                    if(position >= 0){
                        listener.onBtnMoreClicked(videos.get(position));
                    }
                    break;
                }

                default:
                    break;
            }
        }
    }
}

/*
 * Lists watched videos in RecyclerView rows and offers an edit mode in which rows can be checked
 * for bulk removal. The selection lives in a map from video id to video. Checkbox changes or
 * selectAllVideos fill it, and clearSelectedVideos applies it by deleting the selected entries
 * from the shown list. Row taps and checkbox changes both arrive here. In edit mode a row tap is
 * turned into a checkbox click, so every selection change passes through onCheckedChanged, which
 * updates the map and tells the listener.
 */
package vn.syvira.tevi.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.viewholder.VideoListItemViewHolder;
import vn.syvira.tevi.model.HistoryVideo;
import vn.syvira.tevi.util.ImageLoader;
import vn.syvira.tevi.util.Util;

public class ListHistoryVideosAdapter extends RecyclerView.Adapter<VideoListItemViewHolder>
        implements
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    public interface ListHistoryVideosListener{
        void onVideoClicked(HistoryVideo video, boolean editModeEnabled);
    }

    private RecyclerView rvList;
    private List<HistoryVideo> videos;
    private ListHistoryVideosListener listener;
    private boolean editModeEnabled = false;
    /**
     * Keyed by video id, so videos sharing an id count as one selection. The map outlives binding,
     * and rebinding reads it to restore each checkbox.
     */
    private Map<String,HistoryVideo> selectedVideos = new HashMap<>();

    public void setListVideosListener(ListHistoryVideosListener listVideosListener){
        listener = listVideosListener;
    }

    public List<HistoryVideo> getVideos() {
        return videos;
    }

    public void setVideos(List<HistoryVideo> videos) {
        this.videos = videos;
    }

    public boolean isEditModeEnabled() {
        return editModeEnabled;
    }

    public void setEditModeEnabled(boolean editModeEnabled) {
        this.editModeEnabled = editModeEnabled;
    }

    /**
     * The video list must be set before this is called. Checkboxes of rows already on screen show
     * the new selection only after they are rebound.
     */
    public void selectAllVideos(){
        for (HistoryVideo video : videos){
            selectedVideos.put(video.getVideoId(),video);
        }
    }

    public void deselectAllVideos(){
        selectedVideos.clear();
    }

    public void clearSelectedVideos(){
        // Removes from the caller's own list every element equal to a selected video, then empties
        // the selection. The adapter is not notified, so the caller must refresh it.
        videos.removeAll(selectedVideos.values());
        selectedVideos.clear();
    }

    /**
     * Returns the live map, not a copy, so changes the caller makes alter the adapter's selection.
     */
    public Map<String,HistoryVideo> getSelectedVideos(){
        return selectedVideos;
    }

    @Override
    public VideoListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_list_item,parent,false);
        view.setOnClickListener(this);
        VideoListItemViewHolder holder = new VideoListItemViewHolder(view);
        holder.ckbCheck.setOnCheckedChangeListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(VideoListItemViewHolder holder, int position) {
        HistoryVideo video = videos.get(position);
        ImageLoader.loadImage(video.getThumbnailUrl(),R.drawable.bg_video_channel_default_small,
                ImageLoader.ImageSize.MEDIA_THUMBNAIL, holder.ivThumbnail);
        holder.tvDuration.setText(Util.formatDuration(video.getDuration()));
        holder.tvVideoTitle.setText(video.getTitle());
        holder.tvChannelTitle.setText(video.getChannelTitle());
        holder.ivHD.setVisibility(video.isHD() ? View.VISIBLE : View.GONE);
        if(editModeEnabled){
            // In edit mode the foreground group is pushed right by the button_height dimension in
            // pixels. The else branch resets it because a recycled holder may still carry the
            // edit-mode padding.
            holder.groupForeground.setPadding((int)holder.itemView.getContext().getResources().getDimension(R.dimen.button_height),0,0,0);
            internalCheck(holder.ckbCheck,selectedVideos.containsKey(video.getVideoId()));
        }
        else{
            holder.groupForeground.setPadding(0,0,0,0);
        }
    }

    /**
     * Sets the box without firing onCheckedChanged. Otherwise restoring a bound row's state would
     * look like a user toggle that edits the selection and calls the listener.
     */
    private void internalCheck(CompoundButton compoundButton, boolean isChecked){
        compoundButton.setOnCheckedChangeListener(null);
        compoundButton.setChecked(isChecked);
        compoundButton.setOnCheckedChangeListener(this);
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
        int position = rvList.getChildAdapterPosition(v);
        if(position >= 0){
            if(editModeEnabled){
                VideoListItemViewHolder vh = (VideoListItemViewHolder) rvList.getChildViewHolder(v);
                // Routing the tap through the checkbox makes a row tap and a checkbox tap follow
                // the same path in onCheckedChanged.
                vh.ckbCheck.performClick();
            }
            else{
                if(listener != null){
                    listener.onVideoClicked(videos.get(position),false);
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The checkbox is nested inside the row, so its position is looked up from the row root
        // found by id.
        View rootView = Util.getRootView(buttonView, R.id.video_item_rootView);
        int position = rvList.getChildAdapterPosition(rootView);
        if(position >= 0){
            HistoryVideo video = videos.get(position);

            if(isChecked){
                selectedVideos.put(video.getVideoId(),video);
            }
            else {
                selectedVideos.remove(video.getVideoId());
            }

            if(listener != null){
                // The listener receives the current editModeEnabled, which is true for taps that
                // onClick converted into checkbox clicks.
                listener.onVideoClicked(videos.get(position), editModeEnabled);
            }
        }
    }
}

/*
 * Lists downloaded videos with a checkbox each, keeping the selection in a map keyed by video id
 * so it survives view recycling. Binding restores each checkbox from the map. Tapping a row clicks
 * its checkbox, and the checkbox change finds the row's adapter position through the attached
 * RecyclerView, updates the map and reports the position to the listener. clearSelectedVideos then
 * removes the selected videos from the list itself.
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
import vn.syvira.tevi.adapter.viewholder.DeletableDownloadedVideoViewHolder;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.util.ImageLoader;
import vn.syvira.tevi.util.Util;

public class DeletableDownloadedVideosAdapter extends RecyclerView.Adapter<DeletableDownloadedVideoViewHolder>
        implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private List<Video> downloadedVideos;
    /**
     * Keyed by video id, so two entries with the same id count as one selection.
     */
    private Map<String, Video> selectedVideosMap = new HashMap<>();
    private DeletableDownloadedVideosListener listener;
    private RecyclerView rvList;

    public List<Video> getDownloadedVideos() {
        return downloadedVideos;
    }

    /**
     * Returns the live map, so changes made through it change the selection.
     */
    public Map<String, Video> getSelectedVideos() {
        return selectedVideosMap;
    }

    public int getSelectedVideosQuantity() {
        return selectedVideosMap.size();
    }

    public void setDownloadedVideos(List<Video> downloadedVideos) {
        this.downloadedVideos = downloadedVideos;
    }

    public void setDeletableDownloadedVideosListener(DeletableDownloadedVideosListener listener) {
        this.listener = listener;
    }

    public void selectAllVideos() {
        // Assumes a list has been set. Checkboxes are only updated on the next bind, so callers
        // must notify the adapter to redraw them.
        for (Video video : downloadedVideos) {
            selectedVideosMap.put(video.getVideoId(), video);
        }
    }

    public void deselectAllVideos() {
        selectedVideosMap.clear();
    }

    public void clearSelectedVideos() {
        // Mutates the list passed to setDownloadedVideos; matching uses Video.equals against the
        // selected values.
        downloadedVideos.removeAll(selectedVideosMap.values());
        selectedVideosMap.clear();
    }

    @Override
    public DeletableDownloadedVideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_deletable_downloaded_video_list_item, parent, false);
        final DeletableDownloadedVideoViewHolder holder = new DeletableDownloadedVideoViewHolder(view);
        // Row click and checkbox change are both handled by this adapter; onClick routes the first
        // into the second.
        holder.ckbCheck.setOnCheckedChangeListener(this);
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(DeletableDownloadedVideoViewHolder holder, int position) {
        final Video video = downloadedVideos.get(position);
        ImageLoader.loadImage(video.getThumbnailUrl(), R.drawable.bg_video_channel_default_small, ImageLoader.ImageSize.MEDIA_THUMBNAIL, holder.ivThumbnail);
        holder.tvDuration.setText(Util.formatDuration(video.getDuration()));
        holder.tvVideoTitle.setText(video.getTitle());
        holder.tvChannelTitle.setText(video.getChannelTitle());
        holder.tvVideoSize.setText(Util.formatFileSize(video.getVideoSize(), 0));
        // internalCheck restores the state without firing onCheckedChanged, so a bind does not
        // report a selection change.
        internalCheck(holder.ckbCheck, selectedVideosMap.containsKey(video.getVideoId()));
    }

    @Override
    public int getItemCount() {
        return downloadedVideos != null ? downloadedVideos.size() : 0;
    }

    private void internalCheck(CompoundButton ckbCheck, boolean checked) {
        // The listener is detached around setChecked and then reattached for later user taps.
        ckbCheck.setOnCheckedChangeListener(null);
        ckbCheck.setChecked(checked);
        ckbCheck.setOnCheckedChangeListener(this);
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
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The checkbox is nested in the row, so the code walks up to the row root, which is the
        // view RecyclerView can map to a position. A negative result (NO_POSITION) means the row
        // has no current position, and the change is ignored.
        View rootView = Util.getRootView(buttonView, R.id.deletable_downloaded_video_rootView);
        int position = rvList.getChildAdapterPosition(rootView);
        if (position >= 0) {
            final Video video = downloadedVideos.get(position);
            if (isChecked) {
                selectedVideosMap.put(video.getVideoId(), video);
            } else {
                selectedVideosMap.remove(video.getVideoId());
            }
            if (listener != null) {
                listener.onVideoSelected(position);
            }
        }
    }

    @Override
    public void onClick(View v) {
        DeletableDownloadedVideoViewHolder holder = (DeletableDownloadedVideoViewHolder) rvList.getChildViewHolder(v);
        // performClick toggles the checkbox, which fires onCheckedChanged, so tapping the row and
        // tapping the checkbox follow the same path.
        holder.ckbCheck.performClick();
    }

    public interface DeletableDownloadedVideosListener {
        void onVideoSelected(int position);
    }
}

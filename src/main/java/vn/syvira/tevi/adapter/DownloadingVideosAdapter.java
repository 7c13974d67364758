/*
 * Lists videos that are being downloaded, with thumbnail, progress and status text, plus an edit
 * mode for multi-selection. Selected videos are kept in selectedVideos, keyed by video id. In edit
 * mode a row tap clicks the row's checkbox, whose change handler updates the map and reports the
 * position to the listener. Outside edit mode a tap goes straight to the listener. internalCheck
 * sets checkbox state during binding without firing that handler, and clearSelectedVideos changes
 * the list itself, so the caller must notify the adapter afterwards.
 */
package vn.syvira.tevi.adapter;

import android.app.DownloadManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.viewholder.DownloadingVideoListItemViewHolder;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.util.ImageLoader;
import vn.syvira.tevi.util.Util;

public class DownloadingVideosAdapter
        extends RecyclerView.Adapter<DownloadingVideoListItemViewHolder>
        implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Set on attach and cleared on detach; both tap handlers use it to find adapter positions.
     */
    private RecyclerView rvList;
    private DownloadingVideosListener listener;

    private List<Video> downloadingVideos;
    private boolean editModeEnabled = false;
    /**
     * Keyed by video id, so selecting the same video twice keeps a single entry.
     */
    private Map<String, Video> selectedVideos = new HashMap<>();

    public List<Video> getDownloadingVideos() {
        return downloadingVideos;
    }

    public void setDownloadingVideos(List<Video> downloadingVideos) {
        this.downloadingVideos = downloadingVideos;
    }

    public Map<String, Video> getSelectedVideos() {
        return selectedVideos;
    }

    public boolean isEditModeEnabled() {
        return editModeEnabled;
    }

    public void setEditModeEnabled(boolean editModeEnabled) {
        this.editModeEnabled = editModeEnabled;
    }

    public void setDownloadingVideosListener(DownloadingVideosListener listener) {
        this.listener = listener;
    }

    /**
     * Needs a non-null downloadingVideos; the checkboxes show the new state only after the rows
     * are rebound.
     */
    public void selectAllVideos() {
        for (Video downloadingVideo : downloadingVideos)
            selectedVideos.put(downloadingVideo.getVideoId(), downloadingVideo);
    }

    public void deselectAllVideos() {
        selectedVideos.clear();
    }

    /**
     * removeAll matches list entries by Video equality against the map's values, and then the
     * selection is emptied.
     */
    public void clearSelectedVideos() {
        downloadingVideos.removeAll(selectedVideos.values());
        selectedVideos.clear();
    }

    @Override
    public DownloadingVideoListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_downloading_video_list_item, parent, false);
        // Row taps go to onClick; the checkbox listener is installed later, by internalCheck
        // during an edit-mode bind.
        view.setOnClickListener(this);
        return new DownloadingVideoListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DownloadingVideoListItemViewHolder holder, int position) {
        Video video = downloadingVideos.get(position);

        ImageLoader.loadImage(video.getThumbnailUrl(), R.drawable.bg_video_channel_default_small,
                ImageLoader.ImageSize.MEDIA_THUMBNAIL, holder.ivThumbnail);

        holder.tvDuration.setText(Util.formatDuration(video.getDuration()));
        holder.tvVideoTitle.setText(video.getTitle());
        holder.tvChannelTitle.setText(video.getChannelTitle());
        // Progress is counted in units of 1024 bytes, keeping the same ratio as the byte counts.
        holder.downloadProgressBar.setMax(video.getVideoSize() / 1024);
        holder.downloadProgressBar.setProgress(video.getDownloadedSize() / 1024);

        holder.tvDownloadProgressSize.setText(
                holder.itemView.getResources().getString(R.string.downloaded_video_size_pattern,
                        Util.formatFileSize(video.getDownloadedSize(), 0),
                        Util.formatFileSize(video.getVideoSize(), 0)));

        // Besides the DownloadManager statuses, codes 64 and 32 select the pausing and deleting
        // labels; any other value leaves the text from the previous bind.
        switch (video.getDownloadStatus()) {
            case DownloadManager.STATUS_PENDING:
                holder.tvDownloadStatus.setText(R.string.download_waiting);
                break;
            case DownloadManager.STATUS_RUNNING:
                holder.tvDownloadStatus.setText(R.string.download_downloading);
                break;
            case DownloadManager.STATUS_PAUSED:
                holder.tvDownloadStatus.setText(R.string.download_paused);
                break;
            case DownloadManager.STATUS_FAILED:
                // The failed message is parsed as HTML, so its string resource may carry markup.
                holder.tvDownloadStatus.setText(Html.fromHtml(holder.itemView.getContext().getString(R.string.download_failed)));
                break;
            case 64:
                holder.tvDownloadStatus.setText(R.string.download_pausing);
                break;
            case 32:
                holder.tvDownloadStatus.setText(R.string.download_deleting);
                break;
        }

        if (editModeEnabled) {
            // In edit mode the foreground group is shifted right by one button height; zero
            // padding restores it otherwise.
            holder.groupForeGround.setPadding((int) holder.itemView.getContext().getResources().getDimension(R.dimen.button_height), 0, 0, 0);
            // Restores the checkbox from selectedVideos, because recycled rows keep their last
            // state.
            internalCheck(holder.ckbCheck, selectedVideos.containsKey(video.getVideoId()));
        } else {
            holder.groupForeGround.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Removing the listener first keeps setChecked from reaching onCheckedChanged, which would
     * change the selection and call the listener during binding.
     */
    private void internalCheck(CompoundButton compoundButton, boolean checked) {
        compoundButton.setOnCheckedChangeListener(null);
        compoundButton.setChecked(checked);
        compoundButton.setOnCheckedChangeListener(this);
    }

    @Override
    public int getItemCount() {
        return (downloadingVideos != null ? downloadingVideos.size() : 0);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The checkbox sits inside the row, so the row root is found by id before the RecyclerView
        // is asked for its position.
        View rootView = Util.getRootView(buttonView, R.id.video_item_rootView);
        int viewPosition = rvList.getChildAdapterPosition(rootView);
        // A negative position, meaning the row is not bound to the adapter, is ignored.
        if (viewPosition >= 0) {
            Video video = downloadingVideos.get(viewPosition);
            if (isChecked) {
                selectedVideos.put(video.getVideoId(), video);
            } else {
                selectedVideos.remove(video.getVideoId());
            }
            // Reports the current edit flag, so edit-mode selections arrive with true.
            if (listener != null)
                listener.onVideoClicked(viewPosition, editModeEnabled);
        }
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
        if (position >= 0) {
            if (editModeEnabled) {
                DownloadingVideoListItemViewHolder holder
                        = (DownloadingVideoListItemViewHolder) rvList.getChildViewHolder(v);
                // performClick toggles the checkbox, which runs onCheckedChanged to update the
                // selection and notify the listener.
                holder.ckbCheck.performClick();
            } else {
                if (listener != null)
                    listener.onVideoClicked(position, false);
            }
        }
    }

    public interface DownloadingVideosListener {
        /**
         * Called when a Downloading Video is tapped
         *
         * @param downloadingVideoIndex
         * @param editModeEnabled
         */
        void onVideoClicked(int downloadingVideoIndex, boolean editModeEnabled);
    }
}

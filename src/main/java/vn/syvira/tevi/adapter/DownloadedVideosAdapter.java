/*
 * Drives a sectioned RecyclerView of offline videos. The sections are an optional downloading bar,
 * a header with the downloaded count, one row per downloaded video and an optional storage bar at
 * the end. getItemCount and getItemViewType work out that layout from downloadVideosQuantity,
 * downloadedVideos, showStorageCounterBar and statFs. onBindViewHolder and onClick both subtract
 * the same leading offset (2 with the bar, 1 without) to map rows back to list indexes. View types
 * are enum ordinals that onCreateViewHolder turns back into constants. The setters only store
 * values, so callers must notify the adapter themselves.
 */
package vn.syvira.tevi.adapter;

import android.os.StatFs;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.viewholder.DownloadedVideoViewHolder;
import vn.syvira.tevi.adapter.viewholder.DownloadingVideoBarViewHolder;
import vn.syvira.tevi.adapter.viewholder.StorageCounterBarViewHolder;
import vn.syvira.tevi.adapter.viewholder.TextWithIconLeftRightViewHolder;
import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.model.eventbus.StoragePermissionPromptEvent;
import vn.syvira.tevi.util.DownloadUtil;
import vn.syvira.tevi.util.ImageLoader;
import vn.syvira.tevi.util.Util;

public class DownloadedVideosAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {
    /**
     * Set on attach and cleared on detach; onClick needs it to turn a tapped view into an adapter
     * position.
     */
    private RecyclerView rvList;
    private DownloadedVideosListener listener;

    private List<Video> downloadedVideos;
    /**
     * The download shown in the bar; it may be null while downloadVideosQuantity is positive, and
     * then the bar shows only the count.
     */
    private Video downloadingVideo;
    /**
     * Any value above zero adds the downloading bar at position 0 and shifts every later row down
     * by one.
     */
    private int downloadVideosQuantity;
    private boolean showStorageCounterBar = true;

    /**
     * Null until the adapter is attached with storage permission; both the storage bar's presence
     * and its figures depend on it.
     */
    private StatFs statFs;

    /**
     * Compared with each video's id to pick the highlighted row; the empty default matches only a
     * video whose id is empty.
     */
    private String currentPlayingVideoId = "";

    public List<Video> getDownloadedVideos() {
        return downloadedVideos;
    }

    public void setDownloadedVideos(List<Video> downloadedVideos) {
        this.downloadedVideos = downloadedVideos;
    }

    /**
     * The quantity, not downloadingVideo, decides whether the bar row exists at all.
     */
    public void setDownloadingVideo(Video downloadingVideo, int downloadVideosQuantity) {
        this.downloadingVideo = downloadingVideo;
        this.downloadVideosQuantity = downloadVideosQuantity;
    }

    public Video getDownloadingVideo() {
        return downloadingVideo;
    }

    public void setDownloadedVideosListener(DownloadedVideosListener listener) {
        this.listener = listener;
    }

    public void setShowStorageCounterBar(boolean showStorageCounterBar) {
        this.showStorageCounterBar = showStorageCounterBar;
    }

    public void setCurrentPlayingVideoId(String currentPlayingVideoId) {
        this.currentPlayingVideoId = currentPlayingVideoId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder viewHolder = null;
        // viewType is an ordinal produced by getItemViewType, so values()[viewType] recovers the
        // constant.
        DownloadedVideosItemType itemType = DownloadedVideosItemType.values()[viewType];
        switch (itemType) {
            case DOWNLOADING_BAR:
                View downloadingVideoBarView = inflater.inflate(R.layout.layout_downloading_videos_bar, parent, false);
                // The adapter itself handles taps; onClick tells the bar from video rows by the
                // root view id.
                downloadingVideoBarView.setOnClickListener(this);
                viewHolder = new DownloadingVideoBarViewHolder(downloadingVideoBarView);
                break;
            case DOWNLOADED_HEADER:
                View downloadedHeaderView = inflater.inflate(R.layout.layout_text_with_icon_left_right, parent, false);
                TextWithIconLeftRightViewHolder holder = new TextWithIconLeftRightViewHolder(downloadedHeaderView);
                // Clears all four compound drawables of the shared icon-and-text layout, so the
                // header shows text only.
                holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                viewHolder = holder;
                break;
            case DOWNLOADED_VIDEO:
                View videoView = inflater.inflate(R.layout.layout_downloaded_video_list_item, parent, false);
                DownloadedVideoViewHolder videoViewHolder = new DownloadedVideoViewHolder(videoView);
                videoViewHolder.itemView.setOnClickListener(this);
                viewHolder = videoViewHolder;
                break;
            case STORAGE_COUNTER_BAR:
                View storageCounterBarView = inflater.inflate(R.layout.layout_storage_counter_bar, parent, false);
                viewHolder = new StorageCounterBarViewHolder(storageCounterBarView);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        DownloadedVideosItemType itemType = DownloadedVideosItemType.values()[viewType];
        switch (itemType) {
            case DOWNLOADING_BAR:
                DownloadingVideoBarViewHolder downloadingVideoBarViewHolder = (DownloadingVideoBarViewHolder) holder;

                // The count line is set on every bind, even when downloadingVideo is null and the
                // detail views are hidden.
                downloadingVideoBarViewHolder.tvDownloadingQuantity.setText(
                        holder.itemView.getContext().getString(R.string.downloading_video_pattern, downloadVideosQuantity));

                // Visibility is set in both branches because a recycled holder keeps whatever the
                // previous bind left.
                if (downloadingVideo == null) {
                    downloadingVideoBarViewHolder.tvVideoTitle.setVisibility(View.GONE);
                    downloadingVideoBarViewHolder.tvDownloadProgressSize.setVisibility(View.GONE);
                    downloadingVideoBarViewHolder.downloadProgressBar.setVisibility(View.GONE);
                } else {
                    downloadingVideoBarViewHolder.tvVideoTitle.setVisibility(View.VISIBLE);
                    downloadingVideoBarViewHolder.tvDownloadProgressSize.setVisibility(View.VISIBLE);
                    downloadingVideoBarViewHolder.downloadProgressBar.setVisibility(View.VISIBLE);

                    downloadingVideoBarViewHolder.tvVideoTitle.setText(downloadingVideo.getTitle());
                    downloadingVideoBarViewHolder.tvDownloadProgressSize.setText(
                            holder.itemView.getContext().getString(R.string.downloaded_video_size_pattern,
                                    Util.formatFileSize(downloadingVideo.getDownloadedSize(), 0),
                                    Util.formatFileSize(downloadingVideo.getVideoSize(), 0)));
                    // Sizes are divided by 1024 for the progress bar, keeping the ratio; e.g.
                    // 5,242,880 of 10,485,760 bytes becomes progress 5120 of max 10240.
                    downloadingVideoBarViewHolder.downloadProgressBar.setMax(downloadingVideo.getVideoSize() / 1024);
                    downloadingVideoBarViewHolder.downloadProgressBar.setProgress(downloadingVideo.getDownloadedSize() / 1024);
                }

                break;
            case DOWNLOADED_HEADER:
                TextWithIconLeftRightViewHolder textViewHolder = (TextWithIconLeftRightViewHolder) holder;

                // A null list is shown as a count of 0.
                textViewHolder.tvTitle.setText(
                        holder.itemView.getContext().getString(R.string.downloaded_video_pattern, (downloadedVideos != null ? downloadedVideos.size() : 0)));

                break;
            case DOWNLOADED_VIDEO:
                // Skips the leading rows; with downloads in progress, position 4 maps to
                // downloadedVideos index 2, and with none it maps to index 3.
                int downloadedVideoPosition = position - ((downloadVideosQuantity > 0) ? 2 : 1);

                DownloadedVideoViewHolder downloadedVideoViewHolder = (DownloadedVideoViewHolder) holder;

                Video video = downloadedVideos.get(downloadedVideoPosition);

                ImageLoader.loadImage(video.getThumbnailUrl(), R.drawable.bg_video_channel_default_small,
                        ImageLoader.ImageSize.MEDIA_THUMBNAIL, downloadedVideoViewHolder.ivThumbnail);

                downloadedVideoViewHolder.tvDuration.setText(Util.formatDuration(video.getDuration()));
                downloadedVideoViewHolder.tvVideoTitle.setText(video.getTitle());
                downloadedVideoViewHolder.tvChannelTitle.setText(video.getChannelTitle());

                // A positive last viewed position marks the video as started; zero or less shows
                // the not-viewed label in blue.
                if (video.getLastViewedPosition() > 0) {
                    downloadedVideoViewHolder.tvVideoViewedStatus.setTextColor(
                            downloadedVideoViewHolder.itemView.getResources().getColor(R.color.red));

                    // Integer division runs left to right, e.g. 30000 / 10 / 600 = 5, which is
                    // shown as "5%".
                    int percentViewed = video.getLastViewedPosition() / 10 / video.getDuration();

                    // The video has been viewed but the % = 0, so we set the value to 1% to make the user
                    // know the video has been viewed
                    if (percentViewed == 0) {
                        percentViewed = 1;
                    }

                    // At 100 or more the percentage becomes an empty string, leaving only the
                    // pattern's own text.
                    downloadedVideoViewHolder.tvVideoViewedStatus.setText(
                            downloadedVideoViewHolder.itemView.getResources().getString(
                                    R.string.video_viewed_status_pattern,
                                    (percentViewed < 100 ? (percentViewed + "%") : ""))
                    );
                } else {
                    downloadedVideoViewHolder.tvVideoViewedStatus.setTextColor(
                            downloadedVideoViewHolder.itemView.getResources().getColor(R.color.blue));

                    downloadedVideoViewHolder.tvVideoViewedStatus
                            .setText(R.string.video_viewed_status_not_viewed);
                }

                downloadedVideoViewHolder.tvVideoSize.setText(
                        String.format("  |  %s", Util.formatFileSize(video.getVideoSize(), 0)));

                // Highlight the cell if it is playing
                int videoCellBackground;
                int videoTitleColor;
                // Both branches set colours because a recycled holder may still carry another
                // video's highlight.
                if (currentPlayingVideoId.equals(video.getVideoId())) {
                    videoCellBackground = R.color.background;
                    videoTitleColor = R.color.blue;
                } else {
                    videoCellBackground = R.color.colorPrimary;
                    videoTitleColor = R.color.text_black;
                }
                downloadedVideoViewHolder.itemView.setBackgroundColor(holder.itemView.getResources().getColor(videoCellBackground));
                downloadedVideoViewHolder.tvVideoTitle.setTextColor(holder.itemView.getContext().getResources().getColor(videoTitleColor));

                break;
            case STORAGE_COUNTER_BAR:
                // Without statFs the row keeps its inflated text; getItemViewType never yields
                // this type in that case anyway.
                if (statFs != null) {
                    StorageCounterBarViewHolder storageViewHolder = (StorageCounterBarViewHolder) holder;

                    // restat refreshes the figures for the path, so each bind shows the current
                    // free space.
                    statFs.restat(Constants.EXTERNAL_STORAGE_PATH);
                    long blockSize = statFs.getBlockSize();
                    long totalBlocks = statFs.getBlockCount();
                    long availableBlocks = statFs.getAvailableBlocks();

                    // The products are taken in long; e.g. 4096-byte blocks times 7,812,500 blocks
                    // gives 32,000,000,000 bytes without wrapping.
                    long totalSpace = totalBlocks * blockSize;
                    long availableSpace = availableBlocks * blockSize;

                    storageViewHolder.tvCounter.setText(
                            holder.itemView.getContext().getString(R.string.storage_pattern,
                                    Util.formatFileSize(totalSpace, 0),
                                    Util.formatFileSize(availableSpace, 0)));
                }

                break;
        }
    }

    @Override
    public int getItemCount() {
        // Example: 2 downloading, 3 downloaded and the storage bar shown gives 1 + 1 + 3 + 1 = 6
        // rows.
        int itemCount = 0;
        if (downloadVideosQuantity > 0) // The Downloading Bar is showing
            itemCount++;    // Add 1 for The Downloading Bar

        itemCount++;    // Add 1 for The Downloaded Header

        if (downloadedVideos != null && downloadedVideos.size() > 0) // The Downloaded Videos are Showing
            itemCount += downloadedVideos.size();

        if (showStorageCounterBar && statFs != null)    // The Storage Counter bar is Showing
            itemCount++;

        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The leading rows are checked first; any other position is either the storage bar at the
        // last index or a video row.
        if (downloadVideosQuantity > 0) {
            if (position == 0) { // The Downloading Bar is preparing to show
                return DownloadedVideosItemType.DOWNLOADING_BAR.ordinal();
            } else if (position == 1) { // The Downloaded Header is showing
                return DownloadedVideosItemType.DOWNLOADED_HEADER.ordinal();
            }
        } else if (position == 0) {
            return DownloadedVideosItemType.DOWNLOADED_HEADER.ordinal();
        }

        // This test must match the one in getItemCount; e.g. with nothing downloading, 3 videos
        // and the bar, position 4 is the bar and positions 1 to 3 are videos.
        if (showStorageCounterBar && statFs != null && position == getItemCount() - 1) {    // The Storage Counter bar is preparing to show
            return DownloadedVideosItemType.STORAGE_COUNTER_BAR.ordinal();
        } else {// The Downloaded Videos are preparing to show
            return DownloadedVideosItemType.DOWNLOADED_VIDEO.ordinal();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        rvList = recyclerView;

        // statFs is only assigned here, so a permission granted later shows the storage bar only
        // after the adapter is attached again.
        if (DownloadUtil.isStoragePermissionGranted(recyclerView.getContext())) {
            statFs = new StatFs(Constants.EXTERNAL_STORAGE_PATH);
        } else {
            EventBus.getDefault().post(new StoragePermissionPromptEvent());
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        rvList = null;

        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while no listener is set.
        if (listener != null) {
            switch (v.getId()) {
                case R.id.video_item_rootView:
                    // Applies the same offset as onBindViewHolder; a negative result, such as from
                    // a row with no adapter position, is dropped.
                    int position = rvList.getChildAdapterPosition(v);
                    position -= ((downloadVideosQuantity > 0) ? 2 : 1);
                    if (position >= 0)
                        listener.onDownloadedVideoClicked(position);
                    break;
                case R.id.downloading_video_bar_rootView:
                    listener.onDownloadingVideoBarClicked();
                    break;
            }
        }
    }

    /**
     * The declaration order defines the ordinals used as view types, which getItemViewType and
     * onCreateViewHolder both rely on.
     */
    public enum DownloadedVideosItemType {
        DOWNLOADING_BAR,
        DOWNLOADED_HEADER,
        DOWNLOADED_VIDEO,
        STORAGE_COUNTER_BAR
    }

    /**
     * Receives the taps routed by onClick; the video index has already been offset into
     * downloadedVideos.
     */
    public interface DownloadedVideosListener {
        /**
         * Called when The Downloading Bar is tapped
         */
        void onDownloadingVideoBarClicked();

        /**
         * Called when a Downloaded Video is tapped
         *
         * @param downloadedVideoIndex
         */
        void onDownloadedVideoClicked(int downloadedVideoIndex);
    }
}

/*
 * Holds the views of one downloading-video list row: thumbnail, titles, status, progress size and
 * bar, a selection checkbox and a foreground group. The constructor resolves every view once, and
 * whoever binds the holder writes to these public fields. Holders are recycled, so any value a
 * bind changes must be set again on the next bind.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import vn.syvira.tevi.R;

public class DownloadingVideoListItemViewHolder extends RecyclerView.ViewHolder {

    public ImageView ivThumbnail;
    public ImageView ivHD;

    public TextView tvDuration;
    public TextView tvVideoTitle;
    public TextView tvChannelTitle;
    public TextView tvDownloadStatus;
    public TextView tvDownloadProgressSize;
    public ProgressBar downloadProgressBar;

    /**
     * Checkbox for selecting this row. Its checked state stays on the recycled view until a bind
     * resets it.
     */
    public CheckBox ckbCheck;

    public ViewGroup groupForeGround;

    public DownloadingVideoListItemViewHolder(View itemView) {
        super(itemView);

        ivThumbnail = (ImageView) itemView.findViewById(R.id.video_item_ivThumbnail);
        ivHD = (ImageView) itemView.findViewById(R.id.video_item_ivHD);

        tvDuration = (TextView) itemView.findViewById(R.id.video_item_tvDuration);
        tvVideoTitle = (TextView) itemView.findViewById(R.id.video_item_tvVideoTitle);
        tvChannelTitle = (TextView) itemView.findViewById(R.id.video_item_tvChannelTitle);
        tvDownloadStatus = (TextView) itemView.findViewById(R.id.video_item_tvDownloadStatus);
        tvDownloadProgressSize = (TextView) itemView.findViewById(R.id.video_item_tvDownloadProgressSize);
        downloadProgressBar = (ProgressBar) itemView.findViewById(R.id.video_item_downloadProgressBar);
        ckbCheck = (CheckBox) itemView.findViewById(R.id.video_item_ckbCheck);

        // This view is found by id and cast to ViewGroup, so the layout's view with this id must
        // be a ViewGroup or the constructor throws.
        groupForeGround = (ViewGroup) itemView.findViewById(R.id.video_item_foreGround);
    }
}

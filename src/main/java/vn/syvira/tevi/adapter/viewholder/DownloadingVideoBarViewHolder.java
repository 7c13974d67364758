/*
 * Holds the text views and the progress bar of a downloading-video bar row. They are looked up
 * once when the holder is created, so a bind only sets their values.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import vn.syvira.tevi.R;

public class DownloadingVideoBarViewHolder extends RecyclerView.ViewHolder {

    public TextView tvDownloadingQuantity;
    public TextView tvVideoTitle;
    public TextView tvDownloadProgressSize;
    public ProgressBar downloadProgressBar;

    public DownloadingVideoBarViewHolder(View itemView) {
        super(itemView);

        tvDownloadingQuantity = (TextView) itemView.findViewById(R.id.downloading_video_tvDownloadingQuality);
        tvVideoTitle = (TextView) itemView.findViewById(R.id.downloading_video_tvVideoTitle);
        tvDownloadProgressSize = (TextView) itemView.findViewById(R.id.downloading_video_tvDownloadProgressSize);
        // The progress bar is kept as a field, so a bind can update its progress in place without
        // searching the row for it.
        downloadProgressBar = (ProgressBar) itemView.findViewById(R.id.downloading_video_progressBar);
    }
}

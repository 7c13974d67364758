/*
 * Caches the views of one downloaded-video row so that a RecyclerView adapter can fill them on
 * each bind without looking them up again. Every lookup happens once, in the constructor, against
 * the row's inflated layout.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vn.syvira.tevi.R;

public class DownloadedVideoViewHolder extends RecyclerView.ViewHolder {

    public ImageView ivThumbnail;
    public ImageView ivHD;

    public TextView tvDuration;
    public TextView tvVideoTitle;
    public TextView tvChannelTitle;
    public TextView tvVideoViewedStatus;
    public TextView tvVideoSize;

    public DownloadedVideoViewHolder(View itemView) {
        super(itemView);

        // findViewById returns null when the layout has no view with that id. Each cast throws
        // ClassCastException if the view found has another type, so the layout must match these
        // ids and types.
        ivThumbnail = (ImageView) itemView.findViewById(R.id.video_item_ivThumbnail);
        ivHD = (ImageView) itemView.findViewById(R.id.video_item_ivHD);

        tvDuration = (TextView) itemView.findViewById(R.id.video_item_tvDuration);
        tvVideoTitle = (TextView) itemView.findViewById(R.id.video_item_tvVideoTitle);
        tvChannelTitle = (TextView) itemView.findViewById(R.id.video_item_tvChannelTitle);
        tvVideoViewedStatus = (TextView) itemView.findViewById(R.id.video_item_tvVideoViewedStatus);
        tvVideoSize = (TextView) itemView.findViewById(R.id.video_item_tvVideoSize);
    }
}

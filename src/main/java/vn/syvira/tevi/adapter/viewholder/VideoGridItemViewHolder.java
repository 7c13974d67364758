/*
 * Caches the thumbnail, HD image, duration, title and channel views of one grid video cell, all
 * found once in the constructor.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vn.syvira.tevi.R;

public class VideoGridItemViewHolder extends RecyclerView.ViewHolder {

    public ImageView ivThumbnail;
    public ImageView ivHD;

    public TextView tvDuration;
    public TextView tvVideoTitle;
    public TextView tvChannelTitle;

    public VideoGridItemViewHolder(View itemView) {
        super(itemView);

        // These ids match those used by the downloaded and downloading video holders. Each holder
        // still looks up only the views it exposes.
        ivThumbnail = (ImageView) itemView.findViewById(R.id.video_item_ivThumbnail);
        ivHD = (ImageView) itemView.findViewById(R.id.video_item_ivHD);

        tvDuration = (TextView) itemView.findViewById(R.id.video_item_tvDuration);
        tvVideoTitle = (TextView) itemView.findViewById(R.id.video_item_tvVideoTitle);
        tvChannelTitle = (TextView) itemView.findViewById(R.id.video_item_tvChannelTitle);
    }
}

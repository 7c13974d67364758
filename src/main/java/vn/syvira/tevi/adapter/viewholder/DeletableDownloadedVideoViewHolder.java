/*
 * Caches the views of a downloaded-video row that can be marked for deletion. A check box sits
 * beside the usual thumbnail, HD badge, duration, title, channel and file size views, and all of
 * them are found once by id when RecyclerView creates the holder.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import vn.syvira.tevi.R;

public class DeletableDownloadedVideoViewHolder extends RecyclerView.ViewHolder {
    public CheckBox ckbCheck;
    public ImageView ivThumbnail;
    public ImageView ivHD;
    public TextView tvDuration;
    public TextView tvVideoTitle;
    public TextView tvChannelTitle;
    public TextView tvVideoSize;

    public DeletableDownloadedVideoViewHolder(View itemView) {
        super(itemView);

        ckbCheck = (CheckBox) itemView.findViewById(R.id.deletable_downloaded_video_ckbCheck);
        // Apart from the check box, every view is found by a video_item id, so the row layout must
        // define those ids as well as its own check box id.
        ivThumbnail = (ImageView) itemView.findViewById(R.id.video_item_ivThumbnail);
        ivHD = (ImageView) itemView.findViewById(R.id.video_item_ivHD);
        tvDuration = (TextView) itemView.findViewById(R.id.video_item_tvDuration);
        tvVideoTitle = (TextView) itemView.findViewById(R.id.video_item_tvVideoTitle);
        tvChannelTitle = (TextView) itemView.findViewById(R.id.video_item_tvChannelTitle);
        tvVideoSize = (TextView) itemView.findViewById(R.id.video_item_tvVideoSize);
    }
}

/*
 * Holds the looked-up views of one video list row: thumbnail, HD badge, duration, titles, a more
 * button, a checkbox, and foreground and background layers. Lookups run once in the constructor
 * against itemView, and a missing id leaves its field null.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import vn.syvira.tevi.R;

public class VideoListItemViewHolder extends RecyclerView.ViewHolder {

    public View groupForeground;
    public ImageView ivThumbnail;
    public ImageView ivHD;
    public TextView tvDuration;
    public TextView tvVideoTitle;
    public TextView tvChannelTitle;
    public ImageButton btnMore;
    public View groupBackground;
    public CheckBox ckbCheck;

    public VideoListItemViewHolder(View itemView) {
        super(itemView);

        // The foreground and background layers are kept as plain Views, so any view type under
        // these ids is accepted.
        groupForeground = itemView.findViewById(R.id.video_groupForeground);
        ivThumbnail = (ImageView) itemView.findViewById(R.id.video_item_ivThumbnail);
        ivHD = (ImageView) itemView.findViewById(R.id.video_item_ivHD);
        tvDuration = (TextView) itemView.findViewById(R.id.video_item_tvDuration);
        tvVideoTitle = (TextView) itemView.findViewById(R.id.video_item_tvVideoTitle);
        tvChannelTitle = (TextView) itemView.findViewById(R.id.video_item_tvChannelTitle);
        btnMore = (ImageButton) itemView.findViewById(R.id.video_item_btnMore);
        groupBackground = itemView.findViewById(R.id.video_groupBackground);
        ckbCheck = (CheckBox) itemView.findViewById(R.id.video_ckbCheck);
    }
}

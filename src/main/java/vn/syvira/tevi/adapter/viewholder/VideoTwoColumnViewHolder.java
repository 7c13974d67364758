/*
 * Holds the views of a row showing two videos, a left and a right column, each with thumbnail, HD
 * badge, duration, video title and channel title. Fields with suffix 1 belong to the left group
 * and suffix 2 to the right.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import vn.syvira.tevi.R;

public class VideoTwoColumnViewHolder extends RecyclerView.ViewHolder {

    public ViewGroup groupLeft;
    public ImageView ivThumbnail1;
    public ImageView ivHD1;
    public TextView tvDuration1;
    public TextView tvVideoTitle1;
    public TextView tvChannelTitle1;

    public ViewGroup groupRight;
    public ImageView ivThumbnail2;
    public ImageView ivHD2;
    public TextView tvDuration2;
    public TextView tvVideoTitle2;
    public TextView tvChannelTitle2;

    public VideoTwoColumnViewHolder(View itemView) {
        super(itemView);

        groupLeft = (ViewGroup) itemView.findViewById(R.id.video_two_column_groupLeft);
        // Children share ids across both columns, so lookups are scoped to groupLeft; a layout
        // missing the groupLeft id makes this line throw NullPointerException.
        ivThumbnail1 = (ImageView) groupLeft.findViewById(R.id.video_item_ivThumbnail);
        ivHD1 = (ImageView) groupLeft.findViewById(R.id.video_item_ivHD);
        tvDuration1 = (TextView) groupLeft.findViewById(R.id.video_item_tvDuration);
        tvVideoTitle1 = (TextView) groupLeft.findViewById(R.id.video_item_tvVideoTitle);
        tvChannelTitle1 = (TextView) groupLeft.findViewById(R.id.video_item_tvChannelTitle);

        groupRight = (ViewGroup) itemView.findViewById(R.id.video_two_column_groupRight);
        // The same ids again, resolved inside groupRight only.
        ivThumbnail2 = (ImageView) groupRight.findViewById(R.id.video_item_ivThumbnail);
        ivHD2 = (ImageView) groupRight.findViewById(R.id.video_item_ivHD);
        tvDuration2 = (TextView) groupRight.findViewById(R.id.video_item_tvDuration);
        tvVideoTitle2 = (TextView) groupRight.findViewById(R.id.video_item_tvVideoTitle);
        tvChannelTitle2 = (TextView) groupRight.findViewById(R.id.video_item_tvChannelTitle);
    }
}

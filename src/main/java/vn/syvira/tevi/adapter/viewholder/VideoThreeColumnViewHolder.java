/*
 * Holds the views of a row showing three videos side by side, each column a group with thumbnail,
 * HD badge, duration and title. The three groups contain children with the same ids, so each group
 * is found in the row first and its children are then looked up inside that group; searching
 * itemView directly would return the same first match for every column.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import vn.syvira.tevi.R;

public class VideoThreeColumnViewHolder extends RecyclerView.ViewHolder {

    public ViewGroup group1;
    public ImageView ivThumbnail1;
    public ImageView ivHD1;
    public TextView tvDuration1;
    public TextView tvVideoTitle1;

    public ViewGroup group2;
    public ImageView ivThumbnail2;
    public ImageView ivHD2;
    public TextView tvDuration2;
    public TextView tvVideoTitle2;

    public ViewGroup group3;
    public ImageView ivThumbnail3;
    public ImageView ivHD3;
    public TextView tvDuration3;
    public TextView tvVideoTitle3;

    public VideoThreeColumnViewHolder(View itemView) {
        super(itemView);

        group1 = (ViewGroup) itemView.findViewById(R.id.video_three_column_group1);
        // If the layout lacks video_three_column_group1, group1 is null and this call throws
        // NullPointerException, so all three group ids must exist in the row layout.
        ivThumbnail1 = (ImageView) group1.findViewById(R.id.video_item_ivThumbnail);
        ivHD1 = (ImageView) group1.findViewById(R.id.video_item_ivHD);
        tvDuration1 = (TextView) group1.findViewById(R.id.video_item_tvDuration);
        tvVideoTitle1 = (TextView) group1.findViewById(R.id.video_item_tvVideoTitle);

        group2 = (ViewGroup) itemView.findViewById(R.id.video_three_column_group2);
        ivThumbnail2 = (ImageView) group2.findViewById(R.id.video_item_ivThumbnail);
        ivHD2 = (ImageView) group2.findViewById(R.id.video_item_ivHD);
        tvDuration2 = (TextView) group2.findViewById(R.id.video_item_tvDuration);
        tvVideoTitle2 = (TextView) group2.findViewById(R.id.video_item_tvVideoTitle);

        group3 = (ViewGroup) itemView.findViewById(R.id.video_three_column_group3);
        ivThumbnail3 = (ImageView) group3.findViewById(R.id.video_item_ivThumbnail);
        ivHD3 = (ImageView) group3.findViewById(R.id.video_item_ivHD);
        tvDuration3 = (TextView) group3.findViewById(R.id.video_item_tvDuration);
        tvVideoTitle3 = (TextView) group3.findViewById(R.id.video_item_tvVideoTitle);
    }
}

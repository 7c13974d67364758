/*
 * Holds the views of one news feed video row, found once in the constructor. It reuses the
 * video_item_ ids also used by the list row holder and adds a view-count text view; any id missing
 * from the layout leaves its field null.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vn.syvira.tevi.R;

public class VideoNewsFeedItemViewHolder extends RecyclerView.ViewHolder {

    public ImageView ivThumbnail;
    public ImageView ivHD;
    public TextView tvDuration;
    public TextView tvVideoTitle;
    public TextView tvChannelTitle;
    public TextView tvVideoViewed;

    public VideoNewsFeedItemViewHolder(View itemView) {
        super(itemView);

        ivThumbnail = (ImageView) itemView.findViewById(R.id.video_item_ivThumbnail);
        ivHD = (ImageView) itemView.findViewById(R.id.video_item_ivHD);
        tvDuration = (TextView) itemView.findViewById(R.id.video_item_tvDuration);
        tvVideoTitle = (TextView) itemView.findViewById(R.id.video_item_tvVideoTitle);
        tvChannelTitle = (TextView) itemView.findViewById(R.id.video_item_tvChannelTitle);
        tvVideoViewed = (TextView) itemView.findViewById(R.id.video_item_tvVideoViewed);
    }
}

/*
 * Caches the views of one video row inside a season list, including a viewed-status text and a
 * more button. Each is found once in the constructor, so a bind only sets values.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import vn.syvira.tevi.R;

public class VideoInSeasonListItemViewHolder extends RecyclerView.ViewHolder {

    public ImageView ivThumbnail;
    public ImageView ivHD;

    public TextView tvDuration;
    public TextView tvVideoTitle;
    public TextView tvVideoViewed;

    public ImageButton btnMore;

    public VideoInSeasonListItemViewHolder(View itemView) {
        super(itemView);

        ivThumbnail = (ImageView) itemView.findViewById(R.id.video_item_ivThumbnail);
        ivHD = (ImageView) itemView.findViewById(R.id.video_item_ivHD);

        tvDuration = (TextView) itemView.findViewById(R.id.video_item_tvDuration);
        tvVideoTitle = (TextView) itemView.findViewById(R.id.video_item_tvVideoTitle);
        tvVideoViewed = (TextView) itemView.findViewById(R.id.video_item_tvVideoViewed);

        // The more button is cast to ImageButton, so the view with this id must be an ImageButton.
        // The holder sets no click listener on it.
        btnMore = (ImageButton) itemView.findViewById(R.id.video_item_btnMore);
    }
}

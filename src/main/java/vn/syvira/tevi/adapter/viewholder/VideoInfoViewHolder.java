/*
 * Caches the child views of a video info row once, when the holder is built, so an adapter can
 * bind the title, view count, action buttons and loading indicator without repeated lookups. Any
 * id missing from the inflated layout leaves its field null rather than failing here.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import vn.syvira.tevi.R;

public class VideoInfoViewHolder extends RecyclerView.ViewHolder {

    public ViewGroup groupInfo;
    public TextView tvVideoTitle;
    public TextView tvVideoViewed;
    public ImageButton btnShare;
    public ImageButton btnDownload;
    public ImageButton btnViewLater;
    public ImageButton btnPIP;
    public View loadingView;

    public VideoInfoViewHolder(View itemView) {
        super(itemView);

        groupInfo = (ViewGroup) itemView.findViewById(R.id.video_info_groupInfo);
        tvVideoTitle = (TextView) itemView.findViewById(R.id.video_info_tvVideoTitle);
        tvVideoViewed = (TextView) itemView.findViewById(R.id.video_info_tvVideoViewed);
        btnShare = (ImageButton) itemView.findViewById(R.id.video_info_btnShare);
        btnDownload = (ImageButton) itemView.findViewById(R.id.video_info_btnDownload);
        btnViewLater = (ImageButton) itemView.findViewById(R.id.video_info_btnViewLater);
        btnPIP = (ImageButton) itemView.findViewById(R.id.video_info_btnPIP);
        // No cast is applied, so any view type under this id is accepted.
        loadingView = itemView.findViewById(R.id.video_info_loadingView);
    }
}

/*
 * Holds the single text view of the pause-all row, found once in the constructor so a bind can set
 * its text or click handler.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import vn.syvira.tevi.R;

public class DownloadingVideoPauseAllViewHolder extends RecyclerView.ViewHolder {

    public TextView tvPauseAll;

    public DownloadingVideoPauseAllViewHolder(View itemView) {
        super(itemView);

        tvPauseAll = (TextView) itemView.findViewById(R.id.downloading_videos_tvPauseAll);
    }
}

/*
 * Holds the date text view of a news feed header row, looked up once when the holder is created.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import vn.syvira.tevi.R;

public class VideoNewsFeedHeaderItemViewHolder extends RecyclerView.ViewHolder {

    public TextView tvDate;

    public VideoNewsFeedHeaderItemViewHolder(View itemView) {
        super(itemView);

        tvDate = (TextView) itemView.findViewById(R.id.video_news_feed_header_tvDate);
    }
}

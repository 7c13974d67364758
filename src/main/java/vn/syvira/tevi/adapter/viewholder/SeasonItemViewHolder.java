/*
 * Holds the title and video-count text views of one season row, looked up once in the constructor
 * so each bind only sets their text.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import vn.syvira.tevi.R;

public class SeasonItemViewHolder extends RecyclerView.ViewHolder {

    public TextView tvSeasonTitle;
    public TextView tvSeasonVideosQuantity;

    public SeasonItemViewHolder(View itemView) {
        super(itemView);

        tvSeasonTitle = (TextView) itemView.findViewById(R.id.season_item_tvSeasonTitle);
        tvSeasonVideosQuantity = (TextView) itemView.findViewById(R.id.season_item_tvSeasonVideosQuantity);
    }
}

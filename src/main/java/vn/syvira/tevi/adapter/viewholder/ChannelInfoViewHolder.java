/*
 * Caches the views of a channel info block: a title group with thumbnail, title, follower count
 * and follow button, then a divider, then a rating group with star rating, rated count,
 * description, rating bar and a progress bar. All of them are found once by id when RecyclerView
 * creates the holder, so binding code can fill, show or hide them without searching the tree
 * again. Keeping the two groups as ViewGroup fields lets binding code change a whole section
 * through a single view.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import vn.syvira.tevi.R;

public class ChannelInfoViewHolder extends RecyclerView.ViewHolder {
    public ViewGroup groupTitle;
    public ImageView ivThumbnail;
    public TextView tvChannelTitle;
    public TextView tvChannelFollowed;
    public Button btnFollow;
    public View dividerView;
    public ViewGroup groupRating;
    public TextView tvStarChannelRating;
    public TextView tvChannelRated;
    public TextView tvRatingDescription;
    public RatingBar ratingBar;
    public ProgressBar loadingView;

    public ChannelInfoViewHolder(View itemView) {
        super(itemView);

        groupTitle = (ViewGroup) itemView.findViewById(R.id.channel_info_groupTitle);
        ivThumbnail = (ImageView) itemView.findViewById(R.id.channel_info_ivChannelThumbnail);
        tvChannelTitle = (TextView) itemView.findViewById(R.id.channel_info_tvChannelTitle);
        tvChannelFollowed = (TextView) itemView.findViewById(R.id.channel_info_tvChannelFollowed);
        btnFollow = (Button) itemView.findViewById(R.id.channel_info_btnFollow);
        // No cast is applied here, so any view class can carry the divider id in the layout.
        dividerView = itemView.findViewById(R.id.channel_info_divider);
        groupRating = (ViewGroup) itemView.findViewById(R.id.channel_info_groupRating);
        tvStarChannelRating = (TextView) itemView.findViewById(R.id.channel_info_tvStarChannelRating);
        tvChannelRated = (TextView) itemView.findViewById(R.id.channel_info_tvChannelRated);
        tvRatingDescription = (TextView) itemView.findViewById(R.id.channel_info_tvChannelRatingDescription);
        ratingBar = (RatingBar) itemView.findViewById(R.id.channel_info_ratingBar);
        loadingView = (ProgressBar) itemView.findViewById(R.id.channel_info_loadingView);
    }
}

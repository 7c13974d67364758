/*
 * Caches the expandable layout, its top and bottom groups and the arrow of one expandable
 * video-list row. Each is found once in the constructor.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import vn.syvira.tevi.R;
import vn.syvira.tevi.ui.ExpandableLayout;

public class ExpandableListVideosViewHolder extends RecyclerView.ViewHolder {

    public ExpandableLayout expandableLayout;
    public ViewGroup groupTop;
    public ViewGroup groupBottom;
    public ImageView btnArrow;

    public ExpandableListVideosViewHolder(View itemView) {
        super(itemView);

        expandableLayout = (ExpandableLayout) itemView.findViewById(R.id.hot_videos_expandable_expandableLayout);
        groupTop = (ViewGroup) itemView.findViewById(R.id.hot_videos_expandable_groupTop);
        groupBottom = (ViewGroup) itemView.findViewById(R.id.hot_videos_expandable_groupBottom);
        // The arrow is cast to ImageButton and stored as ImageView, which ImageButton extends. The
        // view with this id must be an ImageButton or the cast throws.
        btnArrow = (ImageButton) itemView.findViewById(R.id.hot_videos_expandable_btnArrow);
    }
}

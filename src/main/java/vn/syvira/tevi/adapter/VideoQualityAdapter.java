/*
 * Lists the available video qualities in an AdapterView, one row per VideoQuality, and marks the
 * row that matches the currently playing quality. Callers set the list and the playing quality,
 * and the list view then pulls rows through getCount, getItem and getView. Rows are recycled
 * through a holder kept in each view's tag. The playing row is found by comparing type strings, so
 * every entry whose type equals the playing type shows as playing.
 */
package vn.syvira.tevi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.model.VideoQuality;

public class VideoQualityAdapter extends BaseAdapter {
    /**
     * Matched against items by type only; while null, no row is highlighted.
     */
    private VideoQuality currentPlayingQuality;
    private List<VideoQuality> items = new ArrayList<>();

    public VideoQualityAdapter() {

    }

    public List<VideoQuality> getItems() {
        return items;
    }

    public void setCurrentPlayingQuality(VideoQuality currentPlayingQuality) {
        this.currentPlayingQuality = currentPlayingQuality;
    }

    public VideoQuality getCurrentPlayingQuality() {
        return currentPlayingQuality;
    }

    /**
     * Stores the reference as given and notifies nothing, so a caller that swaps or edits the list
     * must refresh the list view itself.
     */
    public void setItems(List<VideoQuality> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing here.
        return items != null ? items.size() : 0;
    }

    @Override
    public VideoQuality getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoQuality item = getItem(position);
        VideoQualityItemViewHolder holder;

        if (convertView == null) {
            convertView =
                    LayoutInflater.
                            from(parent.getContext()).
                            inflate(R.layout.layout_quality_list_item, parent, false);

            holder = new VideoQualityItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder that was tagged onto it when it was first
            // inflated.
            holder = (VideoQualityItemViewHolder) convertView.getTag();
        }

        holder.tvQuality.setText(item.type);
        // Example: if the playing quality has type X, every row whose type equals X gets the blue
        // text and the check icon, and every other row gets the gray-blue selector.
        if (currentPlayingQuality != null && item.type.equals(currentPlayingQuality.type)) {
            holder.tvQuality.setTextColor(holder.tvQuality.getContext().getResources().getColor(R.color.blue));
            holder.tvQuality.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_quality, 0, 0, 0);
        } else {
            holder.tvQuality.setTextColor(holder.tvQuality.getContext().getResources().getColorStateList(R.color.selector_text_gray_blue));
            // Non-playing rows still set the left drawable slot so that a check icon left from the
            // row's earlier use is replaced.
            holder.tvQuality.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shape_transparent, 0, 0, 0);
        }
        // The HD badge depends only on VideoQuality.isHDQuality applied to the row's type string,
        // not on which quality is playing.
        holder.ivHD.setVisibility(VideoQuality.isHDQuality(item.type) ? View.VISIBLE : View.GONE);

        return convertView;
    }

    private class VideoQualityItemViewHolder {
        public TextView tvQuality;
        public ImageView ivHD;

        public VideoQualityItemViewHolder(View view) {
            tvQuality = (TextView) view.findViewById(R.id.quality_list_item_tvQuality);
            ivHD = (ImageView) view.findViewById(R.id.quality_list_item_ivHD);
            view.setTag(this);
        }
    }
}

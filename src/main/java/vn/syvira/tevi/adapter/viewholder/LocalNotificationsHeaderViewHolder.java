/*
 * Holds the title text view of a local-notifications header row, found once in the constructor so
 * a bind can set it.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import vn.syvira.tevi.R;

public class LocalNotificationsHeaderViewHolder extends RecyclerView.ViewHolder {

    public TextView tvTitle;

    public LocalNotificationsHeaderViewHolder(View itemView) {
        super(itemView);

        tvTitle = (TextView) itemView.findViewById(R.id.item_local_notifications_header_tvTitle);
    }
}

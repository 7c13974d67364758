/*
 * Caches the thumbnail, message and date views of one local-notification row. The constructor
 * finds each view once, so an adapter can fill them on every bind without further lookups.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vn.syvira.tevi.R;

public class LocalNotificationViewHolder extends RecyclerView.ViewHolder {

    public ImageView ivThumbnail;
    public TextView tvMessage;
    public TextView tvDate;

    public LocalNotificationViewHolder(View itemView) {
        super(itemView);

        ivThumbnail = (ImageView) itemView.findViewById(R.id.local_notification_ivThumbnail);
        tvMessage = (TextView) itemView.findViewById(R.id.local_notification_tvMessage);
        tvDate = (TextView) itemView.findViewById(R.id.local_notification_tvDate);
    }
}

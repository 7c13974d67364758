/*
 * Shows local notifications in RecyclerView rows, each with a thumbnail, description text and a
 * formatted date. Row taps go to an OnRecyclerViewItemClickListener with the RecyclerView and the
 * row's adapter position. That position is resolved through the RecyclerView reference held
 * between attach and detach.
 */
package vn.syvira.tevi.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.viewholder.LocalNotificationViewHolder;
import vn.syvira.tevi.base.OnRecyclerViewItemClickListener;
import vn.syvira.tevi.model.LocalNotificationEnt;
import vn.syvira.tevi.util.ImageLoader;
import vn.syvira.tevi.util.Util;

public class LocalNotificationAdapter extends RecyclerView.Adapter<LocalNotificationViewHolder> implements View.OnClickListener{

    private List<LocalNotificationEnt> localNotificationList;
    /**
     * Non-null only while attached. onClick uses it to look up positions.
     */
    private RecyclerView rvList;
    private OnRecyclerViewItemClickListener listener;

    public List<LocalNotificationEnt> getLocalNotificationList() {
        return localNotificationList;
    }

    /**
     * Stores the list by reference without notifying, so the caller refreshes the adapter
     * afterwards.
     */
    public void setLocalNotificationList(List<LocalNotificationEnt> localNotificationList) {
        this.localNotificationList = localNotificationList;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty.
        return localNotificationList != null ? localNotificationList.size() : 0;
    }

    @Override
    public LocalNotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_local_notification_item,parent,false);
        view.setOnClickListener(this);
        return new LocalNotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LocalNotificationViewHolder holder, int position) {
        LocalNotificationEnt notification = localNotificationList.get(position);
        ImageLoader.loadImage(notification.thumbnailUrl, R.drawable.bg_video_channel_default_small,
                ImageLoader.ImageSize.MEDIA_THUMBNAIL, holder.ivThumbnail);
        holder.tvMessage.setText(notification.description);
        // notification.time is formatted through Util.formatDate, and the result replaces whatever
        // date a recycled holder showed.
        holder.tvDate.setText(Util.formatDate(notification.time));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        rvList = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        rvList = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onClick(View v) {
        if(listener != null){
            // The position goes to the listener exactly as getChildAdapterPosition returns it. For
            // a row that is no longer bound, the listener receives NO_POSITION (-1) and has to
            // handle it.
            int position = rvList.getChildAdapterPosition(v);
            listener.onRecyclerViewItemClick(rvList,v,position);
        }
    }
}

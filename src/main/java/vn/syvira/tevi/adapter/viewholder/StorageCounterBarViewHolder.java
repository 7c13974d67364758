/*
 * Holds the single counter text view of the storage counter bar, found once in the constructor and
 * rewritten by whatever binds the row.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import vn.syvira.tevi.R;

public class StorageCounterBarViewHolder extends RecyclerView.ViewHolder {

    public TextView tvCounter;

    public StorageCounterBarViewHolder(View itemView) {
        super(itemView);

        tvCounter = (TextView) itemView.findViewById(R.id.storage_counter_tvCounter);
    }
}

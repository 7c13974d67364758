/*
 * Wraps a row view that has no child views to bind, so the constructor only passes it to
 * RecyclerView.ViewHolder.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EmptyBarViewHolder extends RecyclerView.ViewHolder {
    public EmptyBarViewHolder(View itemView) {
        super(itemView);
    }
}

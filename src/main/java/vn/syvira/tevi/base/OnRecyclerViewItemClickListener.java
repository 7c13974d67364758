/*
 * Callback reporting which RecyclerView row was clicked, with its view and position.
 */
package vn.syvira.tevi.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface OnRecyclerViewItemClickListener {
    void onRecyclerViewItemClick(RecyclerView recyclerView, View clickedView, int position);
}

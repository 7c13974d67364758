/*
 * Lists action sheet options in a RecyclerView, each as a title with an optional left icon. Every
 * row shares the adapter as its click listener, which resolves the row's position through the
 * RecyclerView given to the constructor and forwards it to the registered item click listener.
 * setOptions only swaps the list reference, so callers refresh the adapter themselves.
 */
package vn.syvira.tevi.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.base.OnRecyclerViewItemClickListener;
import vn.syvira.tevi.model.ActionSheetItem;

public class ActionSheetAdapter extends RecyclerView.Adapter<ActionSheetAdapter.ActionSheetOptionItemViewHolder>
        implements View.OnClickListener {

    /**
     * Optional; clicks are ignored while it is null.
     */
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;
    private List<ActionSheetItem> options = new ArrayList<>();
    /**
     * Used only to turn a clicked row view back into its adapter position.
     */
    private RecyclerView recyclerView;

    public ActionSheetAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }

    public List<ActionSheetItem> getOptions() {
        return options;
    }

    public void setOptions(List<ActionSheetItem> options) {
        this.options = options;
    }

    @Override
    public ActionSheetOptionItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_action_sheet_option_item, parent, false);
        // One listener instance serves every row; onClick works out which row was hit.
        view.setOnClickListener(this);
        return new ActionSheetOptionItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ActionSheetOptionItemViewHolder holder, int position) {
        ActionSheetItem option = options.get(position);
        holder.tvOptionTitle.setText(option.title);
        // An iconResId of 0 means the option has no icon; it also clears the icon a recycled row
        // still shows.
        holder.tvOptionTitle.setCompoundDrawablesWithIntrinsicBounds(option.iconResId, 0, 0, 0);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list, possible through setOptions, shows no rows.
        return options != null ? options.size() : 0;
    }

    @Override
    public void onClick(View v) {
        if (onRecyclerViewItemClickListener != null) {
            // Can be RecyclerView.NO_POSITION (-1) for a row that is no longer bound; the value is
            // passed on unchanged.
            int position = recyclerView.getChildAdapterPosition(v);
            onRecyclerViewItemClickListener.onRecyclerViewItemClick(recyclerView, v, position);
        }
    }

    public class ActionSheetOptionItemViewHolder extends RecyclerView.ViewHolder {

        public TextView tvOptionTitle;

        public ActionSheetOptionItemViewHolder(View itemView) {
            super(itemView);
            tvOptionTitle = (TextView) itemView.findViewById(R.id.action_sheet_tvOptionTitle);
        }
    }
}

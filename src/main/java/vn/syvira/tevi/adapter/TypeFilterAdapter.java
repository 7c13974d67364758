/*
 * Lists every Constants.QueryParamType constant in declaration order as one text row each. The row
 * whose constant equals currentFilterType is shown in blue and the others in white. Callers change
 * the selection with setCurrentFilterType, and each row picks up its colour the next time getView
 * binds it.
 */
package vn.syvira.tevi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import vn.syvira.tevi.R;
import vn.syvira.tevi.base.Constants;

public class TypeFilterAdapter extends BaseAdapter {

    /**
     * NEW is the selection until setCurrentFilterType is called.
     */
    private Constants.QueryParamType currentFilterType = Constants.QueryParamType.NEW;

    public Constants.QueryParamType getCurrentFilterType() {
        return currentFilterType;
    }

    public void setCurrentFilterType(Constants.QueryParamType currentFilterType) {
        this.currentFilterType = currentFilterType;
    }

    @Override
    public int getCount() {
        return Constants.QueryParamType.values().length;
    }

    @Override
    public Constants.QueryParamType getItem(int position) {
        return Constants.QueryParamType.values()[position];
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, since the row set is the fixed list of enum
        // constants.
        return position;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        FilterTypeViewHolder holder;

        Constants.QueryParamType queryParamType = this.getItem(position);
        // A new row is inflated and its holder stored in the tag; a reused row reads the holder
        // back, so findViewById runs only once per view.
        if (itemView == null) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_type_filter_list_item, parent, false);
            holder = new FilterTypeViewHolder(itemView);
            itemView.setTag(holder);
        } else {
            holder = (FilterTypeViewHolder) itemView.getTag();
        }
        holder.tvType.setText(getItem(position).getTitleId());
        // Enum constants are singletons, so comparing them by identity is enough.
        if (queryParamType == currentFilterType) {
            // Both branches set a colour because a reused view may still carry the colour of
            // another row.
            holder.tvType.setTextColor(itemView.getContext().getResources().getColor(R.color.blue));
        } else {
            holder.tvType.setTextColor(itemView.getContext().getResources().getColorStateList(R.color.white));
        }
        return itemView;
    }

    private class FilterTypeViewHolder {
        public TextView tvType;

        public FilterTypeViewHolder(View itemView) {
            tvType = (TextView) itemView.findViewById(R.id.type_filter_list_item_tvType);
            itemView.setTag(this);
        }
    }
}

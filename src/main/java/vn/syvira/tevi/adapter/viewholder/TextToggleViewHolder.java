/*
 * Holds the title and switch of one settings toggle row. The Switch is the rey material widget
 * class, so the layout must use that class or the cast throws.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rey.material.widget.Switch;

import vn.syvira.tevi.R;

public class TextToggleViewHolder extends RecyclerView.ViewHolder {

    public TextView tvTitle;
    public Switch toggle;

    public TextToggleViewHolder(View itemView) {
        super(itemView);

        tvTitle = (TextView) itemView.findViewById(R.id.settings_item_tvTitle);
        toggle = (Switch) itemView.findViewById(R.id.settings_item_switchToggle);
    }
}

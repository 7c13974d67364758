/*
 * Holds the ordinal image and keyword text of one hot-keyword row, both resolved once in the
 * constructor from the row layout.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vn.syvira.tevi.R;

public class HotKeywordViewHolder extends RecyclerView.ViewHolder {

    public ImageView ivOrdinal;
    public TextView tvKeyword;

    public HotKeywordViewHolder(View itemView) {
        super(itemView);

        // If the layout has no view with one of these ids, that field stays null.
        ivOrdinal = (ImageView) itemView.findViewById(R.id.hot_keyword_ivOrdinal);
        tvKeyword = (TextView) itemView.findViewById(R.id.hot_keyword_tvKeyword);
    }
}

/*
 * Holds the title text view of the top-keywords header row, found once in the constructor so a
 * bind can fill it.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import vn.syvira.tevi.R;

public class TopKeywordsHeaderViewHolder extends RecyclerView.ViewHolder {

    public TextView tvTitle;

    public TopKeywordsHeaderViewHolder(View itemView) {
        super(itemView);

        tvTitle = (TextView) itemView.findViewById(R.id.hot_keywords_header_tvTitle);
    }
}

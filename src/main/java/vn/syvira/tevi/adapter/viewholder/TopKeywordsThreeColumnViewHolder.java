/*
 * Holds the three keyword buttons of one row, resolved once in the constructor in order one to
 * three.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import vn.syvira.tevi.R;

public class TopKeywordsThreeColumnViewHolder extends RecyclerView.ViewHolder {

    public Button btnKeyword1;
    public Button btnKeyword2;
    public Button btnKeyword3;

    public TopKeywordsThreeColumnViewHolder(View itemView) {
        super(itemView);

        // If the layout lacks any of these three ids, that button field is null.
        btnKeyword1 = (Button) itemView.findViewById(R.id.top_keyword_three_column_btnKeyword1);
        btnKeyword2 = (Button) itemView.findViewById(R.id.top_keyword_three_column_btnKeyword2);
        btnKeyword3 = (Button) itemView.findViewById(R.id.top_keyword_three_column_btnKeyword3);
    }
}

/*
 * Holds the three genre buttons of one row, each found once in the constructor.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import vn.syvira.tevi.R;

public class GenreThreeColumnViewHolder extends RecyclerView.ViewHolder {

    public Button btnGenre1;
    public Button btnGenre2;
    public Button btnGenre3;

    public GenreThreeColumnViewHolder(View itemView) {
        super(itemView);

        // The buttons are resolved in order one to three from ids that share a prefix. If the
        // layout lacks any of these ids, the matching field is null.
        btnGenre1 = (Button) itemView.findViewById(R.id.genre_three_column_btnGenre1);
        btnGenre2 = (Button) itemView.findViewById(R.id.genre_three_column_btnGenre2);
        btnGenre3 = (Button) itemView.findViewById(R.id.genre_three_column_btnGenre3);
    }
}

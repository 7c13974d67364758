/*
 * Holds the four fixed genre labels of the primary-genres row, each resolved once in the
 * constructor by its own id.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import vn.syvira.tevi.R;

public class PrimaryGenresViewHolder extends RecyclerView.ViewHolder {

    public TextView tvShortFilm;
    public TextView tvTVShow;
    public TextView tvEntertainment;
    public TextView tvFilm;

    public PrimaryGenresViewHolder(View itemView) {
        super(itemView);

        // Each label has its own field rather than a list entry, so adding a genre needs a new id
        // in the layout and a new field here.
        tvShortFilm = (TextView) itemView.findViewById(R.id.primary_genres_tvShortFilm);
        tvTVShow = (TextView) itemView.findViewById(R.id.primary_genres_tvTVShow);
        tvEntertainment = (TextView) itemView.findViewById(R.id.primary_genres_tvEntertainment);
        tvFilm = (TextView) itemView.findViewById(R.id.primary_genres_tvFilm);
    }
}

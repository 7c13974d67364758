/*
 * Caches the views of an artist detail info block, found by id once when RecyclerView creates the
 * holder, so that binding only sets content and listeners. The inflated layout must define all
 * four ids, or the matching field stays null.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import vn.syvira.tevi.R;

public class ArtistDetailInfoViewHolder extends RecyclerView.ViewHolder {
    public TextView tvArtistName;
    public TextView tvBirthday;
    public TextView tvNation;
    public ImageButton btnMore;

    public ArtistDetailInfoViewHolder(View itemView) {
        super(itemView);

        tvArtistName = (TextView) itemView.findViewById(R.id.artist_detail_info_tvArtistName);
        tvBirthday = (TextView) itemView.findViewById(R.id.artist_detail_info_tvBirthday);
        tvNation = (TextView) itemView.findViewById(R.id.artist_detail_info_tvNation);
        btnMore = (ImageButton) itemView.findViewById(R.id.artist_detail_btnMore);
    }
}

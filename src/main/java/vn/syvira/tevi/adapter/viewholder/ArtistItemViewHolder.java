/*
 * Caches the avatar and name views of an artist list row, found by id once per created holder so
 * each bind only fills them.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vn.syvira.tevi.R;

public class ArtistItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView ivAvatar;
    public TextView tvArtistName;

    public ArtistItemViewHolder(View itemView) {
        super(itemView);

        ivAvatar = (ImageView) itemView.findViewById(R.id.artist_list_item_ivAvatar);
        tvArtistName = (TextView) itemView.findViewById(R.id.artist_list_item_tvArtistName);
    }
}

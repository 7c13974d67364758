/*
 * Binds Artist objects to RecyclerView rows that show an avatar image and the alias. Row taps go
 * to an OnRecyclerViewItemClickListener with the RecyclerView, the tapped view and its adapter
 * position. onClick resolves that position through the RecyclerView reference, which is held only
 * between attach and detach.
 */
package vn.syvira.tevi.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.viewholder.ArtistItemViewHolder;
import vn.syvira.tevi.base.OnRecyclerViewItemClickListener;
import vn.syvira.tevi.model.Artist;
import vn.syvira.tevi.util.ImageLoader;

public class ListArtistsAdapter extends RecyclerView.Adapter<ArtistItemViewHolder> implements View.OnClickListener {

    private List<Artist> artists;
    /**
     * Set on attach and cleared on detach. Only onClick reads it.
     */
    private RecyclerView rvList;
    private OnRecyclerViewItemClickListener onItemClickListener;

    public List<Artist> getArtists() {
        return artists;
    }

    /**
     * Keeps the caller's list by reference without notifying, so the caller must notify the
     * adapter after changing the data.
     */
    public void setArtists(List<Artist> artists) {
        this.artists = artists;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ArtistItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_artist_list_item,parent,false);
        view.setOnClickListener(this);
        return new ArtistItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ArtistItemViewHolder holder, int position) {
        Artist artist = artists.get(position);
        // The avatar is requested through ImageLoader at AVATAR_THUMBNAIL size on every bind,
        // because a recycled holder's image view still holds the previous artist's picture until
        // it is replaced.
        ImageLoader.loadImage(artist.avatarUrl,R.drawable.ic_avatar_default, ImageLoader.ImageSize.AVATAR_THUMBNAIL,holder.ivAvatar);
        holder.tvArtistName.setText(artist.alias);
    }

    @Override
    public int getItemCount() {
        return artists != null ? artists.size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        rvList = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        rvList = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onClick(View v) {
        if(onItemClickListener != null){
            int position = rvList.getChildAdapterPosition(v);
            // A tap on a row that is no longer bound yields NO_POSITION and is ignored, so the
            // listener only ever gets valid indexes.
            if(position != RecyclerView.NO_POSITION){
                onItemClickListener.onRecyclerViewItemClick(rvList,v,position);
            }
        }
    }
}

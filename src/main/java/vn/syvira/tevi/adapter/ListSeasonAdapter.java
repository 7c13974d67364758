/*
 * Lists the seasons of a series with their names and video counts, and colours blue the season
 * whose id matches currentPlayingSeasonId. Taps become adapter positions through the RecyclerView
 * held between attach and detach. Only a tap on a season other than the current one reaches the
 * listener, as an index into the season list.
 */
package vn.syvira.tevi.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.viewholder.SeasonItemViewHolder;
import vn.syvira.tevi.model.Season;

public class ListSeasonAdapter extends RecyclerView.Adapter<SeasonItemViewHolder> implements View.OnClickListener {

    public interface ListSeasonListener {
        /**
         * Receives the index into getSeasons(), not the Season itself.
         */
        void onSeasonClicked(int seasonPosition);
    }

    private List<Season> seasons = new ArrayList<>();
    private RecyclerView rvList;
    private ListSeasonListener listener;
    /**
     * Starts as an empty string and must stay non-null, because onBindViewHolder calls equals on
     * it.
     */
    private String currentPlayingSeasonId = "";

    public void setListSeasonListener(ListSeasonListener listener) {
        this.listener = listener;
    }

    public void setCurrentPlayingSeasonId(String currentPlayingSeasonId) {
        this.currentPlayingSeasonId = currentPlayingSeasonId;
    }

    public List<Season> getSeasons() {
        return seasons;
    }

    public void setSeasons(List<Season> seasons) {
        this.seasons = seasons;
    }

    @Override
    public SeasonItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_season_item, parent, false);
        view.setOnClickListener(this);
        return new SeasonItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SeasonItemViewHolder holder, int position) {
        Season season = seasons.get(position);
        holder.tvSeasonTitle.setText(season.name);
        // A colour is set on every bind because a recycled holder may still carry another season's
        // highlight.
        if (currentPlayingSeasonId.equals(season.id)) {
            holder.tvSeasonTitle.setTextColor(holder.itemView.getResources().getColor(R.color.blue));
        } else {
            holder.tvSeasonTitle.setTextColor(holder.itemView.getResources().getColor(R.color.text_black));
        }
        // season_videos_quantity_pattern is a format string filled with videoQuantity.
        holder.tvSeasonVideosQuantity.setText(holder.itemView.getResources()
                .getString(R.string.season_videos_quantity_pattern, season.videoQuantity));
    }

    @Override
    public int getItemCount() {
        return seasons != null ? seasons.size() : 0;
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
        if (listener != null) {
            int position = rvList.getChildAdapterPosition(v);
            if (position >= 0) {
                // Re-selecting the playing season is ignored. For example, with current id s2 and
                // seasons s1, s2, s3, a tap at index 1 does nothing and a tap at index 2 calls
                // onSeasonClicked(2). Each season needs a non-null id here.
                if(!seasons.get(position).id.equals(currentPlayingSeasonId)){
                    listener.onSeasonClicked(position);
                }
            }
        }
    }
}

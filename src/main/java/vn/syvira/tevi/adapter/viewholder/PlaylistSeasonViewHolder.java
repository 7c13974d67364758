/*
 * Sets up a horizontal list of seasons inside a single row and turns a season click into a
 * PlaySeasonInChannelEvent on the default EventBus, carrying the clicked position. The constructor
 * creates the adapter and its listener once per holder. The adapter is not kept in a field, so
 * code that fills it must reach it through rvListSeason.getAdapter().
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import org.greenrobot.eventbus.EventBus;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.ListSeasonAdapter;
import vn.syvira.tevi.model.eventbus.PlaySeasonInChannelEvent;

public class PlaylistSeasonViewHolder extends RecyclerView.ViewHolder {
    public RecyclerView rvListSeason;
    public ProgressBar loadingView;

    public PlaylistSeasonViewHolder(View itemView) {
        super(itemView);

        rvListSeason = (RecyclerView) itemView.findViewById(R.id.player_list_season_rvList);
        // The cast needs the layout to give this RecyclerView a LinearLayoutManager. If none is
        // set, getLayoutManager returns null and the next line throws.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rvListSeason.getLayoutManager();
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        ListSeasonAdapter listSeasonAdapter = new ListSeasonAdapter();
        listSeasonAdapter.setListSeasonListener(new ListSeasonAdapter.ListSeasonListener() {
            @Override
            public void onSeasonClicked(int position) {
                // Only the position is posted, so subscribers must map it to a season themselves.
                EventBus.getDefault().post(new PlaySeasonInChannelEvent(position));
            }
        });
        rvListSeason.setAdapter(listSeasonAdapter);

        loadingView = (ProgressBar) itemView.findViewById(R.id.player_list_season_loadingView);
    }
}

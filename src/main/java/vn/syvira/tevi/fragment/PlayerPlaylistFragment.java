/*
 * Lists the videos of a season for the player, using a row theme chosen at creation and changeable
 * later. The theme travels in the arguments as an enum ordinal and is turned back into a constant
 * when the adapter is built. The presenter fills and re-sorts the list and marks the playing
 * video. Row taps and the per-row more button go back to the presenter, which can ask for an
 * action sheet whose two entries lead to share or copy-link. The divider decoration can be
 * switched on and off by the host.
 */
package vn.syvira.tevi.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.VideosInSeasonAdapter;
import vn.syvira.tevi.base.BaseFragment;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.presenter.PlayerPlaylistPresenter;
import vn.syvira.tevi.ui.DividerDecoration;
import vn.syvira.tevi.util.DialogUtil;
import vn.syvira.tevi.view.PlayerPlaylistView;

public class PlayerPlaylistFragment extends BaseFragment<PlayerPlaylistView, PlayerPlaylistPresenter>
        implements PlayerPlaylistView, VideosInSeasonAdapter.VideosInSeasonListener {

    /**
     * Holds the enum ordinal, so reordering VideoItemTheme constants changes which theme a stored
     * argument maps to.
     */
    private static final String ARG_VIDEO_ITEM_THEME = "video_item_theme";
    /**
     * TITLE_IDS and ICON_IDS are parallel: entry i of each forms sheet row i, and rows 0 and 1
     * match the cases in showActionSheet.
     */
    private static final int[] TITLE_IDS = {R.string.share_fb, R.string.copy_link};
    private static final int[] ICON_IDS = {R.drawable.selector_button_share, R.drawable.selector_button_copy_link};
    private RecyclerView rvList;
    private VideosInSeasonAdapter adapter;
    private DividerDecoration dividerDecoration;

    public static PlayerPlaylistFragment newInstance(VideosInSeasonAdapter.VideoItemTheme videoItemTheme) {
        Bundle args = new Bundle();
        args.putInt(ARG_VIDEO_ITEM_THEME, videoItemTheme.ordinal());
        PlayerPlaylistFragment fragment = new PlayerPlaylistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_player_playlist;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dividerDecoration = new DividerDecoration(getContext(), R.drawable.shape_divider);
        rvList = (RecyclerView) view.findViewById(R.id.player_playlist_rvList);
        rvList.addItemDecoration(dividerDecoration);
        // Rebuilds the theme from its ordinal. Bundle.getInt returns 0 for a missing key, so
        // arguments without it fall back to the first theme.
        adapter = new VideosInSeasonAdapter(VideosInSeasonAdapter.VideoItemTheme.values()[getArguments().getInt(ARG_VIDEO_ITEM_THEME)]);
        adapter.setVideosInSeasonListener(this);
        rvList.setAdapter(adapter);
    }

    /**
     * Relies on the adapter created in onViewCreated; the full refresh redraws every row in the
     * new theme.
     */
    public void changeVideoItemTheme(VideosInSeasonAdapter.VideoItemTheme videoItemTheme) {
        adapter.setVideoItemTheme(videoItemTheme);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onNewViewStateInstance() {
        super.onNewViewStateInstance();
        getPresenter().onNewViewStateInstance();
    }

    @Override
    public PlayerPlaylistPresenter createPresenter() {
        return new PlayerPlaylistPresenter();
    }

    /**
     * View Implementations
     */
    @Override
    public void displayListVideosInSeason(List<Video> videos) {
        adapter.setVideos(videos);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateCurrentPlayingVideo(String videoId) {
        adapter.setCurrentPlayingVideoId(videoId);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showActionSheet(Video selectedVideo) {
        // The lambda captures selectedVideo, so the chosen action applies to the row that opened
        // the sheet; positions other than 0 and 1 do nothing.
        DialogUtil.showActionSheetDialog(getContext(), TITLE_IDS, ICON_IDS, (recyclerView, clickedView, position) -> {
            switch (position) {
                case 0:
                    getPresenter().onShareVideo(selectedVideo);
                    break;
                case 1:
                    getPresenter().onCopyLink(selectedVideo);
                    break;
            }
        });
    }

    @Override
    public void showCrouton(int id, boolean success) {
        DialogUtil.showCrouton(getActivity(), id, success);
    }

    @Override
    public void sortVideos() {
        // Sorting reorders the adapter's list in place, so a full refresh is needed to redraw it.
        adapter.sortVideos();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onVideoClicked(int position) {
        getPresenter().onVideoClicked(position);
    }

    @Override
    public void onButtonMoreClicked(Video video) {
        getPresenter().onButtonMoreClicked(video);
    }

    public void showListItemIndicator() {
        // Toggles the same decoration instance added to the list in onViewCreated, so it must not
        // be called before the view exists.
        dividerDecoration.setEnabled(true);
    }

    public void hideListItemIndicator() {
        dividerDecoration.setEnabled(false);
    }
}

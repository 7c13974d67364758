/*
 * Shows the detail page of the playing video as one RecyclerView whose adapter holds the video,
 * its channel, the channel's seasons and suggested videos. The presenter pushes each piece through
 * the PlayerDetailView methods. Each method stores the data on the adapter and then refreshes the
 * list. Button and item taps from the adapter go straight back to the presenter. The presenter
 * talks to the surrounding player through a PlayerInteractionListener taken from the parent
 * fragment or the host context.
 */
package vn.syvira.tevi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.PlayerDetailAdapter;
import vn.syvira.tevi.base.BaseFragment;
import vn.syvira.tevi.base.PlayerInteractionListener;
import vn.syvira.tevi.model.Channel;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.presenter.PlayerDetailPresenter;
import vn.syvira.tevi.util.DialogUtil;
import vn.syvira.tevi.view.PlayerDetailView;

public class PlayerDetailFragment extends BaseFragment<PlayerDetailView, PlayerDetailPresenter>
        implements PlayerDetailView, PlayerDetailAdapter.PlayerDetailListener {

    private RecyclerView rvList;
    private PlayerDetailAdapter adapter;

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_player_detail;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvList = (RecyclerView) view.findViewById(R.id.player_detail_rvList);
        adapter = new PlayerDetailAdapter();
        // Keeps section headers visible even when a section has no rows, e.g. before suggested
        // videos arrive.
        adapter.shouldShowHeadersForEmptySections(true);
        adapter.setPlayerDetailListener(this);
        rvList.setAdapter(adapter);
    }

    @Override
    public void onNewViewStateInstance() {
        super.onNewViewStateInstance();
        getPresenter().onNewViewStateInstance();
    }

    @NonNull
    @Override
    public PlayerDetailPresenter createPresenter() {
        // Prefers the parent fragment when nested, else the host context. Whichever is chosen must
        // implement PlayerInteractionListener or the cast throws ClassCastException.
        return getParentFragment() != null ? new PlayerDetailPresenter((PlayerInteractionListener) getParentFragment())
                : new PlayerDetailPresenter((PlayerInteractionListener) getContext());
    }

    @Override
    public void displayVideoInfo(Video video) {
        adapter.setVideo(video);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void displayChannelInfo(Channel channel) {
        adapter.setChannel(channel);
        // The season list is taken from the channel itself, so seasons update together with the
        // channel info.
        adapter.setListSeasons(channel.seasons);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void displaySuggestedVideos(List<Video> suggestedVideos) {
        adapter.setSuggestedVideos(suggestedVideos);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateCurrentPlayingSeason(String currentPlayingSeasonId) {
        adapter.setCurrentPlayingSeasonId(currentPlayingSeasonId);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError(int messageId) {
        // Errors are shown as a crouton with success false.
        DialogUtil.showCrouton(getActivity(), messageId, false);
    }

    @Override
    public void changeBtnViewLaterIcon(boolean isViewLater) {
        // Mutates the adapter's video object in place; it needs displayVideoInfo to have stored a
        // video first, since getVideo is dereferenced directly.
        adapter.getVideo().setIsSubscribed(isViewLater);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void changeBtnFollowColor(boolean isFollowing) {
        // Likewise changes the stored channel, so displayChannelInfo must have run before this.
        adapter.getChannel().isSubscribed = isFollowing;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void changeBtnDownloadIcon(boolean isDownloaded) {
        // Only adapter position 0 is rebound, not the whole list.
        adapter.notifyItemChanged(0);
    }

    @Override
    public void onBtnShareClicked() {
        getPresenter().onBtnShareClicked();
    }

    @Override
    public void onBtnDownloadClicked() {
        getPresenter().onBtnDownloadClicked();
    }

    @Override
    public void onBtnViewLaterClicked() {
        getPresenter().onBtnViewLaterClicked();
    }

    @Override
    public void onBtnPIPClicked() {
        getPresenter().onBtnPIPClicked();
    }

    @Override
    public void onBtnFollowClicked() {
        getPresenter().onBtnFollowClicked();
    }

    @Override
    public void onChannelTitleClicked() {
        getPresenter().onChannelTitleClicked();
    }

    @Override
    public void onRatingClicked() {
        getPresenter().onRatingClicked();
    }

    @Override
    public void onSuggestedVideosHeaderClicked() {
        getPresenter().onSuggestedVideosHeaderClicked();
    }

    @Override
    public void onSuggestedVideoClicked(Video video) {
        getPresenter().onSuggestedVideoClicked(video);
    }
}

/*
 * Shows one artist's header (a blurred cover, the avatar and the alias) above a list of channels
 * the artist belongs to, and forwards every user action to ArtistDetailPresenter. The artist
 * travels as Gson JSON in the arguments and is decoded again in createPresenter. Loading is
 * triggered when the enter transition ends, swipe-to-refresh reloads both the detail and the
 * channels, and reaching the last row asks for more channels. The presenter answers through the
 * display methods, which update the shared ArtistDetailAdapter.
 */
package vn.syvira.tevi.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.ArtistDetailAdapter;
import vn.syvira.tevi.base.BaseFragment;
import vn.syvira.tevi.base.OnRecyclerViewItemClickListener;
import vn.syvira.tevi.base.TeviApplication;
import vn.syvira.tevi.model.Artist;
import vn.syvira.tevi.model.Channel;
import vn.syvira.tevi.presenter.ArtistDetailPresenter;
import vn.syvira.tevi.ui.DividerDecoration;
import vn.syvira.tevi.util.DialogUtil;
import vn.syvira.tevi.util.ImageLoader;
import vn.syvira.tevi.view.ArtistDetailView;

/**
 * Show artist detail and the other channels which this artist join in to
 */
public class ArtistDetailFragment extends BaseFragment<ArtistDetailView, ArtistDetailPresenter> implements ArtistDetailView, SwipeRefreshLayout.OnRefreshListener, ArtistDetailAdapter.ArtistDetailListener, View.OnClickListener {

    //region variables
    private static final String ARG_ARTIST = "artist";

    /**
     * These arrays line up by index: position 0 is the share option and position 1 is copy link.
     * The clicked position is passed to onShareOptionsClicked.
     */
    private static final int[] TITLE_IDS = new int[]{R.string.share_fb, R.string.copy_link};
    private static final int[] ICON_IDS = new int[]{R.drawable.selector_button_share, R.drawable.selector_button_copy_link};

    private ImageButton btnBack, btnShare;
    private ImageView ivCover, ivAvatar;
    private TextView tvArtistName;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView rvList;

    private ArtistDetailAdapter adapter;
    //endregion

    public static ArtistDetailFragment newInstance(Artist artist) {
        Bundle bundle = new Bundle();
        // The artist is stored as a JSON string, and createPresenter parses it back, so the
        // presenter receives a new Artist instance rather than the caller's object.
        bundle.putString(ARG_ARTIST, TeviApplication.GSON.toJson(artist));
        ArtistDetailFragment fragment = new ArtistDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_artist_detail;
    }

    @Override
    protected void onFragmentTransitionEnd() {
        super.onFragmentTransitionEnd();
        // The presenter is notified only once the enter transition has finished, not when the view
        // is created.
        getPresenter().onNewViewStateInstance();
    }

    @Override
    public void onNewViewStateInstance() {
        super.onNewViewStateInstance();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnBack = (ImageButton) view.findViewById(R.id.artist_detail_btnBack);
        btnBack.setOnClickListener(this);

        btnShare = (ImageButton) view.findViewById(R.id.artist_detail_btnShare);
        btnShare.setOnClickListener(this);

        ivCover = (ImageView) view.findViewById(R.id.artist_detail_ivCover);
        ivAvatar = (ImageView) view.findViewById(R.id.artist_detail_ivAvatar);
        tvArtistName = (TextView) view.findViewById(R.id.artist_detail_tvArtistName);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.artist_detail_swipeRefreshLayout);

        // setup swipe layout
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.progress_colors));
        swipeRefreshLayout.setOnRefreshListener(this);

        // setup recyclerview
        rvList = (RecyclerView) view.findViewById(R.id.artist_detail_rvList);
        rvList.addItemDecoration(new DividerDecoration(getContext(), R.drawable.shape_divider));

        adapter = new ArtistDetailAdapter();
        adapter.setArtistDetailListener(this);
        rvList.setAdapter(adapter);
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Skips all work if the fragment is no longer attached when a scroll event
                // arrives.
                if (isAdded()) {
                    if (swipeRefreshLayout != null) {
                        // Refresh is enabled only while the first row is fully visible, so a
                        // downward drag in mid-list scrolls the list instead of refreshing.
                        boolean isOnTop = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0;
                        swipeRefreshLayout.setEnabled(isOnTop);
                    }

                    // load more data when user scroll to the bottom
                    int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    // This check runs on every scroll event, so it can fire several times while
                    // the last row stays in view.
                    if (lastVisibleItemPosition == adapter.getItemCount() - 1)
                        getPresenter().loadMoreArtistChannels();
                }
            }
        });
    }

    @Override
    public void showLoading() {
        swipeRefreshLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        }, 100);
    }

    @Override
    public void hideLoading() {
        // The hide is delayed longer than the show. If show is called at 0 ms and hide at 50 ms,
        // the spinner turns on at 100 ms and off at 650 ms, ending hidden.
        swipeRefreshLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 600);
    }

//region override functions

    @Override
    public void showCrouton(int msgId, boolean success) {
        DialogUtil.showCrouton(getActivity(), msgId, success);
    }

    @Override
    public void displayArtistDetail(Artist artist) {
        // Both the cover and the avatar load from avatarUrl; only the cover is blurred.
        ImageLoader.loadBlurImage(artist.avatarUrl, R.drawable.bg_video_channel_default, ImageLoader.ImageSize.SELF_SIZE, ivCover);
        ImageLoader.loadImage(artist.avatarUrl, R.drawable.ic_my_avatar_default, ImageLoader.ImageSize.SELF_SIZE, ivAvatar);
        tvArtistName.setText(artist.alias);

        adapter.setArtist(artist);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void displayArtistChannels(List<Channel> channels) {
        adapter.setChannels(channels);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void displayMoreArtistChannels(List<Channel> channels) {
        // The RELATED_CHANNEL_ITEM ordinal is used as the count of rows before the first channel
        // row. For example, with 10 channels and an ordinal of 2, the new rows start at position
        // 12, and only that range is notified.
        int positionStart = adapter.getChannels().size() + ArtistDetailAdapter.ArtistDetailItemType.RELATED_CHANNEL_ITEM.ordinal();

        adapter.getChannels().addAll(channels);
        adapter.notifyItemRangeInserted(positionStart, channels.size());
    }

    @Override
    public void showFullDescription(Artist artist) {
        // A description fragment already in the container is reused; otherwise a new one is
        // created. In both cases replace shows it, sliding in from the bottom.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.artist_detail_fullDescriptionContainer);
        if (fragment == null) {
            fragment = ArtistFullDescriptionFragment.newInstance(artist);
        }

        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_bottom, R.anim.stand_still)
                .replace(R.id.artist_detail_fullDescriptionContainer, fragment)
                .commit();
    }

    @Override
    public void hideFullDescription() {
        // Removes the fragment only if one is present, sliding it out to the bottom.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.artist_detail_fullDescriptionContainer);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.stand_still, R.anim.slide_out_bottom)
                    .remove(fragment)
                    .commit();
        }
    }

    @Override
    public void navigateBack() {
        getActivity().onBackPressed();
    }

    @Override
    public void showActionSheetShareOptions() {
        DialogUtil.showActionSheetDialog(getContext(), TITLE_IDS, ICON_IDS, new OnRecyclerViewItemClickListener() {
            @Override
            public void onRecyclerViewItemClick(RecyclerView recyclerView, View clickedView, int position) {
                // The position is the action sheet row index, matching the order of TITLE_IDS.
                getPresenter().onShareOptionsClicked(position);
            }
        });

    }

    @NonNull
    @Override
    public ArtistDetailPresenter createPresenter() {
        // Arguments must have been set through newInstance; otherwise getArguments returns null
        // and this line throws.
        String artistStr = getArguments().getString(ARG_ARTIST);
        Artist artist = TeviApplication.GSON.fromJson(artistStr, Artist.class);
        return new ArtistDetailPresenter(artist);
    }

    @Override
    public void onRefresh() {
        // load data
        getPresenter().loadArtistDetail();
        // Both loads are started together, and nothing here orders their results.
        getPresenter().loadArtistChannels();
    }

    @Override
    public void onBtnMoreClicked() {
        getPresenter().onBtnMoreClicked();
    }

    @Override
    public void onChannelClicked(Channel channel) {
        getPresenter().onChannelClicked(channel);
    }
//endregion

    @Override
    public void onClick(View btn) {
        // Dispatches by view id; clicks from any other view are ignored.
        switch (btn.getId()) {
            case R.id.artist_detail_btnShare:
                getPresenter().onBtnShareClicked();
                break;

            case R.id.artist_detail_btnBack:
                getPresenter().onBtnBackClicked();
                break;
        }
    }
}

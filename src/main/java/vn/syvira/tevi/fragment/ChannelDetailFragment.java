/*
 * Shows a channel's detail screen: a thumbnail, a list driven by ChannelDetailAdapter, back, share
 * and follow buttons, pull-to-refresh, and a slide-up panel holding
 * ChannelFullDescriptionFragment. The channel arrives as a JSON string in the arguments and is
 * handed to the presenter unparsed. Every click, refresh and adapter callback is forwarded to the
 * presenter, which answers through this class's view methods such as displayChannelDetail,
 * showLoading or showFullDescription. The first presenter load starts only once the fragment
 * transition has ended, not when the view state is created.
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

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.ChannelDetailAdapter;
import vn.syvira.tevi.base.BaseFragment;
import vn.syvira.tevi.base.OnRecyclerViewItemClickListener;
import vn.syvira.tevi.base.TeviApplication;
import vn.syvira.tevi.model.Artist;
import vn.syvira.tevi.model.Channel;
import vn.syvira.tevi.model.Genre;
import vn.syvira.tevi.presenter.ChannelDetailPresenter;
import vn.syvira.tevi.ui.DividerDecoration;
import vn.syvira.tevi.util.DialogUtil;
import vn.syvira.tevi.util.ImageLoader;
import vn.syvira.tevi.view.ChannelDetailView;

public class ChannelDetailFragment extends BaseFragment<ChannelDetailView, ChannelDetailPresenter>
        implements ChannelDetailView, SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, ChannelDetailAdapter.ChannelDetailListener {
    /**
     * TITLE_IDS and ICON_IDS are parallel arrays. Index i in both describes the same share option,
     * and i is the position passed to onShareOptionsClicked. Reordering one array means reordering
     * the other and the presenter's handling of positions.
     */
    private static final int[] TITLE_IDS = {R.string.share_fb,
            R.string.copy_link};
    private static final int[] ICON_IDS = {
            R.drawable.selector_button_share,
            R.drawable.selector_button_copy_link};

    private static final String ARG_CHANNEL = "channel";

    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView ivThumbnail;
    private RecyclerView rvList;
    private ChannelDetailAdapter adapter;
    private ImageButton btnBack;
    private ImageButton btnShare;
    private ImageButton btnFollow;

    public static ChannelDetailFragment newInstance(Channel channel) {
        Bundle args = new Bundle();
        args.putString(ARG_CHANNEL, TeviApplication.GSON.toJson(channel));

        ChannelDetailFragment fragment = new ChannelDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_channel_detail;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.channel_detail_swipeRefreshLayout);
        // Spinner colors come from the progress_colors array resource.
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.progress_colors));
        swipeRefreshLayout.setOnRefreshListener(this);

        ivThumbnail = (ImageView) view.findViewById(R.id.channel_detail_ivThumbnail);


        // The adapter gets its listener before it is attached, so genre, artist and "more" clicks
        // reach this fragment from the first bind.
        adapter = new ChannelDetailAdapter();
        adapter.setChannelDetailListener(this);
        rvList = (RecyclerView) view.findViewById(R.id.channel_detail_rvList);
        rvList.addItemDecoration(new DividerDecoration(getContext(), R.drawable.shape_divider));

        rvList.setAdapter(adapter);
        // Pull-to-refresh is only enabled while the list is scrolled to the top
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The guard skips scroll callbacks that arrive when the fragment is no longer
                // added or the refresh layout is not yet bound.
                if (isAdded() && swipeRefreshLayout != null) {
                    // The cast requires the RecyclerView to use a LinearLayoutManager, which this
                    // code does not set itself. For example, with the top row fully visible the
                    // position is 0 and refresh is enabled; once row 0 is partly scrolled off it
                    // becomes 1 and refresh is disabled.
                    final int firstCompletelyVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    swipeRefreshLayout.setEnabled(firstCompletelyVisibleItemPosition == 0);
                }
            }
        });

        btnBack = (ImageButton) view.findViewById(R.id.channel_detail_btnBack);
        btnBack.setOnClickListener(this);

        btnShare = (ImageButton) view.findViewById(R.id.channel_detail_btnShare);
        btnShare.setOnClickListener(this);

        btnFollow = (ImageButton) view.findViewById(R.id.channel_detail_btnFollow);
        btnFollow.setOnClickListener(this);
    }

    @Override
    public void onNewViewStateInstance() {
        super.onNewViewStateInstance();
    }

    @Override
    protected void onFragmentTransitionEnd() {
        super.onFragmentTransitionEnd();
        getPresenter().onNewViewStateInstance();
    }

    @Override
    public void showLoading() {
        // Both toggles are posted with delays, 100 ms for show and 600 ms for hide. A hide that
        // follows a show therefore still lands last. For example, show at t=0 and hide at t=50
        // turn the spinner on at 100 ms and off at 650 ms.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        }, 100);
    }

    @Override
    public void hideLoading() {
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 600);
    }

    @Override
    public void showCrouton(int msgId, boolean success) {
        DialogUtil.showCrouton(getActivity(), msgId, success);
    }

    @Override
    public void displayChannelDetail(Channel channel) {
        // Sets the follow icon from isSubscribed, loads the full image with a default placeholder,
        // then gives the whole channel to the adapter and rebinds every row.
        changeBtnFollowIcon(channel.isSubscribed);
        ImageLoader.loadImage(channel.fullImg, R.drawable.bg_video_channel_default, ImageLoader.ImageSize.SELF_SIZE, ivThumbnail);
        adapter.setChannel(channel);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void changeBtnFollowIcon(boolean followed) {
        btnFollow.setImageResource(followed ? R.drawable.ic_follow_active : R.drawable.ic_follow);
    }

    @Override
    public void showFullDescription(Channel channel) {
        // Reuses a description fragment already in the container, otherwise builds one from the
        // channel, then slides it in from the bottom. The transaction is not added to the back
        // stack, so only hideFullDescription removes it.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.channel_detail_fullDescriptionContainer);

        if (fragment == null) {
            fragment = ChannelFullDescriptionFragment.newInstance(channel);
        }

        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_bottom, R.anim.stand_still)
                .replace(R.id.channel_detail_fullDescriptionContainer, fragment).commit();
    }

    @Override
    public void hideFullDescription() {
        // Does nothing when no description fragment is showing; otherwise it slides the fragment
        // out and removes it.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.channel_detail_fullDescriptionContainer);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.stand_still, R.anim.slide_out_bottom).remove(fragment).commit();
        }
    }

    @Override
    public void showActionSheetShareOptions() {
        // The clicked row position indexes TITLE_IDS and ICON_IDS and is passed to the presenter
        // unchanged.
        DialogUtil.showActionSheetDialog(getContext(), TITLE_IDS, ICON_IDS,
                new OnRecyclerViewItemClickListener() {
                    @Override
                    public void onRecyclerViewItemClick(RecyclerView recyclerView, View clickedView, int position) {
                        getPresenter().onShareOptionsClicked(position);
                    }
                });
    }

    @NonNull
    @Override
    public ChannelDetailPresenter createPresenter() {
        // Unlike the description fragments, this passes the raw JSON string and leaves parsing to
        // the presenter.
        return new ChannelDetailPresenter(getArguments().getString(ARG_CHANNEL));
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the channel through the presenter, which controls the spinner
        // via showLoading and hideLoading.
        getPresenter().getChannelDetail();
    }

    @Override
    public void onClick(View v) {
        // Each of the three buttons maps to one presenter call; any other id is ignored.
        switch (v.getId()) {
            case R.id.channel_detail_btnBack:
                getPresenter().onBtnBackPressed();
                break;
            case R.id.channel_detail_btnShare:
                getPresenter().onBtnShareClicked();
                break;
            case R.id.channel_detail_btnFollow:
                getPresenter().onBtnFollowClicked();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDescriptionBtnMoreClicked() {
        getPresenter().onDescriptionBtnMoreClicked();
    }

    @Override
    public void onGenreClicked(Genre genre) {
        getPresenter().onGenreClicked(genre);
    }

    @Override
    public void onArtistClicked(Artist artist) {
        getPresenter().onArtistClicked(artist);
    }
}

/*
 * Shows suggested videos for one video, under a header that closes the panel. newInstance
 * serializes ListVideoEnt to JSON in the arguments, and createPresenter decodes it and gives it
 * and the video id to the presenter. The presenter then fills the list through
 * displaySuggestedVideos, appends pages through displayMoreSuggestedVideos and toggles the
 * load-more row. Scrolling until the last item is fully visible asks the presenter for the next
 * page.
 */
package vn.syvira.tevi.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.SuggestedVideosAdapter;
import vn.syvira.tevi.base.BaseFragment;
import vn.syvira.tevi.base.TeviApplication;
import vn.syvira.tevi.model.ListVideoEnt;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.presenter.SuggestedVideosPresenter;
import vn.syvira.tevi.view.SuggestedVideosView;

public class SuggestedVideosFragment extends BaseFragment<SuggestedVideosView, SuggestedVideosPresenter> implements SuggestedVideosView, View.OnClickListener, SuggestedVideosAdapter.SuggestedVideosListener {

    private static final String ARG_LIST_VIDEO_ENT = "listVideoEnt";
    private static final String ARG_VIDEO_ID = "video_id";

    private SuggestedVideosAdapter adapter;
    private RecyclerView rvList;
    private ViewGroup groupHeader;

    public static SuggestedVideosFragment newInstance(String videoId, ListVideoEnt listVideoEnt) {
        Bundle args = new Bundle();
        // A Bundle holds strings, so the entity is stored as GSON JSON and rebuilt with the same
        // GSON instance in createPresenter.
        args.putString(ARG_LIST_VIDEO_ENT, TeviApplication.GSON.toJson(listVideoEnt));
        args.putString(ARG_VIDEO_ID, videoId);
        SuggestedVideosFragment fragment = new SuggestedVideosFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_suggested_videos_detail;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //initialize components
        rvList = (RecyclerView) view.findViewById(R.id.suggested_videos_rvList);

        //recycler view, init adapter, click listener and scroll listener
        adapter = new SuggestedVideosAdapter();
        adapter.setSuggestedVideosListener(this);
        rvList.setAdapter(adapter);
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Skips the end-of-list check once the fragment is no longer attached to its
                // activity.
                if (isAdded()) {
                    // The cast requires the list's layout manager to be a LinearLayoutManager or a
                    // subclass.
                    int lastCompletelyDisplayedItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                    // With 10 items, this fires when position 9 is fully visible, and again on
                    // each further scroll event while it stays visible. With an empty list both
                    // sides are -1, so the call is made then too.
                    if (lastCompletelyDisplayedItemPosition == rvList.getAdapter().getItemCount() - 1) {
                        getPresenter().loadMoreSuggestedVideos();
                    }
                }
            }
        });

        groupHeader = (ViewGroup) view.findViewById(R.id.suggested_videos_header);
        TextView tvTitle = (TextView) groupHeader.findViewById(R.id.text_with_icon_left_right_tvTitle);
        tvTitle.setText(R.string.suggested_video);
        // The arguments are left, top, right and bottom drawable ids, where 0 means none. This
        // puts the cancel icon at the right of the title.
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_cancel_red, 0);
        // The whole header is the click target. onClick does not check which view was clicked.
        groupHeader.setOnClickListener(this);
    }

    @Override
    public void onNewViewStateInstance() {
        super.onNewViewStateInstance();
        getPresenter().onNewViewStateInstance();
    }

    @Override
    public SuggestedVideosPresenter createPresenter() {
        SuggestedVideosPresenter presenter = new SuggestedVideosPresenter();
        //set arguments data to presenter
        if (getArguments() != null) {
            String data = getArguments().getString(ARG_LIST_VIDEO_ENT);
            ListVideoEnt listVideoEnt = TeviApplication.GSON.fromJson(data, ListVideoEnt.class);
            presenter.setVideoId(getArguments().getString(ARG_VIDEO_ID));
            presenter.setListVideoEnt(listVideoEnt);
        }

        return presenter;
    }

    @Override
    public void showLoadMore() {
        // Redraws every row so the load-more row appears. hideLoadMore does the same to remove it.
        adapter.setLoadmore(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void hideLoadMore() {
        adapter.setLoadmore(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError(Throwable throwable) {
        //do nothing.
    }

    @Override
    public void displaySuggestedVideos(List<Video> videos) {
        adapter.setVideos(videos);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void displayMoreSuggestedVideos(List<Video> videos) {
        // Appends in place to the list the adapter holds, then redraws all rows.
        adapter.getVideos().addAll(videos);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean isShowLoadMore() {
        // Reports the flag last set by showLoadMore or hideLoadMore.
        return adapter.isLoadmore();
    }

    @Override
    public void onClick(View v) {
        getPresenter().onGroupHeaderClicked();
    }

    @Override
    public void onSuggestedVideoClicked(Video video) {
        getPresenter().onSuggestedVideoClicked(video);
    }
}

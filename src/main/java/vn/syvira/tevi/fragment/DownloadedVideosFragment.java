/*
 * Shows the user's downloaded videos, with a bar for the video currently downloading, as the
 * passive view of a presenter. Top-bar button clicks and adapter row callbacks are forwarded to
 * the presenter. The presenter pushes data back through updateDownloadingVideo and
 * updateDownloadedVideo, each of which replaces the adapter's data and redraws every row. From
 * onStart to onStop a content observer watches the download manager's content and asks the
 * presenter to refresh on each change.
 */
package vn.syvira.tevi.fragment;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.DownloadedVideosAdapter;
import vn.syvira.tevi.base.BaseFragment;
import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.presenter.DownloadedVideosPresenter;
import vn.syvira.tevi.ui.DividerDecoration;
import vn.syvira.tevi.util.DownloadUtil;
import vn.syvira.tevi.view.DownloadedVideosView;

public class DownloadedVideosFragment extends BaseFragment<DownloadedVideosView, DownloadedVideosPresenter>
        implements DownloadedVideosView, View.OnClickListener, DownloadedVideosAdapter.DownloadedVideosListener {

    private DownloadedVideosAdapter adapter;
    private RecyclerView rvList;

    /**
     * The Handler is bound to the main looper, so onChange, and with it the presenter refresh that
     * ends in adapter updates, runs on the UI thread.
     */
    private final ContentObserver updateDownloadVideosContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            getPresenter().onDownloadingVideoUpdate();
        }
    };

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_downloaded_videos;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvTitle = (TextView) view.findViewById(R.id.top_bar_tvTitle);
        tvTitle.setText(Constants.MainTab.DOWNLOADED_VIDEOS.getTabName());

        ImageButton btnLogo = (ImageButton) view.findViewById(R.id.top_bar_btnLeft);
        btnLogo.setImageResource(R.drawable.ic_app_logo);
        btnLogo.setOnClickListener(this);

        ImageButton btnDelete = (ImageButton) view.findViewById(R.id.top_bar_btnRight);
        btnDelete.setImageResource(R.drawable.selector_button_trash);
        btnDelete.setOnClickListener(this);

        // The adapter only exists from here on, so the update, size and click methods below must
        // not run before the view is created.
        adapter = new DownloadedVideosAdapter();
        adapter.setDownloadedVideosListener(this);

        rvList = (RecyclerView) view.findViewById(R.id.downloaded_videos_rvList);
        rvList.addItemDecoration(new DividerDecoration(getContext(), R.drawable.shape_divider));
        rvList.setAdapter(adapter);
    }

    /**
     * Base-class handling runs first; the presenter is told afterwards that no earlier view state
     * was restored.
     */
    @Override
    public void onNewViewStateInstance() {
        super.onNewViewStateInstance();
        getPresenter().onNewViewStateInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPresenter().onResume();
    }

    @Override
    @NonNull
    public DownloadedVideosPresenter createPresenter() {
        return new DownloadedVideosPresenter();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Passing true also delivers changes on any URI below the download manager's content URI;
        // onStop must unregister the same observer instance.
        getContext().getContentResolver().registerContentObserver(DownloadUtil.getDownloadManager().getContentUri(),
                true,
                updateDownloadVideosContentObserver);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop keeps the observer from calling the presenter while
        // the fragment is stopped.
        getContext().getContentResolver().unregisterContentObserver(updateDownloadVideosContentObserver);
        super.onStop();
    }

    @Override
    public void updateDownloadingVideo(Video downloadingVideo, int downloadVideosQuantity) {
        adapter.setDownloadingVideo(downloadingVideo, downloadVideosQuantity);
        // A full redraw is used because the adapter is given no information about which rows
        // changed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateDownloadedVideo(List<Video> downloadedVideos) {
        adapter.setDownloadedVideos(downloadedVideos);
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getDownloadedVideosSize() {
        return adapter.getDownloadedVideos().size();
    }

    @Override
    public void smoothScrollToTop() {
        // Position 0 is the first adapter row, the top of the list.
        rvList.smoothScrollToPosition(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_btnLeft:
                getPresenter().onBtnLogoClicked();
                break;
            case R.id.top_bar_btnRight:
                getPresenter().onBtnDeleteClicked();
                break;
        }
    }

    @Override
    public void onDownloadingVideoBarClicked() {
        getPresenter().onDownloadingVideoBarClicked();
    }

    @Override
    public void onDownloadedVideoClicked(int position) {
        // The position is used directly as an index into the adapter's downloaded-video list, so
        // the adapter must report indexes into that list rather than raw row positions that
        // include the downloading bar.
        getPresenter().onDownloadedVideoClicked(adapter.getDownloadedVideos().get(position));
    }
}

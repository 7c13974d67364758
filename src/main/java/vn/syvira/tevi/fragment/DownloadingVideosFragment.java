/*
 * Lists in-progress downloads, with an edit mode for selecting and deleting several at once and a
 * control that pauses or resumes all of them. Clicks on the four controls and on list rows go to
 * the presenter, with the adapter's current edit-mode flag where it matters. The presenter calls
 * back to switch modes, change the selection, relabel the delete button and the select-all text,
 * and show confirmation dialogs. Selection and edit mode are held by the adapter, and the fragment
 * reads them for counts and labels. A main-thread content observer, registered from onStart to
 * onStop, asks the presenter to refresh whenever the download manager's content changes.
 */
package vn.syvira.tevi.fragment;

import android.content.DialogInterface;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.DownloadingVideosAdapter;
import vn.syvira.tevi.base.BaseFragment;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.presenter.DownloadingVideosPresenter;
import vn.syvira.tevi.ui.DividerDecoration;
import vn.syvira.tevi.util.DialogUtil;
import vn.syvira.tevi.util.DownloadUtil;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.DownloadingVideosView;

public class DownloadingVideosFragment extends BaseFragment<DownloadingVideosView, DownloadingVideosPresenter>
        implements DownloadingVideosView, View.OnClickListener, DownloadingVideosAdapter.DownloadingVideosListener {

    private DownloadingVideosAdapter adapter;
    /**
     * Outside edit mode, tvLeft and tvRight show only icons (back, trash). In edit mode they show
     * only text (select all or deselect, and cancel); setEditMode swaps between the two.
     */
    private TextView tvLeft, tvRight, tvPauseAll;
    private Button btnDelete;

    /**
     * A main-looper Handler makes onChange run on the UI thread, so the presenter's refresh can
     * reach the adapter directly.
     */
    private final ContentObserver updateDownloadVideosContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            getPresenter().onDownloadingVideoUpdate();
        }
    };

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_downloading_videos;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvLeft = (TextView) view.findViewById(R.id.downloading_videos_tvLeft);
        tvLeft.setOnClickListener(this);

        tvRight = (TextView) view.findViewById(R.id.downloading_videos_tvRight);
        tvRight.setOnClickListener(this);

        btnDelete = (Button) view.findViewById(R.id.downloading_videos_btnDelete);
        btnDelete.setOnClickListener(this);

        tvPauseAll = (TextView) view.findViewById(R.id.downloading_videos_tvPauseAll);
        tvPauseAll.setOnClickListener(this);

        adapter = new DownloadingVideosAdapter();
        adapter.setDownloadingVideosListener(this);
        RecyclerView rvList = (RecyclerView) view.findViewById(R.id.downloading_videos_rvList);
        rvList.addItemDecoration(new DividerDecoration(getContext(), R.drawable.shape_divider));
        rvList.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPresenter().onResume();
    }

    @Override
    @NonNull
    public DownloadingVideosPresenter createPresenter() {
        return new DownloadingVideosPresenter();
    }

    @Override
    public void onStart() {
        super.onStart();
        // With true, changes on URIs under the download manager's content URI also trigger
        // onChange; this is paired with the unregister in onStop.
        getContext().getContentResolver().registerContentObserver(DownloadUtil.getDownloadManager().getContentUri(),
                true,
                updateDownloadVideosContentObserver);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop stops refreshes while the fragment is not visible.
        getContext().getContentResolver().unregisterContentObserver(updateDownloadVideosContentObserver);
        super.onStop();
    }

    @Override
    public void selectAllVideos() {
        adapter.selectAllVideos();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void deselectAllVideos() {
        adapter.deselectAllVideos();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void changeBtnDeleteQuantity() {
        // The label is formatted with the current selection count, and the button is disabled at
        // zero; for example, 2 selected gives an enabled button whose label carries 2.
        btnDelete.setText(getString(R.string.delete_pattern, adapter.getSelectedVideos().size()));
        btnDelete.setEnabled(adapter.getSelectedVideos().size() > 0);
    }

    @Override
    public void changeSelectAllText() {
        // Deselect is shown only when at least one video is selected and every downloading video
        // is selected. For 3 of 3 this gives deselect; for 2 of 3, or 0 of 0, it gives select all.
        // The > 0 check is what keeps an empty list from showing deselect.
        tvLeft.setText(adapter.getSelectedVideos().size() > 0 && adapter.getSelectedVideos().size() == adapter.getDownloadingVideos().size() ? R.string.deselect : R.string.select_all);
    }

    /**
     * No loading indicator is shown on this screen; showLoading and hideLoading have no effect.
     */
    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showCrouton(int msgId, boolean success) {
        DialogUtil.showCrouton(getActivity(), msgId, success);
    }

    @Override
    public void setEditMode(boolean enable) {
        // Entering edit mode shows the delete button and replaces the two icons with text labels.
        // Leaving it hides the delete button, restores the back and trash icons and blanks the
        // text.
        if (enable) {
            btnDelete.setVisibility(View.VISIBLE);

            tvLeft.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            tvLeft.setText(R.string.select_all);

            tvRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            tvRight.setText(R.string.cancel);
        } else {
            btnDelete.setVisibility(View.GONE);

            tvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_back, 0, 0, 0);
            tvLeft.setText("");

            tvRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selector_button_trash, 0);
            tvRight.setText("");
        }
        // The adapter's flag is what isEditModeEnabled and onClick read. The full redraw makes
        // every row rebind under the new mode.
        adapter.setEditModeEnabled(enable);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean isEditModeEnabled() {
        return adapter.isEditModeEnabled();
    }

    @Override
    public void changeBtnPauseAllState(boolean paused) {
        // The label names what the next tap does: when downloads are paused it offers download
        // all, otherwise pause all.
        if (paused) {
            tvPauseAll.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_list_videos, 0, 0, 0);
            tvPauseAll.setText(R.string.download_all);
        } else {
            tvPauseAll.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pause_download, 0, 0, 0);
            tvPauseAll.setText(R.string.pause_all);
        }
    }

    @Override
    public void clearSelectedVideos() {
        adapter.clearSelectedVideos();
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getSelectedVideosQuantity() {
        return adapter.getSelectedVideos().size();
    }

    @Override
    public int getDownloadingVideosSize() {
        return adapter.getDownloadingVideos().size();
    }

    @Override
    public void showDialogConfirmDelete() {
        // Abort is given a null listener, so only the delete button reaches the presenter.
        DialogUtil.showUnrecoverableActionDialog(getContext(),
                R.string.notice,
                R.string.unrecoverable_action_prompt,
                R.string.abort,
                null,
                R.string.delete,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The selected list is read when the user confirms, not when the dialog is
                        // built, so selection changes made in between are included.
                        getPresenter().onConfirmDeleteSelectedVideos(adapter.getSelectedVideos());
                    }
                });
    }

    @Override
    public boolean isUsing3G() {
        return Util.isUsing3G(getContext());
    }

    @Override
    public void showDialogConfirmDownloadVia3G(final Video video) {
        DialogUtil.showTwoButtonDialog(getContext(),
                getString(R.string.notice),
                getString(R.string.download_via_3g_prompt),
                true,
                getString(R.string.cancel),
                null,
                getString(R.string.download),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The video is captured as final so the confirm callback can pass the same
                        // instance the presenter asked about.
                        getPresenter().onConfirmDownloadVia3G(video);
                    }
                });
    }

    @Override
    public void navigateBack() {
        getActivity().onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.downloading_videos_tvLeft:
                // The same views act as back or select all/deselect and as trash or cancel
                // depending on the mode, so the current adapter flag is sent along with the click.
                getPresenter().onBtnLeftClicked(adapter.isEditModeEnabled());
                break;
            case R.id.downloading_videos_tvRight:
                getPresenter().onBtnRightClicked(adapter.isEditModeEnabled());
                break;
            case R.id.downloading_videos_btnDelete:
                getPresenter().onBtnDeleteClicked();
                break;
            case R.id.downloading_videos_tvPauseAll:
                getPresenter().onBtnPauseAllClicked();
                break;
        }
    }

    @Override
    public void onVideoClicked(int position, boolean editModeEnabled) {
        getPresenter().onVideoClicked(position, editModeEnabled);
    }

    @Override
    public void updateDownloadingVideos(List<Video> videos) {
        // The list is replaced and every row is redrawn; the presenter can then read the new size
        // through getDownloadingVideosSize.
        adapter.setDownloadingVideos(videos);
        adapter.notifyDataSetChanged();
    }
}

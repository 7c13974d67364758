/*
 * Lets the user pick downloaded videos from a list and delete them after a confirmation, with a
 * select-all checkbox and a delete button that shows the selected count. User input from the
 * buttons, the checkbox and per-item selection goes to the presenter. The presenter calls back
 * into the view methods to change the adapter's selection and refresh the checkbox and button. A
 * content observer on the download manager's content URI keeps the list in step with download
 * changes while the fragment is started.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.DeletableDownloadedVideosAdapter;
import vn.syvira.tevi.base.BaseFragment;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.presenter.DeletableDownloadedVideosPresenter;
import vn.syvira.tevi.ui.DividerDecoration;
import vn.syvira.tevi.util.DialogUtil;
import vn.syvira.tevi.util.DownloadUtil;
import vn.syvira.tevi.view.DeletableDownloadedVideosView;

public class DeletableDownloadedVideosFragment
        extends BaseFragment<DeletableDownloadedVideosView, DeletableDownloadedVideosPresenter>
        implements DeletableDownloadedVideosView, View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        DeletableDownloadedVideosAdapter.DeletableDownloadedVideosListener {

    private CheckBox ckbSelectAll;
    private Button btnDelete;
    private DeletableDownloadedVideosAdapter adapter;

    /**
     * Bound to a main-looper Handler, so onChange, and the presenter call it makes, run on the UI
     * thread.
     */
    private final ContentObserver updateDownloadVideosContentObserver =
            new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override public void onChange(boolean selfChange) {
                    getPresenter().onDownloadedVideosUpdate();
                }
            };

    @Override protected int getFragmentLayoutId() { return R.layout.fragment_delete_downloaded_videos; }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ckbSelectAll = (CheckBox) view.findViewById(R.id.delete_downloaded_videos_ckbSelectAll);
        ckbSelectAll.setOnCheckedChangeListener(this);

        Button btnCancel = (Button) view.findViewById(R.id.delete_downloaded_videos_btnCancel);
        btnCancel.setOnClickListener(this);

        btnDelete = (Button) view.findViewById(R.id.delete_downloaded_videos_btnDelete);
        btnDelete.setOnClickListener(this);

        adapter = new DeletableDownloadedVideosAdapter();
        adapter.setDeletableDownloadedVideosListener(this);

        RecyclerView rvList = (RecyclerView) view.findViewById(R.id.delete_downloaded_videos_rvList);
        rvList.addItemDecoration(new DividerDecoration(getContext(), R.drawable.shape_divider));
        rvList.setAdapter(adapter);
    }

    @Override public void onResume() { super.onResume(); getPresenter().onResume(); }

    @Override @NonNull public DeletableDownloadedVideosPresenter createPresenter() {
        return new DeletableDownloadedVideosPresenter();
    }

    @Override public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so download changes are reported only while
        // the fragment is started; the true flag also reports changes to URIs below the content
        // URI.
        getContext().getContentResolver().registerContentObserver(DownloadUtil.getDownloadManager()
                .getContentUri(), true, updateDownloadVideosContentObserver);
    }

    @Override public void onStop() {
        getContext().getContentResolver().unregisterContentObserver(updateDownloadVideosContentObserver);
        super.onStop();
    }

    @Override public void updateDownloadedVideo(List<Video> downloadedVideos) {
        adapter.setDownloadedVideos(downloadedVideos);
        adapter.notifyDataSetChanged();
    }

    @Override public void selectAllVideos() {
        adapter.selectAllVideos();
        adapter.notifyDataSetChanged();
    }

    @Override public void deselectAllVideos() {
        adapter.deselectAllVideos();
        adapter.notifyDataSetChanged();
    }

    @Override public void changeBtnDeleteQuantity() {
        // The label is formatted with the current count and the button is disabled at zero, so
        // delete cannot be pressed with nothing selected.
        btnDelete.setText(getString(R.string.delete_pattern, adapter.getSelectedVideosQuantity()));
        btnDelete.setEnabled(adapter.getSelectedVideosQuantity() > 0);
    }

    @Override public void changeSelectAllText() {
        ckbSelectAll.setText(ckbSelectAll.isChecked()? R.string.deselect
                                                     : R.string.select_all);
    }

    @Override public void updateSelectAllCheckedState() {
        // The listener is detached while the state is set from code; otherwise setChecked would
        // fire onCheckedChanged and make the presenter select or deselect every video.
        ckbSelectAll.setOnCheckedChangeListener(null);
        // Checked only when the list is non-empty and every video is selected: 3 of 3 gives
        // checked, while 2 of 3 or 0 of 0 gives unchecked.
        ckbSelectAll.setChecked(adapter.getSelectedVideosQuantity() > 0 &&
                                        adapter.getSelectedVideosQuantity() == adapter.getDownloadedVideos()
                                                .size());
        ckbSelectAll.setOnCheckedChangeListener(this);
    }

    @Override public void clearSelectedVideos() {
        adapter.clearSelectedVideos();
        adapter.notifyDataSetChanged();
    }

    @Override public int getDownloadedVideosSize() { return adapter.getDownloadedVideos().size(); }

    @Override public void navigateBack() { getActivity().onBackPressed(); }

    @Override public void showDialogDeleteConfirm() {
        DialogUtil.showUnrecoverableActionDialog(getContext(), R.string.notice,
                                                 R.string.unrecoverable_action_prompt, R.string.abort,
                                                 null, R.string.delete,
                                                 (dialog, which) -> getPresenter().onConfirmDeleteSelectedVideos(
                                                         adapter.getSelectedVideos()));
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_downloaded_videos_btnCancel:
                getPresenter().onBtnCancelClicked();
                break;
            case R.id.delete_downloaded_videos_btnDelete:
                getPresenter().onBtnDeleteClicked();
                break;
        }
    }

    /**
     * Not fired by updateSelectAllCheckedState, which removes this listener around its own
     * setChecked call.
     */
    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        getPresenter().onSelectAllCheck(isChecked);
    }

    /**
     * The position is not passed on; the presenter is told only that the selection changed.
     */
    @Override public void onVideoSelected(int position) { getPresenter().onVideoSelected(); }

}

/*
 * Lists watched videos and runs an edit mode for selecting and deleting them. Clicks on the two
 * header views, the delete button and list rows go to the presenter together with the current edit
 * mode. The presenter drives the screen back through setEditMode, the select and deselect methods,
 * changeBtnDeleteQuantity, changeSelectAllText and the delete confirmation dialog. The adapter
 * holds the shared state (the video list, the selection and the edit-mode flag), and this class
 * reads it rather than keeping its own copy.
 */
package vn.syvira.tevi.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.ListHistoryVideosAdapter;
import vn.syvira.tevi.base.BaseFragment;
import vn.syvira.tevi.model.HistoryVideo;
import vn.syvira.tevi.presenter.HistoryVideosPresenter;
import vn.syvira.tevi.util.DialogUtil;
import vn.syvira.tevi.view.HistoryVideosView;

public class HistoryVideosFragment extends BaseFragment<HistoryVideosView, HistoryVideosPresenter>
        implements HistoryVideosView, View.OnClickListener, ListHistoryVideosAdapter.ListHistoryVideosListener {

    private TextView tvLeft, tvRight;
    private ListHistoryVideosAdapter adapter;
    private RecyclerView rvList;
    private Button btnDelete;
    private TextView tvEmpty;

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_history_videos;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        tvLeft = (TextView) view.findViewById(R.id.history_videos_tvLeft);
        tvLeft.setOnClickListener(this);
        tvRight = (TextView) view.findViewById(R.id.history_videos_tvRight);
        tvRight.setOnClickListener(this);
        adapter = new ListHistoryVideosAdapter();
        adapter.setListVideosListener(this);
        rvList = (RecyclerView) view.findViewById(R.id.history_videos_rvList);
        rvList.setAdapter(adapter);
        btnDelete = (Button) view.findViewById(R.id.history_videos_btnDelete);
        btnDelete.setOnClickListener(this);
        tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
        // The empty state's icon and text are set once here; showEmpty later only swaps
        // visibility.
        tvEmpty.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_history_big, 0, 0);
        tvEmpty.setText(R.string.history_videos_empty);
    }

    @Override
    public void onNewViewStateInstance() {
        super.onNewViewStateInstance();
        getPresenter().onNewViewStateInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards each resume to the presenter after the base class has handled it.
        getPresenter().onResume();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showCrouton(int msgId, boolean success) {
        // Passes the message id and the success flag straight to DialogUtil, using the hosting
        // activity.
        DialogUtil.showCrouton(getActivity(), msgId, success);
    }

    @Override
    public void showEmpty(int msgId, int iconId) {
        rvList.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void displayData(List<HistoryVideo> videos) {
        tvEmpty.setVisibility(View.GONE);
        rvList.setVisibility(View.VISIBLE);
        adapter.setVideos(videos);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setEditMode(boolean enable) {
        // The same two header views change role: in edit mode they read select all and cancel with
        // no icons; otherwise they show only the back and trash icons with empty text.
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
        // Items are rebound after the flag changes, so each one reflects the new mode.
        adapter.setEditModeEnabled(enable);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean isEditModeEnabled() {
        return adapter.isEditModeEnabled();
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
    public int getHistoryVideosSize() {
        // Returns 0 when the adapter has no list yet, instead of dereferencing null.
        return adapter.getVideos() != null ? adapter.getVideos().size() : 0;
    }

    @Override
    public void showDialogConfirmDelete() {
        // Abort has no listener; only Delete passes the adapter's current selection to the
        // presenter.
        DialogUtil.showUnrecoverableActionDialog(getContext(), R.string.notice, R.string.unrecoverable_action_prompt,
                R.string.abort, null, R.string.delete,
                (dialog, which) -> getPresenter().onConfirmDeleteSelectedVideos(adapter.getSelectedVideos()));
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
        // For example, with 3 selected the label is formatted with 3 and the button is enabled;
        // with 0 selected it is disabled.
        btnDelete.setText(getString(R.string.delete_pattern, adapter.getSelectedVideos().size()));
        btnDelete.setEnabled(adapter.getSelectedVideos().size() > 0);
    }

    @Override
    public void changeSelectAllText() {
        if (adapter.isEditModeEnabled()) {
            // Shows deselect only when at least one video is selected and all are: 5 of 5 gives
            // deselect, while 3 of 5 or 0 of 0 gives select all.
            tvLeft.setText(adapter.getSelectedVideos().size() > 0 && adapter.getSelectedVideos().size() == adapter.getVideos().size()
                    ? R.string.deselect
                    : R.string.select_all);
        } else {
            // Outside edit mode the left view shows only the back icon, so its text is cleared.
            tvLeft.setText("");
        }
    }

    @Override
    public void navigateBack() {
        getActivity().onBackPressed();
    }

    @NonNull
    @Override
    public HistoryVideosPresenter createPresenter() {
        return new HistoryVideosPresenter();
    }

    @Override
    public void onClick(View v) {
        // The presenter receives the edit-mode flag because the header views act as back and trash
        // in normal mode but as select all and cancel in edit mode.
        switch (v.getId()) {
            case R.id.history_videos_tvLeft:
                getPresenter().onBtnBackClicked(adapter.isEditModeEnabled());
                break;

            case R.id.history_videos_tvRight:
                getPresenter().onBtnTrashClicked(adapter.isEditModeEnabled());
                break;

            case R.id.history_videos_btnDelete:
                getPresenter().onBtnDeleteClicked();
                break;
        }
    }

    @Override
    public void onVideoClicked(HistoryVideo video, boolean editModeEnabled) {
        // Row taps are passed on with the adapter's mode, so the presenter can tell a selection
        // tap from a normal one.
        getPresenter().onHistoryVideoClicked(video, editModeEnabled);
    }

}

package vn.syvira.tevi.view;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

import vn.syvira.tevi.model.HistoryVideo;

/**
 * The view keeps edit mode and the selection, and the presenter reads them back through the
 * getters.
 */
public interface HistoryVideosView extends MvpView {
    void navigateBack();

    void changeBtnDeleteQuantity();

    int getSelectedVideosQuantity();

    boolean isEditModeEnabled();

    void setEditMode(boolean isEditMode);

    void changeSelectAllText();

    void showDialogConfirmDelete();

    void selectAllVideos();

    void deselectAllVideos();

    void displayData(List<HistoryVideo> historyVideoList);

    void showLoading();

    void hideLoading();

    void showEmpty(int msgId, int iconId);

    void showCrouton(int message, boolean isSuccess);

    int getHistoryVideosSize();

    void clearSelectedVideos();
}

/*
 * MVP view contract for the active-downloads screen. Besides list updates, loading and messages,
 * the view holds edit mode and the video selection. A presenter reads these back through
 * isEditModeEnabled, getSelectedVideosQuantity and getDownloadingVideosSize. It uses them to drive
 * the delete-count, select-all and pause-all controls and to clear the selection.
 */
package vn.syvira.tevi.view;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

import vn.syvira.tevi.model.Video;

public interface DownloadingVideosView extends MvpView {
    void navigateBack();

    void showCrouton(int messageId, boolean isSuccess);

    void updateDownloadingVideos(List<Video> videos);

    /**
     * Together with showDialogConfirmDownloadVia3G, this lets a presenter ask before downloading a
     * video over 3G.
     */
    boolean isUsing3G();

    void showDialogConfirmDownloadVia3G(Video video);

    void setEditMode(boolean isEditModeEnabled);

    void showDialogConfirmDelete();

    void changeBtnPauseAllState(boolean isPaused);

    boolean isEditModeEnabled();

    int getDownloadingVideosSize();

    void changeBtnDeleteQuantity();

    void changeSelectAllText();

    int getSelectedVideosQuantity();

    void showLoading();

    void hideLoading();

    void selectAllVideos();

    void deselectAllVideos();

    public void clearSelectedVideos();
}

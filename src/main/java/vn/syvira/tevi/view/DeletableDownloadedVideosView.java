/*
 * MVP view contract for selecting and deleting downloaded videos. The presenter refreshes the
 * list, toggles select-all, updates the delete-count button and asks for confirmation, and it
 * reads the list size back from the view.
 */
package vn.syvira.tevi.view;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

import vn.syvira.tevi.model.Video;

public interface DeletableDownloadedVideosView extends MvpView {

    void navigateBack();

    void changeBtnDeleteQuantity();

    void showDialogDeleteConfirm();

    void updateDownloadedVideo(List<Video> videos);

    void updateSelectAllCheckedState();

    void changeSelectAllText();

    void selectAllVideos();

    void deselectAllVideos();

    int getDownloadedVideosSize();

    void clearSelectedVideos();
}

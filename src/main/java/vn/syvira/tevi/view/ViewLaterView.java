/*
 * Declares a container that shows the view-later videos fragment and navigates back.
 */
package vn.syvira.tevi.view;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface ViewLaterView extends MvpView{
    void showViewLaterVideosFragment();
    void navigateBack();

}

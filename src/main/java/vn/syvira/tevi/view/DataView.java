/*
 * Base MVP view for data screens, offering connectivity and existing-data checks followed by
 * content or error display.
 */
package vn.syvira.tevi.view;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface DataView extends MvpView {
    boolean isOnline();
    boolean hasDataOnUI();
    void showContentView();
    void showErrorView(int imgResId, int msgResId);
}

/*
 * Presenter for the welcome activity whose new-view-state hook does nothing, even with a view
 * attached.
 */
package vn.syvira.tevi.presenter;

import vn.syvira.tevi.view.WelcomeActivityView;

public class WelcomeActivityPresenter extends BasePresenter<WelcomeActivityView> {

    public void onNewViewStateInstance() {
        if (isViewAttached()) {
        }
    }
}

/*
 * Presenter for a welcome page that asks an attached view to load its background image when a new
 * view state is created.
 */
package vn.syvira.tevi.presenter;

import vn.syvira.tevi.view.WelcomePageView;

public class WelcomePagePresenter extends BasePresenter<WelcomePageView> {

    public void onNewViewStateInstance() {
        if (isViewAttached()) {
            getView().loadBackgroundImage();
        }
    }
}

/*
 * Declares a screen that lists RelatedApp entries, with a loading state, an int-message notice
 * carrying a success flag, and back navigation.
 */
package vn.syvira.tevi.view;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

import vn.syvira.tevi.model.network.RelatedApp;

public interface RelatedAppsView extends MvpView{
    void displayRelatedApps(List<RelatedApp> relatedApps);

    void showLoading();

    void hideLoading();

    void showCrouton(int message, boolean isSuccess);

    void navigateBack();
}

/*
 * Declares the settings screen: logout button visibility, opening the app's store page, an
 * int-message notice carrying a success flag, and navigation to related apps.
 */
package vn.syvira.tevi.view;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface SettingsView extends MvpView{

    void hideLogoutButton();

    void showLogoutButton();

    void openAppInStore();

    void showCrouton(int message, boolean isSuccess);

    void navigateToRelatedApps();
}

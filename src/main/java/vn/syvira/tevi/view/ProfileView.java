/*
 * Declares the profile screen. It receives the user account, a list of history videos and a list
 * of local notifications, and it can be asked whether the notifications are already loaded. Login
 * failures and other failures go to separate Throwable handlers.
 */
package vn.syvira.tevi.view;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

import vn.syvira.tevi.model.HistoryVideo;
import vn.syvira.tevi.model.LocalNotificationEnt;
import vn.syvira.tevi.model.UserAccount;

public interface ProfileView extends MvpView{
    void displayUserInfo(UserAccount user);
    void displayHistory(List<HistoryVideo> videos);
    void displayLocalNotifications(List<LocalNotificationEnt> notifications);
    void showLoading();
    void hideLoading();
    void reloadLocalNotificationsHeader(boolean hasNotifications);
    boolean localNotificationsLoaded();
    void showLoginError(Throwable e);
    void showError(Throwable e);
    void smoothScrollToTop();
    void showCoachMarkProfileHistory();
    void navigateToDownloadedVideosPage();
    void navigateToSettings();
}

/*
 * DataView for a notification list. It covers loading, displaying LocalNotificationEnt items, an
 * error built from a Throwable, and an empty state with message and icon.
 */
package vn.syvira.tevi.view;

import java.util.List;

import vn.syvira.tevi.model.LocalNotificationEnt;

public interface LocalNotificationsView extends DataView {

    void showLoading();

    void hideLoading();

    void displayLocalNotifications(List<LocalNotificationEnt> localNotificationEnts);

    void showError(Throwable throwable);

    void showEmpty(int msgId, int iconId);
}

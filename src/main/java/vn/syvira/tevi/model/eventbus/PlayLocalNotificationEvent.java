/*
 * Event object carrying one LocalNotificationEnt reference, stored exactly as passed to the
 * constructor.
 */
package vn.syvira.tevi.model.eventbus;

import vn.syvira.tevi.model.LocalNotificationEnt;

public class PlayLocalNotificationEvent {
    public LocalNotificationEnt localNotificationEnt;

    public PlayLocalNotificationEvent(LocalNotificationEnt localNotificationEnt) {
        this.localNotificationEnt = localNotificationEnt;
    }
}

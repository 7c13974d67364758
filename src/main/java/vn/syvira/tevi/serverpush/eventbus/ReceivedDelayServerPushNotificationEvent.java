/*
 * Carries one ServerNotification as a public field for consumers of the delayed push-notification
 * event.
 */
package vn.syvira.tevi.serverpush.eventbus;

import vn.syvira.tevi.serverpush.models.ServerNotification;

public class ReceivedDelayServerPushNotificationEvent {

    public ServerNotification serverNotification;

    public ReceivedDelayServerPushNotificationEvent(ServerNotification serverNotification) {
        this.serverNotification = serverNotification;
    }
}

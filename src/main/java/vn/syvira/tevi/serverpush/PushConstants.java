/*
 * Holds the extra keys and source types for notification intents; MyGcmListenerService stores
 * NotificationType.SERVER by name() under NOTIFICATION_TYPE.
 */
package vn.syvira.tevi.serverpush;

public class PushConstants {
    /**
     * Key and Value for Notification
     */
    public final static String NOTIFICATION_TYPE = "notification_type";
    public final static String NOTIFICATION_VALUE = "notification_value";

    public enum NotificationType {
        LOCAL,
        SERVER
    }
}

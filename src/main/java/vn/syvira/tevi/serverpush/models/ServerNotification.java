/*
 * Holds one server push notification as Gson reads it from JSON, with capitalised keys mapped onto
 * an id, a message and a typed key-value parameter.
 */
package vn.syvira.tevi.serverpush.models;

import com.google.gson.annotations.SerializedName;

public class ServerNotification {

    @SerializedName("NotifId")
    public int notifId;

    @SerializedName("Params")
    public ServerNotificationParams params;

    @SerializedName("Message")
    public String message;

    public class ServerNotificationParams {
        @SerializedName("Key")
        public ServerNotificationType type;

        @SerializedName("Value")
        public String value;
    }

    public enum ServerNotificationType {
        LINK, APP, VIDEO, CHANNEL
    }
}

/*
 * Notification entry mapped by Gson from keys "1" to "5": an item key, a media type enum, a
 * thumbnail, a description and a long time value. All fields start null or zero.
 */
package vn.syvira.tevi.model;

import com.google.gson.annotations.SerializedName;

import vn.syvira.tevi.base.Constants;

public class LocalNotificationEnt {

    @SerializedName("1")
    public String key;
    @SerializedName("2")
    public Constants.TeviMediaType type;
    @SerializedName("3")
    public String thumbnailUrl;
    @SerializedName("4")
    public String description;
    @SerializedName("5")
    public long time;
}

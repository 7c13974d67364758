/*
 * Gson model of a related app's icon, name, description and download link, read from numeric JSON
 * keys.
 */
package vn.syvira.tevi.model.network;

import com.google.gson.annotations.SerializedName;

public class RelatedApp {
    @SerializedName("1")
    public String iconUrl;

    @SerializedName("2")
    public String appName;

    @SerializedName("3")
    public String description;

    @SerializedName("4")
    public String linkDown;
}

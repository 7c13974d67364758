/*
 * Season record mapped by Gson from keys "1" to "6"; id starts null, and the other strings start
 * empty.
 */
package vn.syvira.tevi.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Season {

    @SerializedName("1")
    public String id;
    @SerializedName("2")
    public String name = "";
    @SerializedName("3")
    public String description = "";
    @SerializedName("4")
    public String thumbnailUrl = "";
    /**
     * This count comes from the JSON and is kept separate from videos.size().
     */
    @SerializedName("5")
    public int videoQuantity;
    @SerializedName("6")
    public List<Video> videos = new ArrayList<>();
    /**
     * This field has no numbered key, so Gson maps it only under the name infoChannel.
     */
    public Channel infoChannel;
}

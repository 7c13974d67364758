/*
 * Trending keyword entry with a title, a media type that defaults to VIDEO, and an item key.
 */
package vn.syvira.tevi.model;

import com.google.gson.annotations.SerializedName;

import vn.syvira.tevi.base.Constants;

public class TopKeywordEnt {

    @SerializedName("1")
    public String title = "";
    @SerializedName("2")
    public Constants.TeviMediaType type = Constants.TeviMediaType.VIDEO;
    @SerializedName("3")
    public String itemKey = "";
}

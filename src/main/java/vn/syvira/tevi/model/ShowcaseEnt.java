/*
 * Showcase banner entry with a title, an image, a media type and an item key, read from keys "1"
 * to "4".
 */
package vn.syvira.tevi.model;

import com.google.gson.annotations.SerializedName;

import vn.syvira.tevi.base.Constants;

public class ShowcaseEnt {

    @SerializedName("1")
    public String title = "";
    @SerializedName("2")
    public String image = "";
    /**
     * The type stays VIDEO when key "3" is absent.
     */
    @SerializedName("3")
    public Constants.TeviMediaType type = Constants.TeviMediaType.VIDEO;
    @SerializedName("4")
    public String itemKey = "";
}

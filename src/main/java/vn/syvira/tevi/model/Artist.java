/*
 * Artist record mapped by Gson from JSON keys "1" to "12" onto named fields. A key absent from the
 * JSON leaves the field initializer in place. That is an empty string for most fields, but null
 * for alias and fullname.
 */
package vn.syvira.tevi.model;

import com.google.gson.annotations.SerializedName;

public class Artist {

    @SerializedName("1")
    public String id = "";
    @SerializedName("2")
    public String name = "";
    /**
     * Unlike most fields here, alias has no initializer, so callers must allow for null.
     */
    @SerializedName("3")
    public String alias;
    @SerializedName("4")
    public String gender = "";
    @SerializedName("5")
    public String birthday = "";
    @SerializedName("6")
    public String description = "";
    @SerializedName("7")
    public String type = "";
    @SerializedName("8")
    public String blood = "";
    @SerializedName("9")
    public String nation = "";
    @SerializedName("10")
    public String avatarUrl = "";
    @SerializedName("11")
    public String linkShare = "";
    @SerializedName("12")
    public String fullname;
}

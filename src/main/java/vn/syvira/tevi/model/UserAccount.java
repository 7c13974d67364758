/*
 * Account data: username and displayName come from keys "1" and "2", and the two URLs map by field
 * name.
 */
package vn.syvira.tevi.model;

import com.google.gson.annotations.SerializedName;

public class UserAccount {

    @SerializedName("1")
    public String username = "";
    @SerializedName("2")
    public String displayName = "";
    public String avatarUrl = "";
    public String coverUrl = "";
}

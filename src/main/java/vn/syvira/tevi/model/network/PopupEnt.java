/*
 * Gson model of a popup holding an image URL, content, button labels, an action type and a link.
 * Every field and enum value is mapped to a numeric JSON key.
 */
package vn.syvira.tevi.model.network;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PopupEnt {
    public enum PopupActionType {
        @SerializedName("0")
        NONE,
        @SerializedName("1")
        OPEN_URL,
        @SerializedName("2")
        VIDEO,
        @SerializedName("3")
        CHANNEL,
        @SerializedName("4")
        APP
    }

    @SerializedName("1")
    public String imgUrl;

    @SerializedName("2")
    public String content;

    @SerializedName("3")
    public List<String> buttonText;

    @SerializedName("4")
    public PopupActionType action;

    @SerializedName("5")
    public String link;
}

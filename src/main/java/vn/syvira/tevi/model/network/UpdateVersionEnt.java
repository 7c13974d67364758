/*
 * Gson model of an update check result, read from numeric JSON keys. It carries update and force
 * flags, a download URL, messages, a hotline and a force-rate-app flag.
 */
package vn.syvira.tevi.model.network;

import com.google.gson.annotations.SerializedName;

public class UpdateVersionEnt {
    @SerializedName("1")
    public boolean isUpdate;

    @SerializedName("2")
    public String url;

    @SerializedName("3")
    public String msg;

    @SerializedName("4")
    public boolean force;

    @SerializedName("5")
    public String whatNew;

    @SerializedName("6")
    public String hotLine;

    @SerializedName("7")
    public boolean forceRateApp;
}

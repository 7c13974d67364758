/*
 * Home screen payload mapped by Gson: a showcase list plus several video and channel lists, each
 * under a numbered key. The keys do not follow field order; "8" and "9" come before "6" and "7".
 * Any list whose key is absent stays null.
 */
package vn.syvira.tevi.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomePageViewEnt {

    @SerializedName("1")
    public List<ShowcaseEnt> showcaseList;
    @SerializedName("2")
    public List<Video> hotVideoList;
    @SerializedName("3")
    public List<Channel> shortFilmChannelList;
    @SerializedName("4")
    public List<Channel> tvshowChannelList;
    @SerializedName("5")
    public List<Channel> entertainmentChannelList;
    @SerializedName("8")
    public List<Channel> cartoonChannelList;
    @SerializedName("9")
    public List<Channel> dramaChannelList;
    @SerializedName("6")
    public List<Video> listVideoHot1;
    @SerializedName("7")
    public List<Video> listVideoHot2;
}

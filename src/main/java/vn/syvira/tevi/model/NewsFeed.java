/*
 * A titled group of videos, read from keys "1" and "2".
 */
package vn.syvira.tevi.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewsFeed {

    @SerializedName("1")
    public String title;
    @SerializedName("2")
    public List<Video> videos;
}

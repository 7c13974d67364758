/*
 * Channel, or series, record mapped by Gson from numbered JSON keys "1" to "20". It nests Genre,
 * Artist and Season objects in lists that start empty rather than null. The fields nation,
 * broadcast and tags start null, and the numeric and boolean fields start at zero or false when
 * their key is absent.
 */
package vn.syvira.tevi.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Channel {

    @SerializedName("1")
    public String id = "";
    @SerializedName("2")
    public String name = "";
    @SerializedName("3")
    public String description = "";
    @SerializedName("4")
    public String nation;
    @SerializedName("5")
    public String broadcast;
    @SerializedName("6")
    public String thumbnailUrl = "";
    @SerializedName("7")
    public String fullImg = "";
    /**
     * The list is filled with full Genre objects, each with its own child genres.
     */
    @SerializedName("8")
    public List<Genre> genres = new ArrayList<>();
    @SerializedName("9")
    public float starRating = 0.0f;
    @SerializedName("10")
    public int viewed = 0;
    @SerializedName("11")
    public List<Artist> artists = new ArrayList<>();
    /**
     * Each Season carries its own videos list, so a channel holds its episodes two levels down.
     */
    @SerializedName("12")
    public List<Season> seasons = new ArrayList<>();
    @SerializedName("13")
    public String linkShare = "";
    @SerializedName("14")
    public String director = "";
    @SerializedName("15")
    public String producer = "";
    @SerializedName("16")
    public int rated;
    /**
     * Gson maps JSON key "17" onto this field.
     */
    @SerializedName("17")
    public boolean isSubscribed;
    @SerializedName("18")
    public long totalUserFollowed;
    @SerializedName("19")
    public String firstVideoKey = "";
    @SerializedName("20")
    public String tags;
}

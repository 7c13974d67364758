/*
 * Genre record that can hold child genres, nested through JSON key "3" into a tree. The list
 * starts empty, and parentGenreId starts as an empty string.
 */
package vn.syvira.tevi.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Genre {

    @SerializedName("1")
    public String id = "";
    @SerializedName("2")
    public String name = "";
    @SerializedName("3")
    public List<Genre> childGenres = new ArrayList<>();
    @SerializedName("4")
    public String parentGenreId = "";
}

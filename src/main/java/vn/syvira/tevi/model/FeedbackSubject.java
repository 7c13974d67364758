/*
 * Feedback subject read by Gson from key "1" for the id and key "2" for the title.
 */
package vn.syvira.tevi.model;

import com.google.gson.annotations.SerializedName;

public class FeedbackSubject {
    @SerializedName("1")
    public int id = 0;
    @SerializedName("2")
    public String title = "";
}

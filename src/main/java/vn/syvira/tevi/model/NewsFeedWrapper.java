/*
 * Groups feed entries under three keys. isMore has no numbered key, so Gson maps it under its
 * field name.
 */
package vn.syvira.tevi.model;

import com.google.gson.annotations.SerializedName;

public class NewsFeedWrapper {

    @SerializedName("1")
    public NewsFeed todayNewsFeed;
    @SerializedName("2")
    public NewsFeed yesterdayNewsFeed;
    @SerializedName("3")
    public NewsFeed olderNewsFeed;

    public boolean isMore;
}

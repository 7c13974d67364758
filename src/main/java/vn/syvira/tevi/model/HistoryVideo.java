/*
 * Watched-video record that Sugar ORM stores in a local table and that Gson can also map by
 * numbered keys. fromVideo and toVideo copy the shared fields between this class and Video. save()
 * stamps updatedTime on every write and then trims the table back to 50 rows. The fields viewed
 * and isHD are marked @Ignore, so they are not stored. A record read back from the database
 * carries 0 and false for them, and toVideo passes those defaults on.
 */
package vn.syvira.tevi.model;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Unique;

public class HistoryVideo extends SugarRecord {

    /**
     * The column is declared unique, so the table holds at most one row per video id.
     */
    @SerializedName("1")
    @Unique
    private String videoId = "";

    @SerializedName("2")
    private String channelTitle = "";

    @SerializedName("3")
    private String title = "";

    @SerializedName("4")
    private String shortDescription = "";

    @SerializedName("5")
    private String thumbnailUrl = "";

    @SerializedName("6")
    private int duration = 0;

    /**
     * This field is not stored in the table, so a loaded row always reads 0 here.
     */
    @SerializedName("9")
    @Ignore
    private int viewed = 0;

    /**
     * This field is not stored either, so a loaded row always reads false.
     */
    @SerializedName("15")
    @Ignore
    private boolean isHD = false;

    @SerializedName("13")
    private String seasonKey;

    /**
     * The time is set only by save(). It has no numbered key, so Gson maps it under its field
     * name.
     */
    private long updatedTime = 0;

    /**
     * The Sugar id and updatedTime are not copied. Saving the result writes it as a new record,
     * and save() sets the time.
     */
    public static HistoryVideo fromVideo(Video src) {
        HistoryVideo video = new HistoryVideo();
        video.setVideoId(src.getVideoId());
        video.setChannelTitle(src.getChannelTitle());
        video.setTitle(src.getTitle());
        video.setShortDescription(src.getShortDescription());
        video.setThumbnailUrl(src.getThumbnailUrl());
        video.setDuration(src.getDuration());
        video.setViewed(src.getViewed());
        video.setHD(src.isHD());
        video.setSeasonKey(src.getSeasonKey());
        return video;
    }

    /**
     * For a record loaded from the database, viewed and isHD arrive as 0 and false, because those
     * columns are not stored.
     */
    public static Video toVideo(HistoryVideo src) {
        Video video = new Video();
        video.setVideoId(src.getVideoId());
        video.setChannelTitle(src.getChannelTitle());
        video.setTitle(src.getTitle());
        video.setShortDescription(src.getShortDescription());
        video.setThumbnailUrl(src.getThumbnailUrl());
        video.setDuration(src.getDuration());
        video.setViewed(src.getViewed());
        video.setHD(src.isHD());
        video.setSeasonKey(src.getSeasonKey());
        return video;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getViewed() {
        return viewed;
    }

    public void setViewed(int viewed) {
        this.viewed = viewed;
    }

    public boolean isHD() {
        return isHD;
    }

    public void setHD(boolean HD) {
        isHD = HD;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getSeasonKey() {
        return seasonKey;
    }

    public void setSeasonKey(String seasonKey) {
        this.seasonKey = seasonKey;
    }

    @Override
    public long save() {
        // The time is stamped before super.save(), so the written row carries the current time.
        setUpdatedTime(System.currentTimeMillis());
        long id = super.save();
        // Keep the history bounded by dropping the oldest entry
        if (HistoryVideo.count(HistoryVideo.class) > 50) {
            HistoryVideo firstHistoryVideo = HistoryVideo.first(HistoryVideo.class);
            if (firstHistoryVideo != null) {
                firstHistoryVideo.delete();
            }
        }
        return id;
    }
}

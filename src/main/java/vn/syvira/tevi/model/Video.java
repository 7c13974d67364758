/*
 * Describes a video both as a gson payload, whose fields map to numeric JSON keys, and as a Sugar
 * ORM table row. Only fields without @Ignore become columns. A Video loaded from the database
 * therefore has its descriptive fields, download batch, sort order, quality and last viewed
 * position, while genres, channels, streams, flags and progress return to their defaults.
 * fromVideo builds a fresh copy that carries only the descriptive fields.
 */
package vn.syvira.tevi.model;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.MultiUnique;

import java.util.ArrayList;
import java.util.List;

/**
 * A row is unique by video id, downloaded quality and batch id together, so the same video can be
 * stored once per quality per batch; saving a row that repeats all three conflicts with the
 * existing one.
 */
@MultiUnique("videoId, downloadedQuality, downloadBatchId")
public class Video extends SugarRecord {
    /**
     * The empty-string and zero defaults here and below are what a key absent from the JSON leaves
     * behind.
     */
    @SerializedName("1") private String videoId = "";
    @SerializedName("2") private String channelTitle = "";
    @SerializedName("3") private String title = "";
    @SerializedName("4") private String shortDescription = "";
    @SerializedName("5") private String thumbnailUrl = "";
    @SerializedName("6") private int duration = 0;
    @SerializedName("7") @Ignore private List<Genre> genreNames = new ArrayList<Genre>();
    @SerializedName("8") @Ignore private List<Channel> channels = new ArrayList<Channel>();
    @SerializedName("9") @Ignore private int viewed = 0;
    @SerializedName("10") @Ignore private String linkShare = "";
    @SerializedName("11") @Ignore private boolean isSingle;
    @SerializedName("12") @Ignore private boolean isSubscribed;
    @SerializedName("13") @Ignore private String seasonKey;
    @SerializedName("14") @Ignore private long dateCreated;
    @SerializedName("15") @Ignore private boolean isHD = false;

    private long downloadBatchId = -1; // id of the batch in which this video was downloaded
    private long downloadSortOrder = 0; // the order when video was downloaded in batch
    /**
     * Not persisted, so a reloaded row reads -1 here and 0 for the percent and sizes below until
     * set again.
     */
    @Ignore private int downloadStatus = -1;
    @Ignore private float downloadingPercent = 0;
    /**
     * No initializer, so this is null until set; it is part of the unique key above.
     */
    private String downloadedQuality; // video quality
    @Ignore private int downloadedSize = 0;
    @Ignore private int videoSize = 0;
    /**
     * Null until setStreams is called; VideoQuality.getVideoQualityFromName reads streamDownloads
     * from it without a null check.
     */
    @Ignore private VideoStream streams;
    /**
     * Persisted, so a saved playback position survives reloading the row.
     */
    private int lastViewedPosition = 0;

    public static Video fromVideo(Video video) {
        Video v = new Video();
        v.setVideoId(video.getVideoId());
        v.setChannelTitle(video.getChannelTitle());
        v.setTitle(video.getTitle());
        v.setShortDescription(video.getShortDescription());
        v.setThumbnailUrl(video.getThumbnailUrl());
        v.setDuration(video.getDuration());
        return v;
    }

    /**
     * Sugar ORM and gson need this no-arg constructor to build instances; because gson goes
     * through it, field initializers survive for keys absent from the JSON.
     */
    public Video() { }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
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

    public int getViewed() {
        return viewed;
    }

    public void setViewed(int viewed) {
        this.viewed = viewed;
    }

    public long getDownloadBatchId() {
        return downloadBatchId;
    }

    public void setDownloadBatchId(long downloadBatchId) {
        this.downloadBatchId = downloadBatchId;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public float getDownloadingPercent() {
        return downloadingPercent;
    }

    public void setDownloadingPercent(float downloadingPercent) {
        this.downloadingPercent = downloadingPercent;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public List<Genre> getGenreNames() {
        return genreNames;
    }

    /**
     * Stores the given list itself, and getGenreNames returns that same list, so changes made
     * through either reference show in this Video.
     */
    public void setGenreNames(List<Genre> genreNames) {
        this.genreNames = genreNames;
    }

    public List<Channel> getChannels() {
        return channels;
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }

    public VideoStream getStreams() {
        return streams;
    }

    public void setStreams(VideoStream streams) {
        this.streams = streams;
    }

    public String getLinkShare() {
        return linkShare;
    }

    public void setLinkShare(String linkShare) {
        this.linkShare = linkShare;
    }

    public boolean isSingle() {
        return isSingle;
    }

    public void setIsSingle(boolean isSingle) {
        this.isSingle = isSingle;
    }

    public String getDownloadedQuality() {
        return downloadedQuality;
    }

    public void setDownloadedQuality(String downloadedQuality) {
        this.downloadedQuality = downloadedQuality;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

    public void setIsSubscribed(boolean isSubscribed) {
        this.isSubscribed = isSubscribed;
    }

    public long getDownloadSortOrder() {
        return downloadSortOrder;
    }

    public void setDownloadSortOrder(long downloadSortOrder) {
        this.downloadSortOrder = downloadSortOrder;
    }

    public String getSeasonKey() {
        return seasonKey;
    }

    public void setSeasonKey(String seasonKey) {
        this.seasonKey = seasonKey;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public boolean isHD() {
        return isHD;
    }

    public void setHD(boolean HD) {
        isHD = HD;
    }

    public int getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(int downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public int getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(int videoSize) {
        this.videoSize = videoSize;
    }

    public int getLastViewedPosition() {
        return lastViewedPosition;
    }

    public void setLastViewedPosition(int lastViewedPosition) {
        this.lastViewedPosition = lastViewedPosition;
    }
}

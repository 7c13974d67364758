/*
 * Holds a video's qualities as two lists, one of stream URLs and one of downloads.
 */
package vn.syvira.tevi.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoStream {
    @SerializedName("1") public String videoId;
    @SerializedName("2") public List<VideoQuality> streamUrls;
    @SerializedName("3") public List<VideoQuality> streamDownloads;
}

/*
 * Holds one stream quality label with its link, plus static helpers over quality lists.
 */
package vn.syvira.tevi.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoQuality {
    @SerializedName("1") public String type;
    @SerializedName("2") public String link;

    /**
     * Scans streamDownloads, not streamUrls, for the first type equal to name ignoring case, e.g.
     * "720P" matches "720p"; returns null if none matches.
     */
    public static VideoQuality getVideoQualityFromName(Video video, String name) {
        for (VideoQuality videoQuality : video.getStreams().streamDownloads) {
            if (videoQuality.type.equalsIgnoreCase(name)) {
                return videoQuality;
            }
        }
        return null;
    }

    public static String[] getListQualityTitles(List<VideoQuality> videoQualities) {
        String[] qualityTitles = new String[videoQualities.size()];
        for (int i = 0; i < qualityTitles.length; ++i) {
            qualityTitles[i] = videoQualities.get(i).type;
        }
        return qualityTitles;
    }

    /**
     * Plain substring test, so "720p" and "1080p60" count as HD while "480p" does not; a null
     * quality throws.
     */
    public static boolean isHDQuality(String quality) {
        // 720p and 1080p count as HD qualities
        return quality.contains("720") || quality.contains("1080");
    }
}

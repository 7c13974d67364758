/*
 * Event object bundling a Video, a VideoQuality, an int position and an offline flag; each is
 * stored as passed, and nothing here checks that the quality belongs to the video's streams.
 */
package vn.syvira.tevi.model.eventbus;

import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.model.VideoQuality;

public class PlayVideoAtPositionEvent {
    public Video video;
    public VideoQuality videoQuality;
    public int position;
    public boolean isPlayOfflineVideo;

    public PlayVideoAtPositionEvent(Video video, VideoQuality videoQuality, int position, boolean isPlayOfflineVideo) {
        this.video = video;
        this.videoQuality = videoQuality;
        this.position = position;
        this.isPlayOfflineVideo = isPlayOfflineVideo;
    }
}

/*
 * Event object pairing a Video with one VideoQuality, both stored exactly as passed to the
 * constructor.
 */
package vn.syvira.tevi.model.eventbus;

import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.model.VideoQuality;

public class DownloadVideoEvent {
    public Video video;
    public VideoQuality videoQuality;

    public DownloadVideoEvent(Video video, VideoQuality videoQuality) {
        this.video = video;
        this.videoQuality = videoQuality;
    }
}

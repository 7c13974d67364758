/*
 * Contract between the player UI and its host: button and rating callbacks, plus accessors for the
 * channel, video and season currently shown.
 */
package vn.syvira.tevi.base;

import vn.syvira.tevi.model.Channel;
import vn.syvira.tevi.model.Season;
import vn.syvira.tevi.model.Video;

/**
 * Player interaction listener
 */
public interface PlayerInteractionListener {
    void onBtnViewLaterClicked();
    void onBtnFollowClicked();
    void onBtnQualityClicked();
    void onBtnShareClicked();
    void onBtnDownloadClicked();
    void onRatingClicked();

    Channel getChannel();
    void setChannel(Channel channel);
    Video getVideo();
    void setVideo(Video video);
    Season getSeason();
    void setSeason(Season season);

    void onChannelTitleClicked();
}

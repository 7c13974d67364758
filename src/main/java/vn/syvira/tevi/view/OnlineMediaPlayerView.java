/*
 * Extends MediaPlayerView with the online player's extra controls: a chapter list that can be
 * shown or hidden with or without animation, and a quality choice exposed both as a VideoQuality
 * and as a stream URL string. It also sets the enabled state of the previous and next buttons.
 */
package vn.syvira.tevi.view;

import vn.syvira.tevi.model.VideoQuality;

public interface OnlineMediaPlayerView extends MediaPlayerView{
    void hideListChapters(boolean animation);
    void showListChapters(boolean animation);
    void hideGroupChapters();
    void showGroupChapters();
    void removeListenToClickOutsideListChapters();
    void listenToClickOutsideListChapters();
    void setCheckBtnListChapters(boolean isCheck);

    /**
     * Takes the season title together with the playing ordinal and the total count, while
     * changeCurrentPlayingVideoOrdinal below takes the same two ints without the title.
     */
    void displayPlayerPlaylist(String seasonTitle, int currentPlayingVideoOrdinal, int totalVideosQuantity);

    void changeBtnViewLaterIcon(boolean isViewLater);

    void changeCurrentPlayingVideoOrdinal(int ordinal, int totalVideosQuantity);

    String getCurrentPlayingVideoQualityStreamUrl();
    VideoQuality getCurrentPlayingVideoQuality();
    void updateCurrentPlayingVideoQuality(VideoQuality quality);
    void updateCurrentPlayingVideoQualityPopup(VideoQuality quality);
    void switchVideoQuality(VideoQuality quality);

    void changeBtnNextVisibility(boolean enabled);

    void changeBtnPreVisibility(boolean enabled);

    void hidePopupQuality();
}

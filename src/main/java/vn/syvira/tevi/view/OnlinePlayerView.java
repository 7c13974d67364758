/*
 * Extends PlayerView with the online player screen's extra operations: season and ordinal display,
 * coach marks, switching among detail, playlist, chapter and suggested-video fragments, quality
 * selection, rating and sharing. Query methods such as isShowCoachMark, isUsing3G,
 * isShowDetailFragment and getCurrentPlayingQuality let a caller read the screen's state before
 * acting.
 */
package vn.syvira.tevi.view;

import java.util.List;

import vn.syvira.tevi.model.Season;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.model.VideoQuality;

public interface OnlinePlayerView extends PlayerView {
    void displaySeasonInfo(Season seasonInfo);
    void changeVideoOrdinalIcon(boolean isUp);
    void showCoachMarkPlayingVideos();
    boolean isShowCoachMark();
    void hideCoachMark();
    /**
     * Carries the chosen quality's position into the confirmation; isUsing3G only reports the
     * network state.
     */
    void showDialogConfirmDownloadVia3G(int videoQualityPosition);
    boolean isUsing3G();
    void hidePlaylistItemDivider();
    void showPlaylistItemDivider();
    boolean isShowDetailFragment();

    void showDetailFragment();
    void showPlaylistFragment();
    void showListChaptersFragment();
    void showSuggestedVideosFragment();
    /**
     * OnlineMediaPlayerView declares the same signatures, so a class implementing both interfaces
     * satisfies each pair with one method; hidePopupQuality below overlaps in the same way.
     */
    void hideGroupChapters();
    void showGroupChapters();
    void showPlaylistFragmentAtBottom();

    void hidePopupQuality();

    void hideSuggestedVideosFragment();

    /**
     * Takes the same List<VideoQuality> type as showActionSheetQualities, so the caller can choose
     * which of the two forms receives the quality list.
     */
    void showPopupQuality(List<VideoQuality> qualities);

    VideoQuality getCurrentPlayingQuality();

    void showRatingDialog();

    void showActionSheetShareOptions();

    void updateCurrentPlayingQuality(VideoQuality quality);

    /**
     * Takes both the playing video and its season, unlike changeVideoOrdinalIcon, which takes only
     * a direction flag.
     */
    void updateVideoOrdinal(Video playingVideo, Season playingSeason);

    void showActionSheetQualities(List<VideoQuality> qualities);
}

/*
 * Declares a season's playlist list. It receives the season's videos, marks the playing video by
 * its id string, and reports results as an int message with a success flag.
 */
package vn.syvira.tevi.view;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

import vn.syvira.tevi.model.Video;

public interface PlayerPlaylistView extends MvpView{
    void displayListVideosInSeason(List<Video> videos);
    void sortVideos();
    void updateCurrentPlayingVideo(String videoId);
    void showActionSheet(Video video);

    void showCrouton(int message, boolean isSuccess);
}

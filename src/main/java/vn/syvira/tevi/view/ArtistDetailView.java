/*
 * MVP view contract for an artist detail screen. It covers the loading state, artist info, a full
 * description that can be shown or hidden, share options and result messages. It also shows the
 * artist's channels, where displayMoreArtistChannels adds a further page after
 * displayArtistChannels.
 */
package vn.syvira.tevi.view;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

import vn.syvira.tevi.model.Artist;
import vn.syvira.tevi.model.Channel;

public interface ArtistDetailView extends MvpView {
    void showLoading();
    void hideLoading();
    void navigateBack();
    void showActionSheetShareOptions();
    void showCrouton(int messageId, boolean isSuccess);
    void showFullDescription(Artist artist);
    void hideFullDescription();
    void displayArtistDetail(Artist artist);
    void displayArtistChannels(List<Channel> channelList);
    void displayMoreArtistChannels(List<Channel> channelList);
}

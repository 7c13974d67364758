/*
 * Shows an artist's full description in its view. When the title is tapped, it posts
 * HideArtistFullDescriptionEvent on the default EventBus, which ArtistDetailPresenter handles by
 * hiding the description.
 */
package vn.syvira.tevi.presenter;

import org.greenrobot.eventbus.EventBus;

import vn.syvira.tevi.model.Artist;
import vn.syvira.tevi.model.eventbus.HideArtistFullDescriptionEvent;
import vn.syvira.tevi.view.ArtistFullDescriptionView;

public class ArtistFullDescriptionPresenter extends BasePresenter<ArtistFullDescriptionView> {

    private Artist artist;

    public ArtistFullDescriptionPresenter(Artist artist) {
        this.artist = artist;
    }

    public void onNewViewStateInstance() {
        if (isViewAttached()) {
            getView().displayArtist(artist);
        }
    }

    public void onTitleClicked() {
        if (isViewAttached()) {
            EventBus.getDefault().post(new HideArtistFullDescriptionEvent());
        }
    }
}

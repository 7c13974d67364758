/*
 * Fetches the top search keywords, shows at most the first five, and turns a clicked keyword into
 * a play or detail event. Each keyword carries a type and an item key. A bare Video, Channel or
 * Artist holding only that key is built and posted.
 */
package vn.syvira.tevi.presenter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import vn.syvira.tevi.base.SubscriberImpl;
import vn.syvira.tevi.model.Artist;
import vn.syvira.tevi.model.Channel;
import vn.syvira.tevi.model.TopKeywordEnt;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.model.eventbus.PlayChannelEvent;
import vn.syvira.tevi.model.eventbus.PlayVideoEvent;
import vn.syvira.tevi.model.eventbus.ShowArtistDetailEvent;
import vn.syvira.tevi.service.NetworkService;
import vn.syvira.tevi.view.HotKeywordsView;

public class HotKeywordsPresenter extends DataPresenter<HotKeywordsView> {

    @Override
    public void loadData() {
        if (isViewAttached()) {
            addSubscription(NetworkService.getTopKeywords()
                    .subscribe(new SubscriberImpl<List<TopKeywordEnt>>() {
                        @Override
                        public void onNext(List<TopKeywordEnt> topKeywordEnts) {
                            // Caps the list shown. With 8 keywords, subList(0, 5) keeps indices 0
                            // to 4; with 3 or 5 the whole list is shown. subList is a view backed
                            // by the fetched list.
                            int maxCount = 5;
                            List<TopKeywordEnt> shownKeywords;
                            if (topKeywordEnts.size() > maxCount) {
                                shownKeywords = topKeywordEnts.subList(0, maxCount);
                            } else {
                                shownKeywords = topKeywordEnts;
                            }

                            getView().displayHotKeywords(shownKeywords);
                            getView().showContentView();
                        }
                    }));
        }
    }

    public void onHotKeywordClicked(TopKeywordEnt topKeywordEnt) {
        if (isViewAttached()) {
            // Types other than VIDEO, CHANNEL and ARTIST match no case and post nothing.
            switch (topKeywordEnt.type) {
                case VIDEO:
                    Video video = new Video();
                    video.setVideoId(topKeywordEnt.itemKey);
                    EventBus.getDefault().post(new PlayVideoEvent(video));
                    break;
                case CHANNEL:
                    Channel channel = new Channel();
                    channel.id = topKeywordEnt.itemKey;
                    EventBus.getDefault().post(new PlayChannelEvent(channel));
                    break;
                case ARTIST:
                    Artist artist = new Artist();
                    artist.id = topKeywordEnt.itemKey;
                    EventBus.getDefault().post(new ShowArtistDetailEvent(artist));
                    break;
            }
        }
    }
}

/*
 * Drives the app's browsing screens on a simulated phone and checks what they show against the
 * fake server's data and its log of requests. Each test starts from openMain, then taps and swipes
 * views picked by id or by text, and reads the outcome from adapters, presenters and the fragments
 * held by MainActivity. Paging is detected by counting how often a path appears in the server's
 * request log, so a load shows up as one more entry for the same path. Small helpers find the
 * overlay fragment, the player fragment and the selected child-genre tab. Timing relies on
 * phone.until polling and on fixed waits after taps that animate or load.
 */
package vn.syvira.tevi;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import device.Phone;
import vn.syvira.tevi.activity.MainActivity;
import vn.syvira.tevi.adapter.ArtistDetailAdapter;
import vn.syvira.tevi.adapter.GridChannelsAdapter;
import vn.syvira.tevi.adapter.ListArtistsAdapter;
import vn.syvira.tevi.adapter.ShowcasePagerAdapter;
import vn.syvira.tevi.adapter.VideoNewsFeedAdapter;
import vn.syvira.tevi.fragment.ArtistDetailFragment;
import vn.syvira.tevi.fragment.ChannelDetailFragment;
import vn.syvira.tevi.fragment.OnlinePlayerFragment;
import vn.syvira.tevi.model.Artist;
import vn.syvira.tevi.model.Channel;
import vn.syvira.tevi.model.NewsFeedWrapper;
import vn.syvira.tevi.model.ShowcaseEnt;
import vn.syvira.tevi.service.NetworkService;
import vn.syvira.tevi.ui.player.MediaService;
import vn.syvira.tevi.util.PrefUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Browsing: showcase, discover, genres, channel and artist pages, news feed, search. */
public class BrowseTest extends PhoneTest {

    /** Opens the main screen with the first-run hints (coach marks) seen, and the player's service at hand. */
    private MainActivity openMain() {
        // The hints are marked as seen before the activity starts, so none of them is laid over
        // the views the tests tap.
        for (String hint : new String[]{"6", "7", "8", "9", "16"}) {
            PrefUtil.setCoachMarkViewed(hint);
        }
        // Done before StartTest.openMain so the service is in place from the activity's first
        // start; the returned service isn't needed here.
        phone.bindable(MediaService.class);
        return StartTest.openMain(phone);
    }

    /**
     * Each showcase page is tapped in turn, and the screen it opens is matched by id against the
     * adapter's item. Back is pressed between taps, and the player is checked to be gone before
     * each player check, so that check reads a freshly opened player.
     */
    @Test
    public void showcaseItemOpensArtistWebPageVideoOrChannel() {
        MainActivity main = openMain();
        ViewPager showcase = main.findViewById(R.id.showcase);
        // The list is read once and pages are addressed by index, so the asserts depend on the
        // server's order described below.
        List<ShowcaseEnt> items = ((ShowcasePagerAdapter) showcase.getAdapter()).getShowcaseList();
        // The server's showcase: a video, a channel, an artist and a web page, in that order.
        tapShowcase(showcase, 2);
        assertEquals(items.get(2).itemKey, ((ArtistDetailFragment) overlay(main)).getPresenter().getArtist().id);
        phone.back();
        tapShowcase(showcase, 3); // a web page of one of the app's channels: the app takes the link
        // The link's key must end in "." plus the opened channel's id plus ".html": a key ending
        // ".abc.html" passes only when the player shows channel "abc".
        assertTrue(items.get(3).itemKey.endsWith("." + player(main).getChannel().id + ".html"));
        phone.back();
        // Back closed the player that the link opened, so the video check below cannot pass on a
        // leftover fragment.
        assertNull(main.getPlayerFragment());
        tapShowcase(showcase, 0);
        assertEquals(items.get(0).itemKey, player(main).getVideo().getVideoId());
        phone.back(); // the player closes
        assertNull(main.getPlayerFragment());
        tapShowcase(showcase, 1);
        assertEquals(items.get(1).itemKey, player(main).getChannel().id);
    }

    /**
     * A "#n" suffix picks the n-th matching view, counting from 1; the profile tab, child 3 of the
     * tab widget, is tapped as "#4", so "#2" here is the second tab.
     */
    @Test
    public void discoverShowsKeywordsAndGenresAndOpensThem() {
        MainActivity main = openMain();
        phone.tap("layout_tab_item_ivIcon#2");
        // Both a keyword and a genre name must show on the discover page.
        assertTrue(phone.shows("Minh Khang") && phone.shows("Tình cảm"));
        phone.tap("primary_genres_tvTVShow");
        assertEquals("TV Show", ((TextView) main.findViewById(R.id.genres_tvGenreName)).getText().toString());
        phone.back();
        phone.tap("Phim ngắn#2"); // the header of the short film section
        assertEquals("Phim ngắn", ((TextView) main.findViewById(R.id.genres_tvGenreName)).getText().toString());
        phone.back();
        // A child genre opens its primary genre's page with that child tab selected.
        phone.tap("Hài hước");
        assertEquals("Phim ngắn", ((TextView) main.findViewById(R.id.genres_tvGenreName)).getText().toString());
        assertEquals("Hài hước", childTab(main));
        phone.back();
        phone.tap("Chuyện tình Sài Gòn"); // a keyword for a channel
        // A channel keyword opens the player on that channel.
        assertEquals("tuCF6u68Ggugz", player(main).getChannel().id);
    }

    @Test
    public void genrePageSwitchesPrimaryAndChildFiltersPagesAndOpensChannel() {
        MainActivity main = openMain();
        phone.tap("layout_tab_item_ivIcon#2");
        phone.tap("primary_genres_tvShortFilm");
        String all = "channels/genre/QCDFuhwng04rB"; // Phim ngắn, 12 channels: two pages of 10
        assertEquals(10, grid().getAdapter().getItemCount());
        // The request count is taken before paging, so a load of the second page raises it by
        // exactly one.
        int loads = requests(all);
        // The loop stops as soon as that one extra request is logged, or after five swipes,
        // whichever comes first.
        for (int i = 0; i < 5 && requests(all) == loads; i++) {
            phone.swipe("grid_channels_rvGrid", "up");
        }
        // 10 from the first page plus the remaining 2 from the second page.
        assertEquals(12, grid().getAdapter().getItemCount());
        phone.tap("genres_ckbFilter");
        phone.tap("Hot");
        // One more request comes from the paging above and at least one from the reload the filter
        // causes, hence loads + 2.
        assertTrue(requests(all) >= loads + 2);
        List<Channel> hot = ((GridChannelsAdapter) grid().getAdapter()).getChannels();
        // Checks that view counts never increase down the list: 90, 90, 40 passes, but 40 followed
        // by 90 fails.
        for (int i = 1; i < hot.size(); i++) {
            assertTrue(hot.get(i - 1).viewed >= hot.get(i).viewed);
        }
        phone.swipe("child_genres_viewPager", "left");
        assertEquals("Tình cảm", childTab(main));
        // The next child tab shows its own 3 channels, not the 12 of the tab before it.
        assertEquals(3, grid().getAdapter().getItemCount());
        // Tapping the genre name reopens the chooser of primary genres.
        phone.tap("genres_groupGenreName");
        phone.tap("primary_genres_tvFilm");
        assertEquals("Phim", ((TextView) main.findViewById(R.id.genres_tvGenreName)).getText().toString());
        // Switching the primary genre fetches that genre's list of child genres.
        assertTrue(Phone.server().requests().contains("genres/list/sGptHLCxkVmxN"));
        Channel first = ((GridChannelsAdapter) grid().getAdapter()).getChannels().get(0);
        phone.tap(first.name);
        assertEquals(first.firstVideoKey, player(main).getVideo().getVideoId()); // a listed channel plays its first video
    }

    @Test
    public void genrePagePagesAfterAFailedPageAndReloadsAFailedFirstPageOnReconnect() {
        openMain();
        phone.tap("layout_tab_item_ivIcon#2");
        phone.tap("primary_genres_tvShortFilm"); // 12 channels: two pages of 10
        assertEquals(12, pageAfterAFailedPage("grid_channels_rvGrid", "channels/genre/QCDFuhwng04rB"));
        // With the API down, the swipe below fails the first load of the neighbouring child page.
        Phone.server().apiDown(true);
        phone.swipe("child_genres_viewPager", "left"); // the page after, "Hài hước", is made and its first load fails
        // Waits until the failed request has actually been made, so the failure happens while the
        // API is still down.
        assertTrue(phone.until(() -> requests("channels/genre/yd3TAvHne1b2z") > 0));
        // Gives the failed load time to be handled before the server recovers, so the page is left
        // empty instead of loaded.
        phone.waitMs(1000);
        Phone.server().apiDown(false);
        phone.swipe("child_genres_viewPager", "left");
        // Showing the failed page does not retry its load on its own, so it stays empty.
        assertEquals(0, grid().getAdapter().getItemCount());
        // Dropping and restoring wifi is what brings the failed first page to load again.
        phone.wifi(false);
        phone.wifi(true);
        assertTrue(phone.until(() -> grid().getAdapter().getItemCount() > 0));
    }

    @Test
    public void channelDetailFromPlayerShowsInfoTagsArtistsSharesFollowsAndFullDescription() {
        MainActivity main = openMain();
        tapShowcase(main.findViewById(R.id.showcase), 0); // a video of channel "Chuyện tình Sài Gòn"
        phone.waitMs(1500); // the player shows its channel after loading the video's detail
        phone.tap("channel_info_groupTitle");
        ChannelDetailFragment detail = (ChannelDetailFragment) overlay(main);
        Channel channel = detail.getPresenter().getChannel();
        assertEquals("tuCF6u68Ggugz", channel.id);
        assertTrue(phone.shows("Chuyện tình Sài Gòn") && phone.shows("Phạm Thu Hà")); // title, director

        phone.tap("channel_detail_btnShare");
        // Picks the copy-link entry from the share choices.
        phone.tap(phone.app.getString(R.string.copy_link));
        ClipboardManager clipboard = (ClipboardManager) phone.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold exactly the channel's share link.
        assertEquals(channel.linkShare, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        phone.tap("channel_detail_btnFollow");
        phone.tap("dialog_login_btnLoginFB"); // following asks to sign in first
        // After sign-in the follow is sent, and is seen as the subscribe request for this channel.
        assertTrue(phone.until(() -> Phone.server().requests().contains("users/subscribe-channel/tuCF6u68Ggugz")));

        // The minimized player sits over the lower part of the list, where a swipe would drag it
        // back up: the list is scrolled to the rows below instead.
        scrollToTop("channel_detail_rvList", 1); // the description
        phone.tap("expandable_description_btnMore");
        assertTrue(phone.shows("channel_detail_full_description_tvDescription"));
        phone.tap("channel_detail_full_description_groupTitle");
        // Tapping the title closes the full description again.
        assertFalse(phone.shows("channel_detail_full_description_tvDescription"));

        scrollToTop("channel_detail_rvList", 4); // the genre tags
        // A genre tag opens the genre page with that tag as the selected child tab.
        phone.tap("Tình cảm");
        phone.waitMs(1000); // the genre page opens once the player has minimized
        assertEquals("Tình cảm", childTab(main));
        // Back returns to the channel detail, whose list is still there to scroll.
        phone.back();
        scrollToTop("channel_detail_rvList", 5); // the artists
        phone.tap("artist_list_item_ivAvatar#1"); // left of the minimized player
        // The first avatar belongs to the channel's first artist.
        assertEquals(channel.artists.get(0).id, ((ArtistDetailFragment) overlay(main)).getPresenter().getArtist().id);
    }

    @Test
    public void artistDetailShowsInfoPagesChannelsSharesAndFullDescription() {
        MainActivity main = openMain();
        phone.tap("layout_tab_item_ivIcon#2");
        phone.tap("Minh Khang"); // a keyword for an artist with 12 channels: two pages of 10
        Artist artist = ((ArtistDetailFragment) overlay(main)).getPresenter().getArtist();
        assertEquals("4bu46X93gDofO", artist.id);
        // The header shows the artist's full name and nation.
        assertTrue(phone.shows(artist.fullname) && phone.shows(artist.nation));

        phone.tap("artist_detail_btnShare");
        phone.tap(phone.app.getString(R.string.copy_link));
        ClipboardManager clipboard = (ClipboardManager) phone.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(artist.linkShare, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Opens the full description, which the cancel button then closes.
        phone.tap("artist_detail_btnMore");
        assertTrue(phone.shows("artist_detail_full_description_tvDescription"));
        phone.tap("artist_detail_full_description_btnCancel");
        assertFalse(phone.shows("artist_detail_full_description_tvDescription"));

        // The loops and asserts below reread this one list, so they see the second page only if
        // the adapter adds to it.
        List<Channel> shown = ((ArtistDetailAdapter) ((RecyclerView) phone.find("artist_detail_rvList")).getAdapter()).getChannels();
        assertEquals(10, shown.size());
        // Up to eight swipes, stopping as soon as the second page has arrived.
        for (int i = 0; i < 8 && shown.size() == 10; i++) {
            phone.swipe("artist_detail_rvList", "up");
        }
        // 10 from the first page plus 2 from the second.
        assertEquals(12, shown.size());
        Channel last = shown.get(11);
        // Scrolls on until the last channel's name shows, at most four more swipes, so that the
        // tap lands on it.
        for (int i = 0; i < 4 && !phone.shows(last.name); i++) {
            phone.swipe("artist_detail_rvList", "up");
        }
        phone.tap(last.name);
        // A channel row plays that channel's first video.
        assertEquals(last.firstVideoKey, player(main).getVideo().getVideoId());
    }

    @Test
    public void newsFeedAsksToSignInThenShowsFollowedChannelsVideosInPages() {
        openMain();
        phone.tap("layout_tab_item_ivIcon#3");
        // While logged out the feed shows only the sign-in prompt, so the flow signs in from
        // there.
        phone.tap("newsfeed_btnLogin"); // the prompt a logged-out user sees
        phone.tap("dialog_login_btnLoginFB");
        assertTrue(PrefUtil.isUserLogin());

        phone.tap("layout_tab_item_ivIcon#2");
        phone.tap("Nhanh như chớp"); // a keyword for a channel
        phone.waitMs(1500); // the player shows the channel once it has loaded
        phone.tap("channel_info_btnFollow");
        // The follow from the player is sent as a subscribe request for this channel.
        assertTrue(Phone.server().requests().contains("users/subscribe-channel/NqKJO6RpOQjV8"));
        phone.back(); // the player closes
        // The same account follows four channels of 8 videos on another phone: more than a page.
        List<Boolean> followed = new ArrayList<>();
        for (String channel : new String[]{"BpKLvFWJKcWXO", "L2N8Hxjd8pazL", "vf9JDxfT26wnW", "6jBZQhtGOpxGF"}) {
            // Subscribes go straight through NetworkService as the same signed-in user; each
            // result arrives asynchronously and is collected in followed.
            NetworkService.subscribeChannel(channel).subscribe(followed::add);
        }
        // All four follows must be acknowledged before the feed is opened, or the feed could miss
        // some of them.
        assertTrue(phone.until(() -> followed.size() == 4));

        phone.tap("layout_tab_item_ivIcon#3");
        VideoNewsFeedAdapter feed = (VideoNewsFeedAdapter) ((RecyclerView) phone.find("newsfeed_rvList")).getAdapter();
        // The first page holds 30 videos, summed over the today, yesterday and older sections.
        assertEquals(30, videos(feed.getData())); // the first page
        // Up to 20 swipes, stopping once any video beyond the first 30 has been added.
        for (int i = 0; i < 20 && videos(feed.getData()) == 30; i++) {
            phone.swipe("newsfeed_rvList", "up");
        }
        assertTrue(videos(feed.getData()) > 30);
    }

    @Test
    public void searchShowsHotKeywordsThenVideosChannelsArtistsInPagesForEachNewKeyword() {
        MainActivity main = openMain();
        phone.tap("home_btnSearch");
        assertTrue(phone.shows("Minh Khang")); // a hot keyword
        phone.type("search_etSearch", "tinh"); // accents need not be typed
        // The videos tab shows a first page of 10 results.
        assertEquals(10, count("grid_videos_rvGrid"));
        for (int i = 0; i < 5 && count("grid_videos_rvGrid") == 10; i++) {
            phone.swipe("grid_videos_rvGrid", "up");
        }
        // 10 from the first page plus 10 from the second.
        assertEquals(20, count("grid_videos_rvGrid"));
        phone.swipe("search_result_viewPager", "left");
        // The channels tab loads its own first page of 10.
        assertEquals(10, count("grid_channels_rvGrid"));

        phone.type("search_etSearch", "nguyen"); // only the full names of 12 artists match
        // The tab on screen (channels) finds nothing for the new keyword.
        assertTrue(phone.shows(phone.app.getString(R.string.search_no_result)));
        phone.swipe("search_result_viewPager", "left"); // the artists tab, made after the new keyword
        assertEquals(10, count("list_artists_rvList"));
        for (int i = 0; i < 5 && count("list_artists_rvList") == 10; i++) {
            phone.swipe("list_artists_rvList", "up");
        }
        // 10 from the first page plus the last 2 of the 12 matching artists.
        assertEquals(12, count("list_artists_rvList"));
        Artist last = ((ListArtistsAdapter) ((RecyclerView) phone.find("list_artists_rvList")).getAdapter()).getArtists().get(11);
        // Scrolls until the last artist's alias shows, at most four swipes, so the tap reaches its
        // row.
        for (int i = 0; i < 4 && !phone.shows(last.alias); i++) {
            phone.swipe("list_artists_rvList", "up");
        }
        phone.tap(last.alias);
        // An artist row opens that artist's detail in the overlay.
        assertEquals(last.id, ((ArtistDetailFragment) overlay(main)).getPresenter().getArtist().id);
    }

    /**
     * A watcher added to the search box must be told of the change, and the "before" and "on"
     * callbacks must come in equal numbers; two "before" with one "on" fails.
     */
    @Test
    public void searchBoxTellsItsWatcherOfEachChangeOnce() {
        openMain();
        phone.tap("home_btnSearch");
        List<String> calls = new ArrayList<>();
        ((EditText) phone.find("search_etSearch")).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                calls.add("before");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calls.add("on");
            }

            @Override
            public void afterTextChanged(Editable s) {
                calls.add("after");
            }
        });
        phone.type("search_etSearch", "t");
        assertTrue(calls.contains("on"));
        assertEquals(Collections.frequency(calls, "before"), Collections.frequency(calls, "on"));
    }

    @Test
    public void searchTabsPageAfterAFailedPage() {
        openMain();
        phone.tap("home_btnSearch");
        phone.type("search_etSearch", "tinh");
        // Two pages of 10 videos.
        assertEquals(20, pageAfterAFailedPage("grid_videos_rvGrid", "searchs/video"));
        phone.swipe("search_result_viewPager", "left");
        // 12 channels: a full page of 10 plus 2.
        assertEquals(12, pageAfterAFailedPage("grid_channels_rvGrid", "searchs/channel"));
        // The artist tab is created only after the new keyword is typed, so it loads its results
        // for that keyword.
        phone.type("search_etSearch", "nguyen");
        phone.swipe("search_result_viewPager", "left");
        assertEquals(12, pageAfterAFailedPage("list_artists_rvList", "searchs/artist"));
    }

    private int count(String list) {
        // The item count of the adapter behind the list with that id.
        return ((RecyclerView) phone.find(list)).getAdapter().getItemCount();
    }

    private static int videos(NewsFeedWrapper feed) {
        // All three sections must be non-null; the result is their video counts added together.
        return feed.todayNewsFeed.videos.size() + feed.yesterdayNewsFeed.videos.size() + feed.olderNewsFeed.videos.size();
    }

    /** The selected child genre tab of the genre page, or null when none shows. */
    private static String childTab(MainActivity main) {
        // findViewById gives null while the genre page is not on screen, which is treated as no
        // selected tab.
        TabLayout tabs = main.findViewById(R.id.child_genres_tabLayout);
        // A selected position of -1, meaning no tab is selected, also yields null.
        return tabs == null || tabs.getSelectedTabPosition() < 0 ? null
                : tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString();
    }

    private void scrollToTop(String list, int position) {
        RecyclerView view = (RecyclerView) phone.find(list);
        ((LinearLayoutManager) view.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        // Lets the scroll and layout finish before the caller taps a row.
        phone.waitMs(500);
    }

    private RecyclerView grid() {
        return (RecyclerView) phone.find("grid_channels_rvGrid");
    }

    private static int requests(String path) {
        // Counts only log entries equal to the path, so an entry with anything added to that path
        // is not counted.
        return Collections.frequency(Phone.server().requests(), path);
    }

    /** Swipes the (auto-scrolling) showcase to the page and taps it. */
    private void tapShowcase(ViewPager showcase, int page) {
        // The showcase turns pages by itself, so the current page is rechecked after every swipe:
        // a swipe left moves forward, so going from page 0 to page 2 takes two left swipes when no
        // automatic turn happens in between.
        while (showcase.getCurrentItem() != page) {
            phone.swipe("showcase", showcase.getCurrentItem() < page ? "left" : "right");
        }
        phone.tap("showcase");
        // Gives the tapped item's screen time to open before the caller checks it.
        phone.waitMs(1000);
    }

    private static OnlinePlayerFragment player(MainActivity main) {
        return (OnlinePlayerFragment) main.getPlayerFragment();
    }

    private static Fragment overlay(MainActivity main) {
        // Whatever fragment currently sits in the overlay container; callers cast it to the detail
        // page they expect.
        return main.getSupportFragmentManager().findFragmentById(R.id.overlay_fragment_container);
    }
}

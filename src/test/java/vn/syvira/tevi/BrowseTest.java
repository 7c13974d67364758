package vn.syvira.tevi;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import device.Phone;
import vn.syvira.tevi.activity.MainActivity;
import vn.syvira.tevi.adapter.GridChannelsAdapter;
import vn.syvira.tevi.adapter.ShowcasePagerAdapter;
import vn.syvira.tevi.fragment.ArtistDetailFragment;
import vn.syvira.tevi.fragment.OnlinePlayerFragment;
import vn.syvira.tevi.model.Channel;
import vn.syvira.tevi.model.ShowcaseEnt;
import vn.syvira.tevi.ui.player.MediaService;
import vn.syvira.tevi.util.PrefUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Browsing: showcase, discover, genres, channel and artist pages, news feed, search. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    private final Phone phone = new Phone();

    @BeforeClass
    public static void boot() throws IOException {
        Phone.boot();
    }

    @AfterClass
    public static void halt() {
        Phone.halt();
    }

    /** Opens the main screen with the first-run hints (coach marks) seen, and the player's service at hand. */
    private MainActivity openMain() {
        for (String hint : new String[]{"6", "7", "8", "9", "16"}) {
            PrefUtil.setCoachMarkViewed(hint);
        }
        phone.bindable(MediaService.class);
        return StartTest.openMain(phone);
    }

    @Test
    public void showcaseItemOpensArtistBrowserVideoOrChannel() {
        MainActivity main = openMain();
        ViewPager showcase = main.findViewById(R.id.showcase);
        List<ShowcaseEnt> items = ((ShowcasePagerAdapter) showcase.getAdapter()).getShowcaseList();
        // The server's showcase: a video, a channel, an artist and a web page, in that order.
        tapShowcase(showcase, 2);
        assertEquals(items.get(2).itemKey, ((ArtistDetailFragment) overlay(main)).getPresenter().getArtist().id);
        phone.back();
        tapShowcase(showcase, 3);
        Intent browser = phone.others().get(phone.others().size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(items.get(3).itemKey, browser.getDataString());
        tapShowcase(showcase, 0);
        assertEquals(items.get(0).itemKey, player(main).getVideo().getVideoId());
        phone.back(); // the player closes
        tapShowcase(showcase, 1);
        assertEquals(items.get(1).itemKey, player(main).getChannel().id);
    }

    @Test
    public void discoverShowsKeywordsAndGenresAndOpensThem() {
        MainActivity main = openMain();
        phone.tap("layout_tab_item_ivIcon#2");
        assertTrue(phone.shows("Minh Khang") && phone.shows("Tình cảm"));
        phone.tap("primary_genres_tvTVShow");
        assertEquals("TV Show", ((TextView) main.findViewById(R.id.genres_tvGenreName)).getText().toString());
        phone.back();
        phone.tap("Hài hước");
        assertEquals("Phim ngắn", ((TextView) main.findViewById(R.id.genres_tvGenreName)).getText().toString());
        TabLayout childTabs = main.findViewById(R.id.child_genres_tabLayout);
        assertEquals("Hài hước", childTabs.getTabAt(childTabs.getSelectedTabPosition()).getText().toString());
        phone.back();
        phone.tap("Chuyện tình Sài Gòn"); // a keyword for a channel
        assertEquals("tuCF6u68Ggugz", player(main).getChannel().id);
    }

    @Test
    public void genrePageSwitchesPrimaryAndChildFiltersPagesAndOpensChannel() {
        MainActivity main = openMain();
        phone.tap("layout_tab_item_ivIcon#2");
        phone.tap("primary_genres_tvShortFilm");
        String all = "channels/genre/QCDFuhwng04rB"; // Phim ngắn, 12 channels: two pages of 10
        assertEquals(10, grid().getAdapter().getItemCount());
        for (int i = 0; i < 5 && requests(all) < 2; i++) {
            phone.swipe("grid_channels_rvGrid", "up");
        }
        assertEquals(12, grid().getAdapter().getItemCount());
        phone.tap("genres_ckbFilter");
        phone.tap("Hot");
        assertTrue(requests(all) >= 3);
        List<Channel> hot = ((GridChannelsAdapter) grid().getAdapter()).getChannels();
        for (int i = 1; i < hot.size(); i++) {
            assertTrue(hot.get(i - 1).viewed >= hot.get(i).viewed);
        }
        phone.swipe("child_genres_viewPager", "left");
        TabLayout childTabs = main.findViewById(R.id.child_genres_tabLayout);
        assertEquals("Tình cảm", childTabs.getTabAt(childTabs.getSelectedTabPosition()).getText().toString());
        assertEquals(3, grid().getAdapter().getItemCount());
        phone.tap("genres_groupGenreName");
        phone.tap("primary_genres_tvFilm");
        assertEquals("Phim", ((TextView) main.findViewById(R.id.genres_tvGenreName)).getText().toString());
        assertTrue(Phone.server().requests().contains("genres/list/sGptHLCxkVmxN"));
        Channel first = ((GridChannelsAdapter) grid().getAdapter()).getChannels().get(0);
        phone.tap(first.name);
        assertEquals(first.firstVideoKey, player(main).getVideo().getVideoId()); // a listed channel plays its first video
    }

    private RecyclerView grid() {
        return (RecyclerView) phone.find("grid_channels_rvGrid");
    }

    private static int requests(String path) {
        return Collections.frequency(Phone.server().requests(), path);
    }

    /** Swipes the (auto-scrolling) showcase to the page and taps it. */
    private void tapShowcase(ViewPager showcase, int page) {
        while (showcase.getCurrentItem() != page) {
            phone.swipe("showcase", showcase.getCurrentItem() < page ? "left" : "right");
        }
        phone.tap("showcase");
        phone.waitMs(1000);
    }

    private static OnlinePlayerFragment player(MainActivity main) {
        return (OnlinePlayerFragment) main.getPlayerFragment();
    }

    private static Fragment overlay(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.overlay_fragment_container);
    }
}

// Stands in for the app's backend (not served): the content catalogue of the stand-in API server,
// read once from the JSON files in stubs/data (genres, artists, channels with seasons and videos,
// and app.json for everything else).
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The content, indexed by id. Counters (views) are mutable and are only touched under the
 * backend's lock; everything else is fixed after loading.
 */
final class Catalog {

    static final class Genre {
        String id;
        String name;
        List<Genre> children = new ArrayList<>();
        transient String parentId = "";
    }

    static final class Artist {
        String id, alias, fullname, name, gender, birthday, type, blood, nation, description;
    }

    static final class Channel {
        String id, name, description, director, producer, nation, broadcast;
        List<String> genres;
        List<String> artists;
        int views;
        long followers;
        /** [average score, number of ratings] before any user of this server rated. */
        float[] rating;
        List<Season> seasons;
        transient List<Video> videos = new ArrayList<>();
        transient String primaryId;
        transient long newest;
    }

    static final class Season {
        String id, name, description;
        List<Video> videos;
        transient Channel channel;
    }

    static final class Video {
        String id, title;
        int sec;
        int ageH;
        int views;
        boolean hd;
        transient Season season;
        transient Channel channel;
        transient long created;

        List<String> qualities() {
            return hd ? Arrays.asList("360p", "480p", "720p") : Arrays.asList("360p", "480p");
        }
    }

    /** The parts of app.json read field by field. */
    static final class App {
        String allGenreName;
        List<String> newsFeedTitles;
        Home home;
        List<Item> showcase;
        List<Item> topKeywords;
        List<JsonObject> feedbackSubjects;
        List<RelatedApp> relatedApps;
        List<Item> notifications;
        Popup popup;
        Version version;
    }

    static final class Home {
        LinkedHashMap<String, String> sections;
        int channelsPerSection, hotVideos, channelVideos;
    }

    static final class Item {
        String title, type, key, text;
        int ageH;
    }

    static final class RelatedApp {
        String name, description, store;
    }

    static final class Popup {
        String content, action, link;
        List<String> buttons;
        int showsPerDevice;
    }

    static final class Version {
        String latest, url, msg, whatNew, hotLine;
        boolean force, forceRateApp;
    }

    private static final class GenresFile { List<Genre> genres; }
    private static final class ArtistsFile { List<Artist> artists; }
    private static final class ChannelsFile { List<Channel> channels; }

    final Map<String, Genre> genres = new LinkedHashMap<>();
    final List<Artist> artists;
    final Map<String, Artist> artistById = new LinkedHashMap<>();
    final List<Channel> channels;
    final Map<String, Channel> channelById = new LinkedHashMap<>();
    final Map<String, Season> seasonById = new LinkedHashMap<>();
    final List<Video> videos = new ArrayList<>();
    final Map<String, Video> videoById = new LinkedHashMap<>();
    final App app;
    /** Base names (no size suffix, no extension) of every picture the data names. */
    final Set<String> imageNames = new LinkedHashSet<>();
    final long loadedAt;

    private Catalog(File dir, long now) throws IOException {
        Gson gson = new Gson();
        loadedAt = now;
        List<Genre> primaries = read(gson, new File(dir, "genres.json"), GenresFile.class).genres;
        artists = read(gson, new File(dir, "artists.json"), ArtistsFile.class).artists;
        channels = read(gson, new File(dir, "channels.json"), ChannelsFile.class).channels;
        app = read(gson, new File(dir, "app.json"), App.class);

        for (Genre p : primaries) {
            genres.put(p.id, p);
            for (Genre c : p.children) {
                c.parentId = p.id;
                genres.put(c.id, c);
            }
        }
        for (Artist a : artists) {
            artistById.put(a.id, a);
            imageNames.add("a_" + a.id);
        }
        for (Channel c : channels) {
            channelById.put(c.id, c);
            imageNames.add("c_" + c.id);
            Genre first = genres.get(c.genres.get(0));
            c.primaryId = first.parentId.isEmpty() ? first.id : first.parentId;
            for (Season s : c.seasons) {
                s.channel = c;
                seasonById.put(s.id, s);
                for (Video v : s.videos) {
                    v.season = s;
                    v.channel = c;
                    v.created = now - v.ageH * 3_600_000L;
                    c.newest = Math.max(c.newest, v.created);
                    c.videos.add(v);
                    videos.add(v);
                    videoById.put(v.id, v);
                    imageNames.add("v_" + v.id);
                }
            }
        }
        for (int i = 1; i <= app.showcase.size(); i++) {
            imageNames.add("s_" + i);
        }
        for (int i = 1; i <= app.relatedApps.size(); i++) {
            imageNames.add("app_" + i);
        }
        imageNames.add("popup");
    }

    static Catalog load(File dir, long now) throws IOException {
        return new Catalog(dir, now);
    }

    private static <T> T read(Gson gson, File file, Class<T> type) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, type);
        }
    }

    /** The data folder: stubs/data of the project, found upwards from the working directory. */
    static File findDataDir() {
        for (File f = new File("").getAbsoluteFile(); f != null; f = f.getParentFile()) {
            File dir = new File(f, "stubs/data");
            if (new File(dir, "channels.json").isFile()) {
                return dir;
            }
        }
        throw new IllegalStateException("stubs/data not found above " + new File("").getAbsolutePath());
    }

    /** Channels tagged with the genre, or with any child of it when it is a primary genre. */
    List<Channel> channelsInGenre(String genreId) {
        List<Channel> result = new ArrayList<>();
        for (Channel c : channels) {
            for (String g : c.genres) {
                if (g.equals(genreId) || genres.get(g).parentId.equals(genreId)) {
                    result.add(c);
                    break;
                }
            }
        }
        return result;
    }

    List<Channel> channelsOfArtist(String artistId) {
        List<Channel> result = new ArrayList<>();
        for (Channel c : channels) {
            if (c.artists.contains(artistId)) {
                result.add(c);
            }
        }
        return result;
    }

    List<Genre> genresOf(Channel c) {
        List<Genre> result = new ArrayList<>();
        for (String id : c.genres) {
            result.add(genres.get(id));
        }
        return Collections.unmodifiableList(result);
    }

    /** Lowercase, without diacritics (đ counts as d), whitespace collapsed: for searching. */
    static String fold(String s) {
        String d = Normalizer.normalize(s.replace('đ', 'd').replace('Đ', 'D'), Normalizer.Form.NFD);
        return d.replaceAll("\\p{M}+", "").toLowerCase(Locale.ROOT).replaceAll("\\s+", " ").trim();
    }

    /** True when every word of the keyword occurs in one of the texts, ignoring case and accents. */
    static boolean matches(String keyword, String... texts) {
        String k = fold(keyword);
        if (k.isEmpty()) {
            return false;
        }
        StringBuilder all = new StringBuilder();
        for (String t : texts) {
            if (t != null) {
                all.append(fold(t)).append('\n');
            }
        }
        for (String word : k.split(" ")) {
            if (all.indexOf(word) < 0) {
                return false;
            }
        }
        return true;
    }

    /** A URL path part for a title: folded, with runs of other characters turned into '-'. */
    static String slug(String title) {
        return fold(title).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }
}

// Stands in for the app's backend (not served): the endpoints of NetworkService's CommonApi and
// TeviApi, answered from the Catalog and from in-memory state (tokens, users, follows, watch-later,
// ratings, view counters, popup shows, feedback), in the wire format that NetworkService and the
// model classes read.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import server.Catalog.Artist;
import server.Catalog.Channel;
import server.Catalog.Genre;
import server.Catalog.Season;
import server.Catalog.Video;

/**
 * One instance per server. {@link #handle} is synchronized, so all state is guarded by this
 * object's lock.
 */
final class Backend {

    // NetworkService.NetworkStatusCode values.
    static final int SUCCESS = 0, INVALID_REQUEST = 103, ACCESS_DENIED = 104, TOKEN_EMPTY = 110,
            TOKEN_INVALID = 111, TOKEN_EXPIRED = 112, TOKEN_INVALID_TIMESTAMP = 115, DATA_EMPTY = 200,
            DATA_NOT_EXISTS = 201, USER_NOT_LOGIN = 203;

    static final long TOKEN_LIFETIME_MS = 24 * 3_600_000L;
    /** How far commons/token's timestamp may be from this server's clock. */
    static final long TIMESTAMP_WINDOW_MS = 24 * 3_600_000L;

    /** A request as the router sees it: path segments after /v1/, query and form parameters. */
    static final class Request {
        final String method;
        final List<String> path;
        final Map<String, String> query;
        final Map<String, String> form;

        Request(String method, List<String> path, Map<String, String> query, Map<String, String> form) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.form = form;
        }

        String param(String name) {
            String v = query.get(name);
            return v != null ? v : form.get(name);
        }
    }

    /** Ends a request with a status code and no data. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    /** A token chain of one device: refreshing keeps the session, and so its user. */
    private static final class Session {
        final String refreshToken;
        final String deviceId;
        User user;

        Session(String refreshToken, String deviceId) {
            this.refreshToken = refreshToken;
            this.deviceId = deviceId;
        }
    }

    private static final class AccessToken {
        final Session session;
        final long expiresAt;

        AccessToken(Session session, long expiresAt) {
            this.session = session;
            this.expiresAt = expiresAt;
        }
    }

    private static final class User {
        final String username;
        String displayName;
        /** In the order followed / saved; lists show the latest first. */
        final LinkedHashSet<String> follows = new LinkedHashSet<>();
        final LinkedHashSet<String> watchLater = new LinkedHashSet<>();

        User(String username) {
            this.username = username;
        }
    }

    private final Catalog catalog;
    private final String origin;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, AccessToken> accessTokens = new HashMap<>();
    private final Map<String, Session> sessionsByRefresh = new HashMap<>();
    private final Map<String, User> usersByFbId = new HashMap<>();
    /** channel id → (username → score). */
    private final Map<String, Map<String, Float>> ratings = new HashMap<>();
    private final Map<String, Integer> popupShows = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();

    /** The session of the request being handled (null for commons/token and commons/timestamp). */
    private Session session;

    Backend(Catalog catalog, String origin) {
        this.catalog = catalog;
        this.origin = origin;
    }

    /** A new release of the app is published: older apps are told to upgrade from now on. */
    synchronized void release(String version) {
        catalog.app.version.latest = version;
    }

    /** A new popup is published (action as in the data, e.g. "3" and a channel id): every device sees it again. */
    synchronized void popup(String action, String link) {
        catalog.app.popup.action = action;
        catalog.app.popup.link = link;
        popupShows.clear();
    }

    /** The whole envelope for one request. */
    synchronized JsonObject handle(Request r) {
        try {
            return route(r);
        } catch (Fail f) {
            return envelope(f.code, null, false);
        } finally {
            session = null;
        }
    }

    //--- routing -------------------------------------------------------------------------------

    private JsonObject route(Request r) {
        List<String> p = r.path;
        String head = p.size() >= 2 ? p.get(0) + "/" + p.get(1) : p.isEmpty() ? "" : p.get(0);
        String arg = p.size() >= 3 ? p.get(2) : null;
        if (p.size() > 3) {
            throw new Fail(INVALID_REQUEST);
        }
        boolean post = head.startsWith("searchs/") || Arrays.asList("commons/token", "commons/version",
                "commons/key-notify", "users/login-fb", "users/feedback").contains(head);
        if (!r.method.equals(post ? "POST" : "GET")) {
            throw new Fail(INVALID_REQUEST);
        }
        if (!head.equals("commons/token") && !head.equals("commons/timestamp")) {
            session = authenticate(r);
        }
        switch (head) {
            case "commons/token": return issueToken(r);
            case "commons/app": return ok(relatedApps());
            case "commons/version": return ok(version(r));
            case "commons/key-notify": return ok(checkPushKey(r));
            case "commons/timestamp": return ok(new JsonPrimitive(System.currentTimeMillis()));
            case "commons/local-notif": return page(r, localNotifications());
            case "commons/popup": return popup();
            case "home/indexv2": return ok(homePage());
            case "home/top-keyword": return ok(items(catalog.app.topKeywords, false));
            case "home/video": return page(r, videos(sorted(catalog.videos, NEWEST)));
            case "videos/discover":
                if ("recommend".equals(arg)) return page(r, videos(sorted(catalog.videos, MOST_VIEWED)));
                if ("new".equals(arg)) return page(r, videos(sorted(catalog.videos, NEWEST)));
                throw new Fail(INVALID_REQUEST);
            case "videos/genre": return page(r, videos(sorted(videosOf(channelsInGenre(arg)), order(r, NEWEST))));
            case "videos/detail": return ok(video(video(arg)));
            case "videos/stream": return ok(stream(video(arg)));
            case "videos/suggest": return page(r, videos(suggestedVideos(video(arg))));
            case "videos/artist": return page(r, videos(sorted(videosOf(catalog.channelsOfArtist(artist(arg).id)), NEWEST)));
            case "searchs/video": return page(r, videos(search(catalog.videos, r, v -> new String[]{v.title})));
            case "searchs/channel": return page(r, channels(search(catalog.channels, r, c -> new String[]{c.name})));
            case "searchs/artist":
                return page(r, artists(search(catalog.artists, r, a -> new String[]{a.alias, a.fullname, a.name})));
            case "channels/discover": return page(r, channels(sorted(catalog.channels, CHANNEL_HOT)));
            case "channels/genre": return page(r, channels(sorted(channelsInGenre(arg), channelOrder(r))));
            case "channels/detail": return ok(channel(channel(arg)));
            case "channels/rating": return ok(rate(channel(arg), r));
            case "channels/suggest": return page(r, channels(suggestedChannels(channel(arg))));
            case "channels/artist": return page(r, channels(catalog.channelsOfArtist(artist(arg).id)));
            case "seasons/detail": return ok(season(season(arg), true));
            case "genres/list": return ok(genreTabs(arg));
            case "genres/multi-list": return ok(multiGenres(arg));
            case "artists/detail": return ok(artist(artist(arg)));
            case "users/login-fb": return ok(login(r));
            case "users/logout": return ok(logout());
            case "users/subscribe-channel": return ok(follow(channel(arg), true));
            case "users/unsubscribe-channel": return ok(follow(channel(arg), false));
            case "users/list-channel": return page(r, channels(latestFirst(user().follows, catalog.channelById)));
            case "users/subscribe-video": return ok(watchLater(video(arg), true));
            case "users/unsubscribe-video": return ok(watchLater(video(arg), false));
            case "users/list-video": return page(r, videos(latestFirst(user().watchLater, catalog.videoById)));
            case "users/get-feedback": return ok(feedbackSubjects());
            case "users/feedback": return ok(storeFeedback(r));
            case "users/video-suggest": return newsFeed(r);
            case "users/check-notify": return ok(checkNotify());
            case "logs/viewed": return ok(logViewed(arg, r.param("type")));
            case "logs/played": return ok(logPlayed(video(arg), r.param("type")));
            case "logs/notify-viewed": return ok(logNotifyViewed(arg));
            default: throw new Fail(INVALID_REQUEST);
        }
    }

    //--- envelope and paging ---------------------------------------------------------------------

    private static JsonObject envelope(int code, JsonElement data, boolean loadmore) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("loadmore", loadmore);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    private static JsonObject ok(JsonElement data) {
        return envelope(SUCCESS, data, false);
    }

    private static JsonObject ok(boolean data) {
        return ok(new JsonPrimitive(data));
    }

    /** pageindex is 1-based; without pagesize the whole list is one page. */
    private static JsonObject page(Request r, List<JsonObject> all) {
        int index = intParam(r, "pageindex", 1);
        int size = intParam(r, "pagesize", Math.max(1, all.size()));
        if (index < 1 || size < 1) {
            throw new Fail(INVALID_REQUEST);
        }
        JsonArray data = new JsonArray();
        long from = (long) (index - 1) * size;
        for (long i = from; i < Math.min(all.size(), from + size); i++) {
            data.add(all.get((int) i));
        }
        return envelope(SUCCESS, data, from + size < all.size());
    }

    private static int intParam(Request r, String name, int otherwise) {
        String v = r.param(name);
        if (v == null || v.isEmpty()) {
            return otherwise;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail(INVALID_REQUEST);
        }
    }

    //--- tokens and users ------------------------------------------------------------------------

    /** The query parameter first (the interceptor's, always current), then the form field. */
    private Session authenticate(Request r) {
        String token = r.query.get("access_token");
        if (token == null || token.isEmpty()) {
            token = r.form.get("access_token");
        }
        if (token == null || token.isEmpty()) {
            throw new Fail(TOKEN_EMPTY);
        }
        AccessToken t = accessTokens.get(token);
        if (t == null) {
            throw new Fail(TOKEN_INVALID);
        }
        if (System.currentTimeMillis() >= t.expiresAt) {
            throw new Fail(TOKEN_EXPIRED);
        }
        return t.session;
    }

    private User user() {
        if (session.user == null) {
            throw new Fail(USER_NOT_LOGIN);
        }
        return session.user;
    }

    private User userOrNull() {
        return session != null ? session.user : null;
    }

    /**
     * md5 must be the lowercase hex MD5 of the timestamp followed by the device id, the two values
     * the app hands to AppJNI.getMd5 (joined as Java joins strings, so a missing id reads "null").
     * A known refresh token of the same device keeps its session and user; an empty or unknown one
     * starts an anonymous session.
     */
    private JsonObject issueToken(Request r) {
        long now = System.currentTimeMillis();
        long timestamp;
        try {
            timestamp = Long.parseLong(r.form.getOrDefault("timestamp", "").trim());
        } catch (NumberFormatException e) {
            throw new Fail(TOKEN_INVALID_TIMESTAMP);
        }
        if (Math.abs(now - timestamp) > TIMESTAMP_WINDOW_MS) {
            throw new Fail(TOKEN_INVALID_TIMESTAMP);
        }
        JsonObject deviceInfo = deviceInfo(r);
        String deviceId = string(deviceInfo, "deviceID");
        if (!md5(timestamp + String.valueOf(deviceId)).equals(r.form.get("md5"))) {
            throw new Fail(ACCESS_DENIED);
        }
        String deviceKey = deviceId != null ? deviceId : "";
        Session s = sessionsByRefresh.get(r.form.getOrDefault("refesh_token", ""));
        if (s != null && !s.deviceId.equals(deviceKey)) {
            throw new Fail(ACCESS_DENIED);
        }
        if (s == null) {
            s = new Session(newToken(), deviceKey);
            sessionsByRefresh.put(s.refreshToken, s);
        }
        String access = newToken();
        long expiresAt = now + TOKEN_LIFETIME_MS;
        accessTokens.put(access, new AccessToken(s, expiresAt));
        JsonObject token = new JsonObject();
        token.addProperty("1", s.refreshToken);
        token.addProperty("2", access);
        token.addProperty("3", expiresAt);
        return ok(token);
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return hex(bytes);
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    private static JsonObject deviceInfo(Request r) {
        try {
            JsonElement e = new JsonParser().parse(r.form.getOrDefault("deviceinfo", ""));
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // Falls through to the error below.
        }
        throw new Fail(INVALID_REQUEST);
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Finds or creates the user of this Facebook id and binds it to the caller's session. */
    private JsonObject login(Request r) {
        String fbUserId = r.form.getOrDefault("fbUserId", "").trim();
        if (fbUserId.isEmpty()) {
            throw new Fail(INVALID_REQUEST);
        }
        User u = usersByFbId.computeIfAbsent(fbUserId, id -> new User("fb" + id));
        String name = r.form.getOrDefault("fbFullName", "").trim();
        u.displayName = name.isEmpty() ? (u.displayName != null ? u.displayName : u.username) : name;
        session.user = u;
        JsonObject o = new JsonObject();
        o.addProperty("1", u.username);
        o.addProperty("2", u.displayName);
        return o;
    }

    private boolean logout() {
        session.user = null;
        return true;
    }

    //--- per-user state --------------------------------------------------------------------------

    private boolean follow(Channel c, boolean on) {
        return mark(user().follows, c.id, on);
    }

    private boolean watchLater(Video v, boolean on) {
        return mark(user().watchLater, v.id, on);
    }

    /** Adds the id as the latest one, or removes it. */
    private static boolean mark(LinkedHashSet<String> ids, String id, boolean on) {
        ids.remove(id);
        if (on) {
            ids.add(id);
        }
        return true;
    }

    /** One score per user and channel; a new score replaces the user's old one. */
    private boolean rate(Channel c, Request r) {
        User u = user();
        float score;
        try {
            score = Float.parseFloat(String.valueOf(r.param("score")));
        } catch (NumberFormatException e) {
            throw new Fail(INVALID_REQUEST);
        }
        if (!(score >= 1 && score <= 5)) {
            throw new Fail(INVALID_REQUEST);
        }
        ratings.computeIfAbsent(c.id, k -> new HashMap<>()).put(u.username, score);
        return true;
    }

    private static <T> List<T> latestFirst(LinkedHashSet<String> ids, Map<String, T> byId) {
        List<T> result = new ArrayList<>();
        for (String id : ids) {
            result.add(0, byId.get(id));
        }
        return result;
    }

    private long followerCount(Channel c) {
        long n = c.followers;
        for (User u : usersByFbId.values()) {
            if (u.follows.contains(c.id)) {
                n++;
            }
        }
        return n;
    }

    //--- logs ------------------------------------------------------------------------------------

    private boolean logViewed(String id, String type) {
        if ("CHANNEL".equals(type)) {
            channel(id).views++;
        } else if ("GENRE".equals(type)) {
            if (!catalog.genres.containsKey(id)) {
                throw new Fail(DATA_NOT_EXISTS);
            }
        } else {
            throw new Fail(INVALID_REQUEST);
        }
        return true;
    }

    private boolean logPlayed(Video v, String type) {
        if (!"VIDEO".equals(type)) {
            throw new Fail(INVALID_REQUEST);
        }
        v.views++;
        return true;
    }

    private boolean logNotifyViewed(String id) {
        if (id == null || id.isEmpty()) {
            throw new Fail(INVALID_REQUEST);
        }
        return true;
    }

    //--- common ----------------------------------------------------------------------------------

    /** Nothing is pushed from here, so a key is only checked. */
    private boolean checkPushKey(Request r) {
        return !r.form.getOrDefault("notifykey", "").trim().isEmpty();
    }

    /** isUpdate when the app's deviceInfo.appVersion is older than the data's latest version. */
    private JsonObject version(Request r) {
        Catalog.Version v = catalog.app.version;
        String appVersion = string(deviceInfo(r), "appVersion");
        boolean isUpdate = appVersion != null && compareVersions(appVersion, v.latest) < 0;
        JsonObject o = new JsonObject();
        o.addProperty("1", isUpdate);
        o.addProperty("2", v.url);
        o.addProperty("3", isUpdate ? v.msg : "");
        o.addProperty("4", isUpdate && v.force);
        o.addProperty("5", v.whatNew);
        o.addProperty("6", v.hotLine);
        o.addProperty("7", v.forceRateApp);
        return o;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    /** Shown to each device at most showsPerDevice times; after that "no popup" (code 200). */
    private JsonObject popup() {
        Catalog.Popup p = catalog.app.popup;
        int shown = popupShows.getOrDefault(session.deviceId, 0);
        if (shown >= p.showsPerDevice) {
            return envelope(DATA_EMPTY, null, false);
        }
        popupShows.put(session.deviceId, shown + 1);
        JsonObject o = new JsonObject();
        o.addProperty("1", image("popup"));
        o.addProperty("2", p.content);
        JsonArray buttons = new JsonArray();
        p.buttons.forEach(buttons::add);
        o.add("3", buttons);
        o.addProperty("4", p.action);
        o.addProperty("5", p.link);
        return ok(o);
    }

    private JsonArray relatedApps() {
        JsonArray a = new JsonArray();
        int i = 1;
        for (Catalog.RelatedApp app : catalog.app.relatedApps) {
            JsonObject o = new JsonObject();
            o.addProperty("1", image("app_" + i++));
            o.addProperty("2", app.name);
            o.addProperty("3", app.description);
            o.addProperty("4", app.store);
            a.add(o);
        }
        return a;
    }

    private JsonArray feedbackSubjects() {
        JsonArray a = new JsonArray();
        for (JsonObject s : catalog.app.feedbackSubjects) {
            JsonObject o = new JsonObject();
            o.add("1", s.get("id"));
            o.add("2", s.get("title"));
            a.add(o);
        }
        return a;
    }

    /** Kept in memory with the sender's device and user (anonymous feedback is allowed). */
    private boolean storeFeedback(Request r) {
        int subjectId = intParam(r, "subjectId", -1);
        boolean known = false;
        for (JsonObject s : catalog.app.feedbackSubjects) {
            known |= s.get("id").getAsInt() == subjectId;
        }
        String content = r.form.getOrDefault("content", "").trim();
        if (!known || content.isEmpty()) {
            throw new Fail(INVALID_REQUEST);
        }
        JsonObject f = new JsonObject();
        f.addProperty("time", System.currentTimeMillis());
        f.addProperty("device", session.deviceId);
        f.addProperty("user", session.user != null ? session.user.username : "");
        f.addProperty("subjectId", subjectId);
        f.addProperty("content", content);
        f.addProperty("phone", r.form.getOrDefault("phone", ""));
        feedback.add(f);
        return true;
    }

    private List<JsonObject> localNotifications() {
        List<JsonObject> list = new ArrayList<>();
        for (Catalog.Item n : catalog.app.notifications) {
            JsonObject o = new JsonObject();
            o.addProperty("1", n.key);
            o.addProperty("2", n.type);
            o.addProperty("3", image(imageOf(n.type, n.key)));
            o.addProperty("4", n.text);
            o.addProperty("5", catalog.loadedAt - n.ageH * 3_600_000L);
            list.add(o);
        }
        return list;
    }

    /** Showcase or top-keyword items; a url item's key "channel:&lt;id&gt;" is that channel's web page. */
    private JsonArray items(List<Catalog.Item> items, boolean showcase) {
        JsonArray a = new JsonArray();
        int i = 1;
        for (Catalog.Item item : items) {
            JsonObject o = new JsonObject();
            o.addProperty("1", item.title);
            String key = item.key;
            if ("url".equals(item.type) && key.startsWith("channel:")) {
                Channel c = catalog.channelById.get(key.substring(8));
                key = link("channel", c.name, c.id);
            }
            if (showcase) {
                o.addProperty("2", image("s_" + i++));
                o.addProperty("3", item.type);
                o.addProperty("4", key);
            } else {
                o.addProperty("2", item.type);
                o.addProperty("3", key);
            }
            a.add(o);
        }
        return a;
    }

    //--- browse ----------------------------------------------------------------------------------

    private static final Comparator<Video> NEWEST =
            Comparator.<Video>comparingLong(v -> -v.created).thenComparing(v -> v.id);
    private static final Comparator<Video> MOST_VIEWED =
            Comparator.<Video>comparingInt(v -> -v.views).thenComparing(v -> v.id);
    private static final Comparator<Channel> CHANNEL_NEW =
            Comparator.<Channel>comparingLong(c -> -c.newest).thenComparing(c -> c.id);
    private static final Comparator<Channel> CHANNEL_HOT =
            Comparator.<Channel>comparingInt(c -> -c.views).thenComparing(c -> c.id);

    private static <T> List<T> sorted(List<T> list, Comparator<? super T> order) {
        List<T> copy = new ArrayList<>(list);
        copy.sort(order);
        return copy;
    }

    /** type=new (the default) or type=hot. */
    private static Comparator<Video> order(Request r, Comparator<Video> otherwise) {
        String type = r.param("type");
        if (type == null || type.isEmpty()) return otherwise;
        if (type.equals("new")) return NEWEST;
        if (type.equals("hot")) return MOST_VIEWED;
        throw new Fail(INVALID_REQUEST);
    }

    private static Comparator<Channel> channelOrder(Request r) {
        return order(r, NEWEST) == MOST_VIEWED ? CHANNEL_HOT : CHANNEL_NEW;
    }

    private List<Channel> channelsInGenre(String id) {
        if (!catalog.genres.containsKey(id)) {
            throw new Fail(DATA_NOT_EXISTS);
        }
        return catalog.channelsInGenre(id);
    }

    private static List<Video> videosOf(List<Channel> channels) {
        List<Video> result = new ArrayList<>();
        channels.forEach(c -> result.addAll(c.videos));
        return result;
    }

    /** The rest of the video's channel in episode order, then the newest of its primary genre. */
    private List<Video> suggestedVideos(Video v) {
        List<Video> result = new ArrayList<>();
        for (Video o : v.channel.videos) {
            if (o != v) result.add(o);
        }
        for (Video o : sorted(videosOf(catalog.channelsInGenre(v.channel.primaryId)), NEWEST)) {
            if (o.channel != v.channel) result.add(o);
        }
        return result;
    }

    private List<Channel> suggestedChannels(Channel c) {
        List<Channel> result = sorted(catalog.channelsInGenre(c.primaryId), CHANNEL_HOT);
        result.remove(c);
        return result;
    }

    private <T> List<T> search(List<T> all, Request r, Function<T, String[]> texts) {
        String keyword = r.form.getOrDefault("keyword", "");
        List<T> result = new ArrayList<>();
        for (T t : all) {
            if (Catalog.matches(keyword, texts.apply(t))) {
                result.add(t);
            }
        }
        return result;
    }

    /** [the primary as the "all" tab, its children...]. */
    private JsonArray genreTabs(String primaryId) {
        Genre p = catalog.genres.get(primaryId);
        if (p == null || !p.parentId.isEmpty()) {
            throw new Fail(DATA_NOT_EXISTS);
        }
        JsonArray a = new JsonArray();
        JsonObject all = genre(p, false);
        all.addProperty("2", catalog.app.allGenreName);
        a.add(all);
        p.children.forEach(c -> a.add(genre(c, false)));
        return a;
    }

    /** The primary genres named by the '-'-joined ids, in that order, with their children. */
    private JsonArray multiGenres(String ids) {
        JsonArray a = new JsonArray();
        for (String id : ids.split("-")) {
            Genre g = catalog.genres.get(id);
            if (g == null) {
                throw new Fail(DATA_NOT_EXISTS);
            }
            a.add(genre(g, true));
        }
        return a;
    }

    private JsonObject homePage() {
        Catalog.Home h = catalog.app.home;
        JsonObject o = new JsonObject();
        o.add("1", items(catalog.app.showcase, true));
        o.add("2", array(videos(even(sorted(catalog.videos, MOST_VIEWED), h.hotVideos))));
        // The two most viewed channels with enough episodes, their newest ones.
        List<Channel> hot = new ArrayList<>();
        for (Channel c : sorted(catalog.channels, CHANNEL_HOT)) {
            if (c.videos.size() >= h.channelVideos && hot.size() < 2) hot.add(c);
        }
        for (int i = 0; i < hot.size(); i++) {
            o.add(String.valueOf(6 + i), array(videos(even(sorted(hot.get(i).videos, NEWEST), h.channelVideos))));
        }
        for (Map.Entry<String, String> section : h.sections.entrySet()) {
            List<Channel> channels = sorted(catalog.channelsInGenre(section.getValue()), CHANNEL_HOT);
            o.add(section.getKey(), array(channels(even(channels, h.channelsPerSection))));
        }
        return o;
    }

    /** At most max items, an even number of them (the home page shows rows of two). */
    private static <T> List<T> even(List<T> list, int max) {
        int n = Math.min(list.size(), max);
        return list.subList(0, n - n % 2);
    }

    /**
     * Newest first over the followed channels' videos; each page is split into today (the last
     * 24 hours), yesterday (24 to 48 hours ago) and older, all three always present.
     */
    private JsonObject newsFeed(Request r) {
        List<JsonObject> all = videos(feedVideos(user()));
        JsonObject page = page(r, all);
        long now = System.currentTimeMillis();
        JsonArray[] parts = {new JsonArray(), new JsonArray(), new JsonArray()};
        for (JsonElement e : page.getAsJsonArray("data")) {
            long days = (now - e.getAsJsonObject().get("14").getAsLong()) / (24 * 3_600_000L);
            parts[(int) Math.max(0, Math.min(2, days))].add(e);
        }
        JsonObject wrapper = new JsonObject();
        for (int i = 0; i < 3; i++) {
            JsonObject feed = new JsonObject();
            feed.addProperty("1", catalog.app.newsFeedTitles.get(i));
            feed.add("2", parts[i]);
            wrapper.add(String.valueOf(i + 1), feed);
        }
        page.add("data", wrapper);
        return page;
    }

    private List<Video> feedVideos(User u) {
        List<Channel> followed = new ArrayList<>();
        u.follows.forEach(id -> followed.add(catalog.channelById.get(id)));
        return sorted(videosOf(followed), NEWEST);
    }

    /** The ids of the news feed's first page (30, the app's page size). */
    private JsonArray checkNotify() {
        JsonArray a = new JsonArray();
        List<Video> feed = feedVideos(user());
        feed.subList(0, Math.min(30, feed.size())).forEach(v -> a.add(v.id));
        return a;
    }

    //--- lookups ---------------------------------------------------------------------------------

    private Video video(String id) {
        return find(catalog.videoById, id);
    }

    private Channel channel(String id) {
        return find(catalog.channelById, id);
    }

    private Season season(String id) {
        return find(catalog.seasonById, id);
    }

    private Artist artist(String id) {
        return find(catalog.artistById, id);
    }

    private static <T> T find(Map<String, T> byId, String id) {
        T t = id == null ? null : byId.get(id);
        if (t == null) throw new Fail(DATA_NOT_EXISTS);
        return t;
    }

    //--- rendering (keys are the models' @SerializedName values) --------------------------------

    String image(String base) {
        return origin + "/images/" + base + ".png";
    }

    String media(Video v, String quality) {
        return origin + "/media/" + v.id + "_" + quality + ".mp4";
    }

    private String link(String type, String title, String id) {
        return origin + "/" + type + "/" + Catalog.slug(title) + "." + id + ".html";
    }

    private static String imageOf(String type, String key) {
        return ("video".equals(type) ? "v_" : "channel".equals(type) ? "c_" : "a_") + key;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    private List<JsonObject> videos(List<Video> list) {
        return render(list, this::video);
    }

    private List<JsonObject> channels(List<Channel> list) {
        return render(list, this::channel);
    }

    private List<JsonObject> artists(List<Artist> list) {
        return render(list, this::artist);
    }

    private static <T> List<JsonObject> render(List<T> list, Function<T, JsonObject> renderer) {
        List<JsonObject> result = new ArrayList<>();
        list.forEach(t -> result.add(renderer.apply(t)));
        return result;
    }

    private JsonObject video(Video v) {
        User u = userOrNull();
        Channel c = v.channel;
        JsonObject o = new JsonObject();
        o.addProperty("1", v.id);
        o.addProperty("2", c.name);
        o.addProperty("3", v.title);
        o.addProperty("4", v.season.description);
        o.addProperty("5", image("v_" + v.id));
        o.addProperty("6", v.sec);
        JsonArray genres = new JsonArray();
        catalog.genresOf(c).forEach(g -> genres.add(genre(g, false)));
        o.add("7", genres);
        JsonArray channels = new JsonArray();
        channels.add(channelBrief(c));
        o.add("8", channels);
        o.addProperty("9", v.views);
        o.addProperty("10", link("video", v.title, v.id));
        o.addProperty("11", c.videos.size() == 1);
        o.addProperty("12", u != null && u.watchLater.contains(v.id));
        o.addProperty("13", v.season.id);
        o.addProperty("14", v.created);
        o.addProperty("15", v.hd);
        return o;
    }

    private JsonObject channelBrief(Channel c) {
        JsonObject o = new JsonObject();
        o.addProperty("1", c.id);
        o.addProperty("2", c.name);
        o.addProperty("7", image("c_" + c.id));
        o.addProperty("19", c.videos.get(0).id);
        return o;
    }

    private JsonObject channel(Channel c) {
        User u = userOrNull();
        JsonObject o = new JsonObject();
        o.addProperty("1", c.id);
        o.addProperty("2", c.name);
        o.addProperty("3", c.description);
        o.addProperty("4", c.nation);
        o.addProperty("5", c.broadcast);
        o.addProperty("6", image("c_" + c.id));
        o.addProperty("7", image("c_" + c.id));
        JsonArray genres = new JsonArray();
        catalog.genresOf(c).forEach(g -> genres.add(genre(g, false)));
        o.add("8", genres);
        Map<String, Float> userScores = ratings.getOrDefault(c.id, Collections.emptyMap());
        float sum = c.rating[0] * c.rating[1];
        for (float s : userScores.values()) sum += s;
        int rated = (int) c.rating[1] + userScores.size();
        o.addProperty("9", rated == 0 ? 0f : Math.round(sum / rated * 10) / 10f);
        o.addProperty("10", c.views);
        JsonArray artists = new JsonArray();
        c.artists.forEach(id -> artists.add(artist(catalog.artistById.get(id))));
        o.add("11", artists);
        JsonArray seasons = new JsonArray();
        c.seasons.forEach(s -> seasons.add(season(s, false)));
        o.add("12", seasons);
        o.addProperty("13", link("channel", c.name, c.id));
        o.addProperty("14", c.director);
        o.addProperty("15", c.producer);
        o.addProperty("16", rated);
        o.addProperty("17", u != null && u.follows.contains(c.id));
        o.addProperty("18", followerCount(c));
        o.addProperty("19", c.videos.get(0).id);
        o.addProperty("20", c.videos.size() + " tập");
        return o;
    }

    /** Season detail carries the full, unpaged episode list and its channel. */
    private JsonObject season(Season s, boolean detail) {
        JsonObject o = new JsonObject();
        o.addProperty("1", s.id);
        o.addProperty("2", s.name);
        o.addProperty("3", s.description);
        o.addProperty("4", image("c_" + s.channel.id));
        o.addProperty("5", s.videos.size());
        if (detail) {
            o.add("6", array(videos(s.videos)));
            o.add("infoChannel", channelBrief(s.channel));
        }
        return o;
    }

    private JsonObject artist(Artist a) {
        JsonObject o = new JsonObject();
        o.addProperty("1", a.id);
        o.addProperty("2", a.name);
        o.addProperty("3", a.alias);
        o.addProperty("4", a.gender);
        o.addProperty("5", a.birthday);
        o.addProperty("6", a.description);
        o.addProperty("7", a.type);
        o.addProperty("8", a.blood);
        o.addProperty("9", a.nation);
        o.addProperty("10", image("a_" + a.id));
        o.addProperty("11", link("artist", a.alias, a.id));
        o.addProperty("12", a.fullname);
        return o;
    }

    private static JsonObject genre(Genre g, boolean withChildren) {
        JsonObject o = new JsonObject();
        o.addProperty("1", g.id);
        o.addProperty("2", g.name);
        JsonArray children = new JsonArray();
        if (withChildren) {
            g.children.forEach(c -> children.add(genre(c, false)));
        }
        o.add("3", children);
        o.addProperty("4", g.parentId);
        return o;
    }

    /** The same qualities to play and to download. */
    private JsonObject stream(Video v) {
        JsonObject o = new JsonObject();
        o.addProperty("1", v.id);
        for (String key : new String[]{"2", "3"}) {
            JsonArray qualities = new JsonArray();
            for (String q : v.qualities()) {
                JsonObject quality = new JsonObject();
                quality.addProperty("1", q);
                quality.addProperty("2", media(v, q));
                qualities.add(quality);
            }
            o.add(key, qualities);
        }
        return o;
    }
}

/*
 * Static wrapper around one private SharedPreferences file that holds app settings, tokens, the
 * logged-in user, coach-mark and welcome flags, lists of new item ids, rate-app counters, and
 * feedback and build markers. init must run before any other method, since every accessor
 * dereferences the shared pref field. Objects and lists are stored as Gson JSON strings and parsed
 * back on read. Primitives use typed getters with fixed defaults. Each setter writes through its
 * own editor and commits synchronously.
 */
package vn.syvira.tevi.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import vn.syvira.tevi.base.TeviApplication;
import vn.syvira.tevi.model.RateAppEnt;
import vn.syvira.tevi.model.UserAccount;
import vn.syvira.tevi.model.network.TokenInfo;

public class PrefUtil {
    private static final String PREFERENCE_NAME = "Tevi-Pref";
    /**
     * Keys are short numeric strings declared out of numeric order (13 and 16 sit among lower
     * values). A new key must therefore be checked against every existing value, public and
     * private, to avoid a collision.
     */
    private static final String NETWORK_API_TOKEN = "1";
    private static final String GCM_TOKEN = "2";
    private static final String ALLOW_DOWNLOAD_3G = "3";
    private static final String ALLOW_NOTIFICATION = "4";
    private static final String USER_ACCOUNT = "5";
    /**
     * Public keys share one namespace with the private ones. A key passed as pref_key to the
     * coach-mark methods is read with getBoolean, which throws ClassCastException if that key
     * holds a non-boolean value.
     */
    public static final String COACHMARK_GENRES = "6";
    public static final String COACHMARK_CHILD_GENRES = "7";
    public static final String COACHMARK_PLAYING_VIDEOS = "8";
    public static final String COACHMARK_PROFILE = "9";
    public static final String NEWSFEED_NEW_VIDEOS = "10";
    public static final String PROFILE_NEW_NOTIFICATIONS = "13";
    public static final String WELCOME_PAGE = "11";
    public static final String RATE_APP = "12";
    public static final String COACHMARK_NEWS_FEED_FOLLOW_CHANNEL = "16";
    public static final String FEEDBACK_LAST_SENT_TIMESTAMP = "14";
    public static final String LAST_APP_BUILD_CODE = "15";
    /**
     * Null until init runs, so calling any accessor earlier throws NullPointerException.
     */
    private static SharedPreferences pref = null;
    /**
     * Shared Gson instance for the token, user and id-list JSON. The rate-app entry uses
     * TeviApplication.GSON instead.
     */
    private static Gson gson = new Gson();

    public static void init(Context context) {
        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static void setNetworkApiToken(TokenInfo token) {
        String json = gson.toJson(token);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(NETWORK_API_TOKEN, json);
        // commit writes synchronously on the calling thread. Its boolean success result is not
        // checked.
        editor.commit();
    }

    public static TokenInfo getNetworkApiToken() {
        // An empty default marks a token that was never saved, so TokenInfo.EMPTY_TOKEN is
        // returned without parsing.
        String json = pref.getString(NETWORK_API_TOKEN, "");
        if (json.length() > 0)
            return gson.fromJson(json, TokenInfo.class);
        return TokenInfo.EMPTY_TOKEN;
    }

    public static void setGCMToken(String token) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(GCM_TOKEN, token);
        editor.commit();
    }

    public static String getGCMToken() {
        // Returns an empty string when no token has been stored.
        return pref.getString(GCM_TOKEN, "");
    }

    /**
     * True - allow download via 3G
     * False - warning before downloading via 3G
     */
    public static void setAllowDownloadVia3G(boolean isAllow) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(ALLOW_DOWNLOAD_3G, isAllow);
        editor.commit();
    }

    /**
     * True - allow download via 3G
     * False - warning before downloading via 3G
     */
    public static boolean getAllowDownloadVia3G() {
        // Defaults to false, so without a saved choice a 3G download triggers the warning.
        return pref.getBoolean(ALLOW_DOWNLOAD_3G, false);
    }

    /**
     * True - allow notification
     * False - don't show pop up alert on notification bar
     */
    public static void setAllowNotification(boolean isAllow) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(ALLOW_NOTIFICATION, isAllow);
        editor.commit();
    }

    /**
     * True - allow notification
     * False - don't show pop up alert on notification bar
     */
    public static boolean getAllowNotification() {
        // Defaults to true: notifications stay allowed until false is saved.
        return pref.getBoolean(ALLOW_NOTIFICATION, true);
    }

    public static void setCurrentLoginUser(UserAccount userAccount) {
        SharedPreferences.Editor editor = pref.edit();
        String userAccountJson =gson.toJson(userAccount);
        editor.putString(USER_ACCOUNT, userAccountJson);
        editor.commit();
    }

    public static UserAccount getCurrentLoginUser() {
        // When nothing is stored, the default is a freshly constructed UserAccount serialized to
        // JSON. The parse therefore yields a new account object rather than null.
        return gson.fromJson(pref.getString(USER_ACCOUNT, gson.toJson(new UserAccount())), UserAccount.class);
    }

    /**
     * Check if current user is login or not
     */
    public static boolean isUserLogin() {
        // Login is judged only by the stored account's username, so saving an account whose
        // username Util.isNullOrEmpty accepts makes this return false.
        return !Util.isNullOrEmpty(getCurrentLoginUser().username);
    }

    /**
     * Use for bookmark whenever app's function add a coach mark
     * @param pref_key is one of constant variable in this class
     */
    public static void setCoachMarkViewed(String pref_key) {
        SharedPreferences.Editor editor = pref.edit();
        // Only ever stores true. No method here clears a coach mark back to unseen.
        editor.putBoolean(pref_key, true);
        editor.commit();
    }

    /**
     * Use for return a coach mark whether it was viewed or not
     * @return true if viewed, otherwise return false
     */
    public static boolean isCoachMarkViewed(String pref_key) {
        return pref.getBoolean(pref_key, false);
    }

    public static void setNewsFeedNewVideoIds(List<String> ids) {
        SharedPreferences.Editor editor = pref.edit();
        String json = gson.toJson(ids);
        editor.putString(NEWSFEED_NEW_VIDEOS, json);
        editor.commit();
    }

    public static List<String> getNewsFeedNewVideoIds() {
        // The "[]" default makes a missing entry parse to an empty list. The TypeToken keeps the
        // List<String> element type for Gson.
        List<String> ids = gson.fromJson(pref.getString(NEWSFEED_NEW_VIDEOS, "[]"), new TypeToken<List<String>>(){}.getType());
        return ids;
    }

    /**
     * Saves the ids of new notifications to show on Profile Page
     */
    public static void setProfileNewNotificationIds(List<String> ids) {
        SharedPreferences.Editor editor = pref.edit();
        String json = gson.toJson(ids);
        editor.putString(PROFILE_NEW_NOTIFICATIONS, json);
        editor.commit();
    }

    public static List<String> getProfileNewNotificationsIds() {
        // Same empty-list default and TypeToken parsing as the news-feed ids, under its own key.
        List<String> ids = gson.fromJson(pref.getString(PROFILE_NEW_NOTIFICATIONS, "[]"), new TypeToken<List<String>>(){}.getType());
        return ids;
    }

    public static boolean isViewWelcomePage() {
        return pref.getBoolean(WELCOME_PAGE, false);
    }

    public static void setViewWelcomePage(boolean isView) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(WELCOME_PAGE, isView);
        editor.commit();
    }

    /**
     * Read-modify-write of the whole rate-app entry: it loads the entry, adds one to
     * videoViewedSeconds and commits it back, so a stored 41 becomes 42.
     */
    public static void increaseVideoViewedSeconds() {
        RateAppEnt rateApp = getRateApp();
        rateApp.videoViewedSeconds++;
        setRateApp(rateApp);
    }

    public static void setRateApp(RateAppEnt rateAppEnt) {
        SharedPreferences.Editor editor = pref.edit();
        String json = TeviApplication.GSON.toJson(rateAppEnt);
        editor.putString(RATE_APP, json);
        editor.commit();
    }

    public static RateAppEnt getRateApp() {
        // The "{}" default parses to a RateAppEnt with no fields taken from JSON when nothing has
        // been saved yet.
        String json = pref.getString(RATE_APP, "{}");
        return TeviApplication.GSON.fromJson(json, RateAppEnt.class);
    }

    public static void setFeedbackLastSentTimestamp(long timestamp) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(FEEDBACK_LAST_SENT_TIMESTAMP, timestamp);
        editor.commit();
    }

    public static long getFeedbackLastSentTimestamp() {
        // Returns 0 when no timestamp has been stored.
        return pref.getLong(FEEDBACK_LAST_SENT_TIMESTAMP, 0);
    }

    public static void setLastAppBuildCode(int buildCode) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(LAST_APP_BUILD_CODE, buildCode);
        editor.commit();
    }

    public static int getLastAppBuildCode() {
        // Returns 0 when no build code has been stored.
        return pref.getInt(LAST_APP_BUILD_CODE, 0);
    }
}

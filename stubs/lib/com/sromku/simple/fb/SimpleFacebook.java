// Stand-in for the Simple-Facebook library (com.sromku.simple.fb, not served), a plain sign-in
// service: Facebook itself cannot be reached. Login signs in the device's account, read from the
// system properties fb.user.id, fb.user.name and fb.user.email (an empty fb.user.id means the user
// cancels the login). The signed-in account is kept in the app's SharedPreferences until logout.
// Callbacks arrive on the main thread, after the call returns.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.sromku.simple.fb.entities.Comment;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnCommentsListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;
import com.sromku.simple.fb.utils.PictureAttributes;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SimpleFacebook {
    private static final String PROPERTY_USER_ID = "fb.user.id";
    private static final String PROPERTY_USER_NAME = "fb.user.name";
    private static final String PROPERTY_USER_EMAIL = "fb.user.email";

    private static final String DEFAULT_USER_ID = "100000000000001";
    private static final String DEFAULT_USER_NAME = "Nguyễn Văn An";
    private static final String DEFAULT_USER_EMAIL = "an.nguyen@example.com";

    private static final String PREFS_NAME = "com.sromku.simple.fb";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_EMAIL = "user_email";

    private static final String REASON_NOT_LOGGED_IN = "You are not logged in";
    private static final String PICTURE_URL = "https://graph.facebook.com/%s/picture?type=%s&width=%d&height=%d";

    private static final SecureRandom RANDOM = new SecureRandom();
    private static SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder().build();
    private static SimpleFacebook instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context applicationContext;
    private final SharedPreferences prefs;

    private SimpleFacebook(Context applicationContext) {
        this.applicationContext = applicationContext;
        prefs = applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The instance of the activity's application.
     */
    public static synchronized SimpleFacebook getInstance(Activity activity) {
        Context applicationContext = activity.getApplicationContext();
        if (instance == null || instance.applicationContext != applicationContext) {
            instance = new SimpleFacebook(applicationContext);
        }
        return instance;
    }

    public static void setConfiguration(SimpleFacebookConfiguration configuration) {
        SimpleFacebook.configuration = configuration;
    }

    public boolean isLogin() {
        return prefs.getString(KEY_ACCESS_TOKEN, null) != null;
    }

    /**
     * Signs in the device's account and hands an access token and the configured permissions,
     * all accepted. An empty fb.user.id is a login the user cancelled: onFail with a "cancel"
     * reason.
     */
    public void login(final OnLoginListener listener) {
        mainHandler.post(() -> {
            String id = System.getProperty(PROPERTY_USER_ID, DEFAULT_USER_ID);
            if (id.isEmpty()) {
                listener.onFail("The user cancelled the login");
                return;
            }
            String accessToken = makeAccessToken(id);
            prefs.edit()
                    .putString(KEY_ACCESS_TOKEN, accessToken)
                    .putString(KEY_USER_ID, id)
                    .putString(KEY_USER_NAME, System.getProperty(PROPERTY_USER_NAME, DEFAULT_USER_NAME))
                    .putString(KEY_USER_EMAIL, System.getProperty(PROPERTY_USER_EMAIL, DEFAULT_USER_EMAIL))
                    .apply();
            listener.onLogin(accessToken, new ArrayList<>(configuration.permissions), new ArrayList<>());
        });
    }

    /**
     * Answers the signed-in account: id, name and e-mail, and, when "picture" is among the
     * properties, the URL of its picture at the requested size and type.
     */
    public void getProfile(final Profile.Properties properties, final OnProfileListener listener) {
        mainHandler.post(() -> {
            if (!isLogin()) {
                listener.onFail(REASON_NOT_LOGGED_IN);
                return;
            }
            String id = prefs.getString(KEY_USER_ID, null);
            String picture = null;
            if (properties.contains("picture")) {
                picture = pictureUrl(id, properties.getAttributes("picture"));
            }
            listener.onComplete(new Profile(id, prefs.getString(KEY_USER_NAME, null),
                    prefs.getString(KEY_USER_EMAIL, null), picture));
        });
    }

    /**
     * Posts the feed as the signed-in user and completes with the new post's id
     * ("userId_postNumber").
     */
    public void publish(final Feed feed, boolean showDialog, final OnPublishListener listener) {
        mainHandler.post(() -> {
            if (!isLogin()) {
                listener.onFail(REASON_NOT_LOGGED_IN);
                return;
            }
            long postNumber = RANDOM.nextLong() & Long.MAX_VALUE;
            listener.onComplete(prefs.getString(KEY_USER_ID, null) + "_" + postNumber);
        });
    }

    /**
     * No object here has comments, so this completes with an empty list.
     */
    public void getComments(String entityId, final OnCommentsListener listener) {
        mainHandler.post(() -> listener.onComplete(Collections.<Comment>emptyList()));
    }

    /**
     * Forgets the signed-in account.
     */
    public void logout(final OnLogoutListener listener) {
        mainHandler.post(() -> {
            prefs.edit().clear().apply();
            listener.onLogout();
        });
    }

    /**
     * The real library finishes its login and share dialogs here; this one opens no activity, so
     * there is no result to take.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Drops the callbacks not delivered yet: they belong to the activity that is going away.
     */
    public void clean() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** A token bound to the app, the account and the time of login. */
    private static String makeAccessToken(String userId) {
        String source = configuration.appId + ":" + userId + ":" + System.currentTimeMillis()
                + ":" + RANDOM.nextLong();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder token = new StringBuilder("EAA");
            for (byte b : digest) {
                token.append(String.format(Locale.US, "%02x", b));
            }
            return token.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String pictureUrl(String userId, PictureAttributes attributes) {
        return String.format(Locale.US, PICTURE_URL, userId, attributes.getType().name().toLowerCase(Locale.US),
                attributes.getWidth(), attributes.getHeight());
    }
}

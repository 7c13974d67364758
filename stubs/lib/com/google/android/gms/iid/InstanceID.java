// Stand-in for InstanceID of play-services-iid (not served). A token is made at random the first
// time it is asked for, per sender and scope, and kept in the app's SharedPreferences, so it lasts
// for the install.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

public class InstanceID {
    private static final String PREFS_NAME = "com.google.android.gms.iid";
    private static final String KEY_ID = "id";
    private static final String KEY_TOKEN_PREFIX = "token|";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The instance of the app the context belongs to; its state lives in SharedPreferences.
     */
    public static InstanceID getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        return new InstanceID(applicationContext != null ? applicationContext : context);
    }

    /**
     * The token that authorises the entity (a sender id) to send to this install in the scope,
     * made on the first call and kept after.
     *
     * @throws IOException when the entity or the scope is empty
     */
    public String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty() || scope == null || scope.isEmpty()) {
            throw new IOException("INVALID_PARAMETERS");
        }
        synchronized (InstanceID.class) {
            return getOrMakeToken(KEY_TOKEN_PREFIX + authorizedEntity + "|" + scope);
        }
    }

    private String getOrMakeToken(String key) {
        String token = prefs.getString(key, null);
        if (token == null) {
            token = getId() + ":" + randomString(105);
            prefs.edit().putString(key, token).apply();
        }
        return token;
    }

    /** The install's id, made once. */
    private String getId() {
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = randomString(8);
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }

    private static String randomString(int bytes) {
        byte[] buffer = new byte[bytes];
        RANDOM.nextBytes(buffer);
        return Base64.encodeToString(buffer, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}

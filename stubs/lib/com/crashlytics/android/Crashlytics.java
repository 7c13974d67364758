// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics, not served): there is no crash
// reporting service here, so a reported exception goes to the device log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    /**
     * Logs a non-fatal exception with its stack trace.
     */
    public static void logException(Throwable throwable) {
        Log.e(TAG, "Non-fatal exception", throwable);
    }
}

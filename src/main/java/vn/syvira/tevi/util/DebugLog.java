/*
 * Routes debug, info, warning and error logging through static methods that pass the tag through
 * unchanged and turn every message into a non-null string before it reaches android.util.Log.
 */
package vn.syvira.tevi.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log, so the app logs through one place.
 */
public class DebugLog {

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so a null never reaches Log as
        // the message.
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    /**
     * Logs the throwable's message with its stack trace. A null throwable logs "null".
     */
    public static void e(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable == null ? null : throwable.getMessage()), throwable);
    }
}

/*
 * Static helpers over the system settings store. Reads fall back to defaults when a setting is
 * missing, and both writes go through putInt, which catches the permission failure so callers need
 * no check of their own.
 */
package vn.syvira.tevi.ui.gesturedetect;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import vn.syvira.tevi.base.Constants;

/**
 * Reads and writes the system screen brightness (0..255) and its mode
 * ({@link Settings.System#SCREEN_BRIGHTNESS_MODE_MANUAL} or
 * {@link Settings.System#SCREEN_BRIGHTNESS_MODE_AUTOMATIC}). Writing needs the WRITE_SETTINGS
 * permission; without it the write is skipped and logged instead of crashing the gesture.
 */
public class BrightnessHelper {

    private static final String TAG = "BrightnessHelper";
    /**
     * Used when the setting has never been written, the middle of the 0..255 range.
     */
    private static final int DEFAULT_BRIGHTNESS = 128;

    public static int getBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, DEFAULT_BRIGHTNESS);
    }

    public static int getBrightnessMode(Context context) {
        // A device that never stored a mode is read as manual.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    public static void setBrightness(Context context, int brightness) {
        // Clamped before writing: -20 is stored as 0, and anything above Constants.MAX_BRIGHTNESS
        // is stored as that maximum.
        putInt(context, Settings.System.SCREEN_BRIGHTNESS, Math.max(0, Math.min(Constants.MAX_BRIGHTNESS, brightness)));
    }

    public static void setBrightnessMode(Context context, int mode) {
        putInt(context, Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
    }

    private static void putInt(Context context, String name, int value) {
        try {
            Settings.System.putInt(context.getContentResolver(), name, value);
        } catch (SecurityException e) {
            Log.w(TAG, "Cannot write " + name, e);
        }
    }
}

/*
 * Collects stateless static helpers, except for one lazily created analytics tracker. The
 * formatting methods turn counts, sizes, durations and times into display strings. The device,
 * network and keyboard helpers wrap system services. The store and browser helpers share one
 * startActivity wrapper, which reports false when no app handles an intent, so each opener can
 * fall back from the store app to its web page, or from launching an app to its store page.
 */
package vn.syvira.tevi.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import vn.syvira.tevi.R;
import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.serverpush.GCMRegistrationIntentService;

/**
 * Static helpers shared by the whole app: formatting, device and network state, keyboard,
 * store links, analytics and timers.
 */
public class Util {
    /**
     * The log tag for the warnings and errors written by this class.
     */
    private static final String TAG = Util.class.getSimpleName();
    /**
     * The request code passed with Google's error dialog; the activity's result callback receives
     * it.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Followed by a package name to form the store's web page for that app; used when no app
     * handles the market: scheme.
     */
    private static final String STORE_DETAILS_URL = "https://play.google.com/store/apps/details?id=";
    /**
     * Followed by a package name; this form is handled by an installed store app.
     */
    private static final String MARKET_DETAILS_URI = "market://details?id=";
    /**
     * Created on first use and shared by every screen hit.
     */
    private static Tracker tracker;

    //region Formatting

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Seconds as "mm:ss", or "h:mm:ss" from one hour up: 75 gives "01:15", 3725 gives "1:02:05".
     * Negative values count as 0.
     */
    public static String formatDuration(int seconds) {
        // Integer division splits the time: for 3725, hours are 3725 / 3600 = 1, minutes are 125 /
        // 60 = 2, and seconds are 3725 % 60 = 5.
        int total = Math.max(0, seconds);
        int hours = total / 3600;
        int minutes = (total % 3600) / 60;
        int secs = total % 60;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs)
                : String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    /**
     * Bytes in binary units with the given number of decimals: (1572864, 0) gives "2 MB",
     * (1572864, 1) gives "1.5 MB". Negative sizes (unknown) count as 0.
     */
    public static String formatFileSize(long bytes, int decimals) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        // A double keeps the fraction at each division by 1024, so the decimals are still there to
        // round at the end.
        double value = Math.max(0, bytes);
        int unit = 0;
        // The loop stops at TB, so larger sizes are shown as a number of TB above 1024.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Plain bytes never get decimals, so 512 bytes gives "512 B" rather than "512.0 B".
        int scale = unit == 0 ? 0 : decimals;
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString()
                + " " + units[unit];
    }

    /**
     * Short count for display: below 1000 the plain number, else K / M / B cut down (never rounded
     * up) to the given decimals. (1234, 0) gives "1K", (1250000, 1) gives "1.2M".
     */
    public static String formatNumberToPrettyString(long number, int decimals) {
        // Values below 1000, including every negative value, are returned unchanged.
        if (number < 1000) {
            return String.valueOf(number);
        }
        String[] units = {"K", "M", "B"};
        double value = number;
        int unit = -1;
        // The last unit is B, so 1.5e12 becomes 1500 and gives "1500B".
        while (value >= 1000 && unit < units.length - 1) {
            value /= 1000;
            unit++;
        }
        // RoundingMode.DOWN gives 999,999 as "999K", never "1000K". stripTrailingZeros removes
        // ".0", and toPlainString keeps a result such as 10 from printing as "1E+1".
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.DOWN)
                .stripTrailingZeros().toPlainString() + units[unit];
    }

    /**
     * Epoch milliseconds as Constants.DATE_FORMAT_PATTERN (dd/MM/yyyy) in the device time zone.
     */
    public static String formatDate(long time) {
        // A new formatter is built on each call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared between callers.
        return new SimpleDateFormat(Constants.DATE_FORMAT_PATTERN, Locale.US).format(new Date(time));
    }

    /**
     * Creation time (epoch ms) relative to now: just now, minutes, hours or days ago within a
     * week, and the plain date after that.
     */
    public static String formatVideoDateCreated(Context context, long dateCreated) {
        // A creation time in the future gives a negative difference, which becomes 0 and shows as
        // just now.
        long elapsed = Math.max(0, System.currentTimeMillis() - dateCreated);
        if (elapsed < TimeUnit.MINUTES.toMillis(1)) {
            return context.getString(R.string.time_just_now);
        } else if (elapsed < TimeUnit.HOURS.toMillis(1)) {
            return context.getString(R.string.time_minutes_ago_pattern, TimeUnit.MILLISECONDS.toMinutes(elapsed));
        } else if (elapsed < TimeUnit.DAYS.toMillis(1)) {
            // The count is cut down, never rounded: 90 minutes gives 1 hour, and 6 days 23 hours
            // later gives 6 days.
            return context.getString(R.string.time_hours_ago_pattern, TimeUnit.MILLISECONDS.toHours(elapsed));
        } else if (elapsed < TimeUnit.DAYS.toMillis(7)) {
            return context.getString(R.string.time_days_ago_pattern, TimeUnit.MILLISECONDS.toDays(elapsed));
        }
        return formatDate(dateCreated);
    }

    /**
     * Nearest half star: 3.2 gives 3.0, 3.3 gives 3.5, 3.8 gives 4.0.
     */
    public static float roundRatingToHalf(float rating) {
        // Doubling moves the rating onto a whole-number scale. Math.round rounds halves up, so
        // 3.25 becomes 6.5, then 7, then 3.5.
        return Math.round(rating * 2) / 2f;
    }

    //endregion

    //region Device and screen

    public static int dpToPx(Context context, int dp) {
        // For example, a density of 1.5 turns 10 dp into 15 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Display size in pixels for the current orientation: x is the width, y the height.
     */
    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * The system's navigation bar height in pixels, or 0 when the platform defines none.
     */
    public static int getNavigationBarHeight(Context context) {
        // getIdentifier returns 0 when the platform defines no such dimension, and that is the
        // case that gives 0.
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Walks up from v (itself included) to the first view whose id is rootId. Returns null when
     * there is none, which RecyclerView.getChildAdapterPosition answers with NO_POSITION.
     */
    public static View getRootView(View v, int rootId) {
        View view = v;
        while (view != null && view.getId() != rootId) {
            // The climb stops at a parent that is not a View, which is where the view tree ends.
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    public static String getDeviceID(Context context) {
        // The ANDROID_ID value from the system's secure settings.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The installed versionCode, or 0 if the package cannot be read.
     */
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.e(TAG, e);
            return 0;
        }
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Services are matched by their full class name against every running service the system
        // reports.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Quits by finishing every activity of this task; the process itself is left to the system.
     */
    public static void exitApp(Activity activity) {
        // Activities of other tasks, if there are any, are left open.
        activity.finishAffinity();
    }

    //endregion

    //region Network

    public static boolean isOnline(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // When there is no active network, getActiveNetworkInfo returns null, and the device
        // counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * True when the active, connected network is mobile data.
     */
    public static boolean isUsing3G(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Any mobile data network counts, whatever its generation.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts the same as no active network.
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    //endregion

    //region Keyboard

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        // When nothing has focus, the decor view still supplies the window token that
        // hideSoftInputFromWindow needs.
        hideKeyboard(activity, view != null ? view : activity.getWindow().getDecorView());
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view must not be null, because its window token is read directly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Posted to the view, because a view that is not yet attached to its window cannot take the
     * keyboard.
     */
    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        view.post(() -> {
            // Focus comes before showSoftInput, because the keyboard only serves the view that has
            // focus.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        });
    }

    //endregion

    //region Timers

    /**
     * Emits 0 once after ms milliseconds (also for 0), on the main thread.
     */
    public static Observable<Long> delayExecute(int ms) {
        // The timer runs on the main thread's scheduler, so subscribers can touch views directly.
        return Observable.timer(ms, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread());
    }

    //endregion

    //region Clipboard, browser and store

    /**
     * @param labelResId label of the clip, as shown by clipboard UIs
     */
    public static void copyToClipboard(Context context, int labelResId, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label is read from resources, and the text goes in as a plain-text clip that
        // replaces the current one.
        clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(labelResId), text));
    }

    public static void openBrowser(Context context, String url) {
        // A null or empty URL is ignored and opens nothing.
        if (!isNullOrEmpty(url)) {
            startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * Opens the store page of packageName in the store app, or in the browser if no store app
     * handles it.
     */
    public static void showDownloadApp(Context context, String packageName) {
        // The market: URI comes first. If startActivity returns false, the same package is opened
        // through its https page.
        if (!startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_DETAILS_URI + packageName)))) {
            openBrowser(context, STORE_DETAILS_URL + packageName);
        }
    }

    /**
     * Opens the store page for a store URL such as ".../details?id=com.example.app". A link with
     * no package id is opened in the browser as it is.
     */
    public static void showDownloadAppByStoreUrl(Context context, String storeUrl) {
        // For example, a URL ending in "details?id=com.example.app" goes to the store with
        // "com.example.app".
        String packageName = getPackageNameFromStoreUrl(storeUrl);
        if (packageName != null) {
            showDownloadApp(context, packageName);
        } else {
            openBrowser(context, storeUrl);
        }
    }

    public static boolean checkAppInstalledByStoreUrl(Context context, String storeUrl) {
        String packageName = getPackageNameFromStoreUrl(storeUrl);
        // A URL with no package id counts as not installed.
        if (packageName == null) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that is the only way false is reached after this point.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Launches the app named by the store URL; if it is not installed, its store page opens.
     */
    public static void openAppByStoreUrl(Context context, String storeUrl) {
        String packageName = getPackageNameFromStoreUrl(storeUrl);
        // getLaunchIntentForPackage returns null both for an app that is missing and for one with
        // no launcher activity; either case falls back to the store.
        Intent launchIntent = packageName != null
                ? context.getPackageManager().getLaunchIntentForPackage(packageName) : null;
        if (launchIntent == null || !startActivity(context, launchIntent)) {
            showDownloadAppByStoreUrl(context, storeUrl);
        }
    }

    /**
     * The "id" query parameter of a store URL, or null when there is none.
     */
    private static String getPackageNameFromStoreUrl(String storeUrl) {
        if (isNullOrEmpty(storeUrl)) {
            return null;
        }
        try {
            // getQueryParameter decodes the value. An empty "id=" is also treated as having no
            // package.
            String id = Uri.parse(storeUrl).getQueryParameter("id");
            return isNullOrEmpty(id) ? null : id;
        } catch (UnsupportedOperationException e) {
            // Opaque URIs such as "mailto:x" have no query parameters.
            return null;
        }
    }

    /**
     * Starts the intent, adding NEW_TASK when the context is not an activity. Returns false when
     * no app handles it.
     */
    private static boolean startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // A start from a context that is not an activity needs a new task, or Android refuses
            // it. The flag is added to the caller's intent object itself.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // Only ActivityNotFoundException is caught; any other failure reaches the caller.
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            DebugLog.w(TAG, "No activity for " + intent);
            return false;
        }
    }

    //endregion

    //region Google services

    /**
     * True when Play services are usable. A resolvable problem shows Google's error dialog, whose
     * cancel goes to cancelListener; any other problem quits the app. Both return false.
     */
    public static boolean checkGooglePlayServices(Activity activity, DialogInterface.OnCancelListener cancelListener) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int resultCode = availability.isGooglePlayServicesAvailable(activity);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }
        if (availability.isUserResolvableError(resultCode)) {
            // getErrorDialog can return null, and then nothing is shown, but the method still
            // returns false.
            Dialog dialog = availability.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST, cancelListener);
            if (dialog != null) {
                dialog.show();
            }
        } else {
            DebugLog.w(TAG, "Google Play services not supported: " + resultCode);
            // With no way to resolve the problem, every activity of the task is finished.
            exitApp(activity);
        }
        return false;
    }

    /**
     * Registers for push messages in the background; GCMRegistrationIntentService sends the token
     * to the server and stores it.
     */
    public static void getGCMKey(Context context) {
        // Starting the service returns at once; the registration itself happens in that service.
        context.startService(new Intent(context, GCMRegistrationIntentService.class));
    }

    /**
     * Sends a screen view named screenName to Google Analytics.
     */
    public static void notifyGA(Context context, String screenName) {
        // A null context is ignored, and no hit is sent.
        if (context == null) {
            return;
        }
        Tracker gaTracker = getTracker(context);
        gaTracker.setScreenName(screenName);
        // The screen name stays set on the shared tracker, so it also applies to any later hit
        // that does not set its own.
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private static synchronized Tracker getTracker(Context context) {
        if (tracker == null) {
            // The application context is used, so the tracker, kept in a static field, never holds
            // on to an activity.
            tracker = GoogleAnalytics.getInstance(context.getApplicationContext())
                    .newTracker(Constants.ID_GOOGLE_ANALYTICS);
        }
        return tracker;
    }

    //endregion
}

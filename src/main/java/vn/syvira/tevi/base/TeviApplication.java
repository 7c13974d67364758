/*
 * Process-wide bootstrap and holder of static globals: onCreate runs once per process before any
 * activity and starts preferences, the Sugar ORM database, device info, the network layer and
 * Facebook. The steps run in an order where later ones read what earlier ones set up. The static
 * fields are plain unsynchronised globals that screens read and write directly.
 */
package vn.syvira.tevi.base;

import android.app.Application;

import com.google.gson.Gson;
import com.orm.SugarContext;
import com.orm.util.ContextUtil;

import vn.syvira.tevi.model.network.DeviceInfo;
import vn.syvira.tevi.service.FacebookService;
import vn.syvira.tevi.service.NetworkService;
import vn.syvira.tevi.util.PrefUtil;

/**
 * The application: starts the app-wide services once per process and holds the shared state that
 * screens read and write.
 */
public class TeviApplication extends Application {
    /**
     * One Gson instance shared by the whole app instead of building one per use.
     */
    public static Gson GSON = new Gson();
    /**
     * True while MainActivity is resumed.
     */
    public static boolean isVisibleToUser;
    /**
     * True once the ads popup has been shown in this run; the splash clears it.
     */
    public static boolean showPopup;
    /**
     * True while new local notifications wait to be seen (the profile dot).
     */
    public static boolean enableProfileIndicator;
    /**
     * Built in onCreate, after preferences are ready, so it is null before the application is
     * created.
     */
    public static DeviceInfo deviceInfo;
    /**
     * True once the rate-app prompt has been shown in this run; the splash clears it.
     */
    public static boolean showedRateApp;
    /**
     * Support hot line from the version check; null until that answers.
     */
    public static String hotLine;
    /**
     * Read by NetworkService.init() to pick the dev or the live server.
     */
    public static boolean isNetworkDevMode;

    @Override
    public void onCreate() {
        super.onCreate();
        // Preferences first: DeviceInfo reads the stored user, and every request reads the token.
        PrefUtil.init(this);
        // Sugar and its ContextUtil both receive the application context before anything touches
        // the database.
        SugarContext.init(this);
        ContextUtil.init(this);
        deviceInfo = new DeviceInfo(this);
        // Runs after deviceInfo exists, so network setup can use the device details.
        NetworkService.init();
        FacebookService.init(this);
    }
}

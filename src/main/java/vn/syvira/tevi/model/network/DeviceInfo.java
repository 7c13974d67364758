/*
 * Collects fixed labels (OS name, app name, provider, language) and device values into public
 * fields when it is constructed. The device values are the SDK level, model, device ID, current
 * login username and app version name.
 */
package vn.syvira.tevi.model.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import vn.syvira.tevi.util.DebugLog;
import vn.syvira.tevi.util.PrefUtil;
import vn.syvira.tevi.util.Util;

public class DeviceInfo {
    public String osName;
    public String osVersion;
    public String appName;
    public String deviceName;
    public String deviceID;
    public String appVersion;
    public String userName;
    public String provider;
    public String language;

    public DeviceInfo(Context context) {
        osName = "ANDROID";
        osVersion = "" + Build.VERSION.SDK_INT;
        appName = "Tevi";
        deviceName = Build.MODEL;
        // The result of PrefUtil.getCurrentLoginUser() is dereferenced directly, so that call must
        // return a user here.
        userName = PrefUtil.getCurrentLoginUser().username;
        provider = "TeviMobile";
        language = "VI";

        deviceID = Util.getDeviceID(context);

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.e(getClass().getSimpleName(), e);
        }
    }
}

// Stand-in for GoogleApiAvailability of play-services-base (not added: the served client checks for
// a signed Google Play services package that no machine here has). This device's Play services are
// the stand-ins next to this file, so they are always present and current.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class GoogleApiAvailability {
    private static final String SERVICES_PACKAGE = "com.google.android.gms";
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * The services are part of this device, so the answer is ConnectionResult.SUCCESS.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Missing, out-of-date, disabled and invalid services can be fixed by the user.
     */
    public boolean isUserResolvableError(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_INVALID:
                return true;
            default:
                return false;
        }
    }

    /**
     * A dialog whose button opens the services' store page with the given request code; null when
     * the error is not one the user can resolve.
     */
    public Dialog getErrorDialog(final Activity activity, int errorCode, final int requestCode,
                                 DialogInterface.OnCancelListener cancelListener) {
        if (!isUserResolvableError(errorCode)) {
            return null;
        }
        // Unlike the real dialog, whose text and button change with the error code and follow the
        // device language, this one shows the same fixed English message and an OK button that
        // opens the store page for every code it accepts.
        return new AlertDialog.Builder(activity)
                .setMessage("This app needs Google Play services, which is missing, out of date or disabled.")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + SERVICES_PACKAGE));
                    try {
                        activity.startActivityForResult(intent, requestCode);
                    } catch (ActivityNotFoundException ignored) {
                        // No store on this device: the dialog just closes.
                    }
                })
                .setOnCancelListener(cancelListener)
                .create();
    }
}

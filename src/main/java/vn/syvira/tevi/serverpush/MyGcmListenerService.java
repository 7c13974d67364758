/*
 * Receives GCM data messages and, when the user allows notifications, turns the JSON in the
 * "price" entry into a ServerNotification. If the app is visible it goes out as a sticky EventBus
 * event for the UI; otherwise it becomes a system notification whose tap opens MainActivity with
 * extras naming a server push and carrying the notification as JSON. Missing bundles and empty
 * payloads are ignored, and unparseable JSON is logged and dropped.
 */
package vn.syvira.tevi.serverpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

import org.greenrobot.eventbus.EventBus;

import vn.syvira.tevi.R;
import vn.syvira.tevi.activity.MainActivity;
import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.base.TeviApplication;
import vn.syvira.tevi.serverpush.eventbus.ReceivedServerPushNotificationEvent;
import vn.syvira.tevi.serverpush.models.ServerNotification;
import vn.syvira.tevi.util.DebugLog;
import vn.syvira.tevi.util.PrefUtil;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = MyGcmListenerService.class.getName();

    /**
     * Called when message is received.
     *
     * @param from   SenderID of the sender.
     * @param bundle Data bundle containing message data as key/value pairs.
     */
    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        if (bundle != null) {
            //Check if allow recv push notification
            if (PrefUtil.getAllowNotification()) {
                // The "price" entry holds the JSON for a whole ServerNotification; a missing or
                // empty entry is ignored.
                String message = bundle.getString("price");
                if (message != null && message.length() != 0) {
                    DebugLog.i(TAG, "Server push price: " + message);
                    try {
                        // Malformed JSON throws here and is caught below, so a bad message is
                        // logged and dropped without crashing the service.
                        ServerNotification serverNotification = TeviApplication.GSON.fromJson(message, ServerNotification.class);
                        if (serverNotification != null) {
                            if (TeviApplication.isVisibleToUser) {
                                // Sticky posting keeps the latest event stored on EventBus, so a
                                // subscriber that registers after the post still receives it.
                                EventBus.getDefault().postSticky(new ReceivedServerPushNotificationEvent(serverNotification));
                            } else {
                                pushNotification(serverNotification);
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.e(TAG, e);
                    }
                }
            }
        }
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param serverNotification GCM message received.
     */
    private void pushNotification(ServerNotification serverNotification) {
        //Data to pass to MainActivity
        Bundle data = new Bundle();
        // Extras for MainActivity: redirect type PUSH_SERVER, notification type SERVER, and the
        // notification re-serialized to JSON under the PushConstants keys.
        data.putString(Constants.KEY_REDIRECT, Constants.RedirectType.PUSH_SERVER.name());
        data.putString(PushConstants.NOTIFICATION_TYPE, PushConstants.NotificationType.SERVER.name());
        data.putString(PushConstants.NOTIFICATION_VALUE, serverNotification != null ? TeviApplication.GSON.toJson(serverNotification) : null);

        Intent notifyIntent = new Intent(this, MainActivity.class);
        notifyIntent.putExtras(data);
        // Using the current time as request code gives each notification its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not put this message's extras on an earlier notification's tap
        // intent.
        PendingIntent intent = PendingIntent.getActivity(this,
                                                         (int) System.currentTimeMillis(),
                                                         notifyIntent,
                                                         PendingIntent.FLAG_UPDATE_CURRENT);

        // Auto-cancel removes it on tap; the message text serves as ticker and body under the app
        // name, with default sound, vibration and lights.
        Notification notification = new NotificationCompat.Builder(this).setAutoCancel(true)
                                                                        .setSmallIcon(R.mipmap.ic_launcher)
                                                                        .setTicker(serverNotification.message)
                                                                        .setContentTitle(getString(R.string.app_name))
                                                                        .setContentText(serverNotification.message)
                                                                        .setContentIntent(intent)
                                                                        .setWhen(System.currentTimeMillis())
                                                                        .setDefaults(Notification.DEFAULT_SOUND |
                                                                                             Notification.DEFAULT_VIBRATE |
                                                                                             Notification.DEFAULT_LIGHTS)
                                                                        .build();
        // The notify id is also time based, so each push shows as a separate entry instead of
        // replacing the previous one.
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //Post new notification
        notificationManager.notify((int) System.currentTimeMillis(), notification);

    }
}

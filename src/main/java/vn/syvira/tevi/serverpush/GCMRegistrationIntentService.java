/*
 * Fetches a GCM registration token for the app's sender id, sends it to the backend through
 * NetworkService.sendNotificationKey, and stores it with PrefUtil only when the backend accepts
 * it. Every failure path, whether the token request throws, the backend answers false or the call
 * errors, stores an empty token instead.
 */
package vn.syvira.tevi.serverpush;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;

import vn.syvira.tevi.R;
import vn.syvira.tevi.base.SubscriberImpl;
import vn.syvira.tevi.service.NetworkService;
import vn.syvira.tevi.util.DebugLog;
import vn.syvira.tevi.util.PrefUtil;

public class GCMRegistrationIntentService extends IntentService {

    /**
     * Used both as the worker thread name and as the lock object.
     */
    private static final String TAG = GCMRegistrationIntentService.class.getName();

    public GCMRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Token requests are processed one at a time.
            synchronized (TAG) {
                // The lock is the static TAG string, shared by every instance of the service, so
                // two handlers cannot request tokens at the same time.
                InstanceID instanceID = InstanceID.getInstance(this);
                // Scope "GCM" with no extra options; this call blocks on the network, which is
                // allowed because onHandleIntent runs on a worker thread.
                final String token = instanceID.getToken(
                        getString(R.string.gcm_defaultSenderId),
                        "GCM", null);

                DebugLog.i(TAG, "GCM Registration Token received");

                NetworkService.sendNotificationKey(token)
                              .subscribe(new SubscriberImpl<Boolean>() {
                                  @Override
                                  public void onNext(Boolean isSuccess) {
                                      if (isSuccess) {
                                          //Save token for later use.
                                          PrefUtil.setGCMToken(token);
                                      } else {
                                          PrefUtil.setGCMToken("");
                                      }
                                  }

                                  @Override
                                  public void onError(Throwable e) {
                                      DebugLog.e(TAG, e);
                                      PrefUtil.setGCMToken("");
                                  }
                              });
            }
        } catch (Exception e) {
            // Catches failures of getToken and anything else thrown above, logging and clearing
            // the stored token.
            DebugLog.e(TAG, e);
            PrefUtil.setGCMToken("");
        }
    }
}

/*
 * Forwards two system screen broadcasts to the app's default EventBus, so subscribers learn of
 * lock changes without registering receivers of their own.
 */
package vn.syvira.tevi.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

import vn.syvira.tevi.model.eventbus.PhoneLockChangedEvent;

/**
 * Turns the screen-off and user-present broadcasts into PhoneLockChangedEvent: locked when the
 * screen goes off, unlocked when the user gets past the lock screen.
 */
public class PhoneLockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // equals is called on the constant, so a null action is handled; any other action posts
        // nothing.
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            EventBus.getDefault().post(new PhoneLockChangedEvent(true));
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            EventBus.getDefault().post(new PhoneLockChangedEvent(false));
        }
    }
}

package device;

import android.content.ContentResolver;
import android.provider.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

/**
 * Robolectric's secure settings have no ANDROID_ID, which every phone has from its first boot:
 * this gives the phone one (the system property phone.id, or a fixed default).
 */
@Implements(Settings.Secure.class)
public class ShadowPhoneSettings extends ShadowSettings.ShadowSecure {

    @Implementation
    protected static String getString(ContentResolver resolver, String name) {
        String value = ShadowSettings.ShadowSecure.getString(resolver, name);
        // An ANDROID_ID put into Robolectric's settings wins over phone.id and the default.
        return value == null && Settings.Secure.ANDROID_ID.equals(name)
                ? System.getProperty("phone.id", "5d1f0e7a93c2b418") : value;
    }
}

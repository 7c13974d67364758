package device;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Robolectric's own TabSpec shadow replaces the platform's code; this empty one lets the real
 * TabSpec run, as on a phone.
 */
@Implements(TabHost.TabSpec.class)
public class ShadowTabSpecReal {
}

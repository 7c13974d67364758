package device;

import android.app.Instrumentation;
import android.content.Intent;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The phone's system binding a service: Robolectric hands a bound connection only a binder it was
 * told beforehand, while Android creates the service the app binds and hands over what its onBind
 * returned. So as a bind begins, the phone (Phone.bindService) does that part first.
 */
@Implements(Instrumentation.class)
public class ShadowBindingInstrumentation extends ShadowInstrumentation {

    @Override
    protected ServiceConnectionDataWrapper getServiceConnectionDataWrapper(Intent intent) {
        Phone.bindService(intent);
        return super.getServiceConnectionDataWrapper(intent);
    }
}

package device;

import android.app.Instrumentation;
import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.concurrent.Executor;

/**
 * The phone's system binding a service: Robolectric hands a bound connection only a binder it was
 * told beforehand, while Android creates the service the app binds, hands over what its onBind
 * returned and keeps the service while bound. So as a bind begins or ends, the phone
 * (Phone.bindService, Phone.unbindService) does that part first.
 */
@Implements(Instrumentation.class)
public class ShadowBindingInstrumentation extends ShadowInstrumentation {

    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        Phone.bindService(intent, connection);
        return super.bindService(intent, connection, flags);
    }

    @Override
    protected boolean bindService(Intent intent, int flags, Executor executor, ServiceConnection connection) {
        Phone.bindService(intent, connection);
        return super.bindService(intent, flags, executor, connection);
    }

    @Override
    protected void unbindService(ServiceConnection connection) {
        Phone.unbindService(connection);
        super.unbindService(connection);
    }
}

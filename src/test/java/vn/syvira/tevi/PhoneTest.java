package vn.syvira.tevi;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;

import device.Phone;

/**
 * Base of the app's tests: the phone's network (the stand-in server) is up for the test class, and
 * each test runs the app on a new phone.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {
    protected final Phone phone = new Phone();

    @BeforeClass
    public static void boot() throws IOException {
        Phone.boot();
    }

    @AfterClass
    public static void halt() {
        Phone.halt();
    }

    protected String text(int id) {
        return phone.app.getString(id);
    }

    /** Whether the app logged an error thrown in that class of its own (a callback that failed). */
    protected static boolean errorLoggedFrom(Class<?> cls) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            for (StackTraceElement frame : item.throwable == null ? new StackTraceElement[0] : item.throwable.getStackTrace()) {
                if (frame.getClassName().startsWith(cls.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The link of the last intent the app handed to another app (browser, store). */
    protected String lastOther() {
        return phone.others().get(phone.others().size() - 1).getDataString();
    }
}

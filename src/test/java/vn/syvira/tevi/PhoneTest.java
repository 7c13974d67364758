/*
 * Gives every app test a shared base: the static boot and halt bracket each test class with the
 * phone's server, while each test instance gets its own Phone. Helpers read resource strings, scan
 * Robolectric's captured log for throwables raised in a given class, count the adapter rows of a
 * list found by id, and read the data of the last intent handed to another app. The paging helper
 * combines these, comparing the server's request log and the row count before and after it
 * switches the API off and on.
 */
package vn.syvira.tevi;

import android.support.v7.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.Collections;

import device.Phone;

import static org.junit.Assert.assertTrue;

/**
 * Base of the app's tests: the phone's network (the stand-in server) is up for the test class, and
 * each test runs the app on a new phone.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets a fresh Phone and sees
     * no app state left by another test.
     */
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
            // Log items without a throwable add an empty frame array, so only logged exceptions
            // count. The startsWith check also matches nested and anonymous classes, whose names
            // extend the outer class name with '$'.
            for (StackTraceElement frame : item.throwable == null ? new StackTraceElement[0] : item.throwable.getStackTrace()) {
                if (frame.getClassName().startsWith(cls.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scrolls the list of a first page until the next page (path) is asked for with the API down,
     * then, with the API up again, back and to its end until it grows; the number of rows it then has.
     */
    protected int pageAfterAFailedPage(String list, String path) {
        // These two values are baselines: each loop below ends when the request count for the path
        // rises above asked, or the row count moves off shown.
        int shown = rows(list);
        int asked = Collections.frequency(Phone.server().requests(), path);
        Phone.server().apiDown(true);
        // At most five swipes up. The loop stops as soon as the path has been asked for once more
        // than before, and with the API down that request fails.
        for (int i = 0; i < 5 && Collections.frequency(Phone.server().requests(), path) == asked; i++) {
            phone.swipe(list, "up");
        }
        Phone.server().apiDown(false);
        // Fails the test if five swipes never reached the point where the next page is asked for.
        assertTrue(Collections.frequency(Phone.server().requests(), path) > asked);
        // At most five more rounds. If the list never grows, the old count is returned and the
        // caller's comparison shows it.
        for (int i = 0; i < 5 && rows(list) == shown; i++) {
            phone.swipe(list, "down"); // back from the end, to scroll to it again
            phone.swipe(list, "up");
        }
        return rows(list);
    }

    private int rows(String list) {
        return ((RecyclerView) phone.find(list)).getAdapter().getItemCount();
    }

    /** The link of the last intent the app handed to another app (browser, store). */
    protected String lastOther() {
        return phone.others().get(phone.others().size() - 1).getDataString();
    }
}

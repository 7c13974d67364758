// Plays Android's ThreadPoolExecutor for Picasso's image threads: Android lets the core size be set
// above the maximum for a moment (Picasso grows core first, then maximum, when wifi comes up); the
// JVM's throws, which would kill Picasso's dispatcher on the first network change.
package device;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.concurrent.ThreadPoolExecutor;

@Implements(className = "com.squareup.picasso.PicassoExecutorService")
public class ShadowPicassoThreads {

    @RealObject
    private ThreadPoolExecutor executor;

    /** Both sizes to threadCount, in the order the JVM accepts. */
    @Implementation
    protected void setThreadCount(int threadCount) {
        if (threadCount > executor.getMaximumPoolSize()) {
            executor.setMaximumPoolSize(threadCount);
            executor.setCorePoolSize(threadCount);
        } else {
            // When shrinking or keeping the size, core goes first: the JVM also throws when the
            // maximum is set below the core size.
            executor.setCorePoolSize(threadCount);
            executor.setMaximumPoolSize(threadCount);
        }
    }
}

/*
 * Base Rx subscriber that ignores completion and values and sends errors to the debug log.
 */
package vn.syvira.tevi.base;

import rx.Subscriber;

import vn.syvira.tevi.util.DebugLog;

/**
 * Subscriber with do-nothing defaults, so callers override only what they need. An error that
 * the caller does not handle is logged and dropped; onError never throws.
 */
public class SubscriberImpl<T> extends Subscriber<T> {
    /**
     * The tag is the simple name of this base class, even when a subclass is running.
     */
    private static final String TAG = SubscriberImpl.class.getSimpleName();

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        // The error is consumed here, so the stream ends without rethrowing.
        DebugLog.e(TAG, e);
    }

    @Override
    public void onNext(T t) {
    }
}

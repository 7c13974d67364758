/*
 * Turns raw device angles from OrientationEventListener into one of four screen orientations and
 * reports only stable changes. onOrientationChanged maps degrees to a case and pushes it into a
 * PublishSubject when it differs from the last pushed value. The subject debounces for 700 ms,
 * switches to the main thread, and calls the listener only when the settled value differs from
 * screenOrientation. Readings are ignored while the system auto-rotate setting is off.
 */
package vn.syvira.tevi.base;

import android.content.Context;
import android.provider.Settings;
import android.view.OrientationEventListener;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

/**
 * Catch screen orientation
 */
public class OrientationManager extends OrientationEventListener {

    private Context context;
    private PublishSubject<ScreenOrientation> orientationSubject;

    /**
     * Last orientation delivered to the listener, written on the main thread. It starts as
     * PORTRAIT, so a first settled portrait reading triggers no callback.
     */
    public ScreenOrientation screenOrientation = ScreenOrientation.PORTRAIT;
    /**
     * Last value pushed into the subject, kept apart from screenOrientation because debounce can
     * drop values. For example, PORTRAIT to LANDSCAPE to PORTRAIT within 700 ms emits only
     * PORTRAIT, which equals screenOrientation, so the listener is not called.
     */
    private ScreenOrientation lastPushedOrientation = screenOrientation;

    public enum ScreenOrientation {
        REVERSED_LANDSCAPE,
        LANDSCAPE,
        PORTRAIT,
        REVERSED_PORTRAIT
    }

    public interface OrientationListener {
        void onOrientationChange(ScreenOrientation orientation);
    }

    public OrientationManager(Context context, int rate, final OrientationListener listener) {
        super(context, rate);
        this.context = context;

        // Filter out and only get stable orientation change
        orientationSubject = PublishSubject.create();
        // debounce emits a value only after 700 ms pass with no newer push, so a brief tilt never
        // reaches the listener.
        orientationSubject
                .debounce(700, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberImpl<ScreenOrientation>() {
                    @Override
                    public void onNext(ScreenOrientation orientation) {
                        if (screenOrientation != orientation) {
                            screenOrientation = orientation;
                            if (listener != null)
                                listener.onOrientationChange(orientation);
                        }
                    }
                });
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // ACCELEROMETER_ROTATION of 0 means auto-rotate is off, and the default of 0 treats a
        // missing setting as off too.
        boolean autoOrientationDisable = (Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0);

        if (!autoOrientationDisable && orientation != ORIENTATION_UNKNOWN) {
            // This local shadows the field. It stays null for angles between the bands (for
            // example, 45 degrees), so such readings are dropped and the previous orientation
            // holds. At 95 degrees it becomes REVERSED_LANDSCAPE.
            ScreenOrientation screenOrientation = null;

            // Note: Android orientation degrees: top = 0, right = 90, bottom =180, left = 270
            if (orientation >= 80 && orientation <= 100) {
                screenOrientation = ScreenOrientation.REVERSED_LANDSCAPE;
            } else if (orientation >= 170 && orientation <= 190) {
                screenOrientation = ScreenOrientation.REVERSED_PORTRAIT;
            } else if (orientation >= 260 && orientation <= 280) {
                screenOrientation = ScreenOrientation.LANDSCAPE;
            } else if (orientation >= 350 || orientation <= 10) {
                // The portrait band wraps past 360, so both 355 and 5 degrees count as PORTRAIT.
                screenOrientation = ScreenOrientation.PORTRAIT;
            }

            // Don't push orientation changes to the activity until orientation is stable.
            if (screenOrientation != null && screenOrientation != lastPushedOrientation) {
                lastPushedOrientation = screenOrientation;
                orientationSubject.onNext(screenOrientation);
            }
        }
    }
}

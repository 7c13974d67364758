/*
 * Runs the app's activities and services on Robolectric without Android's activity manager. It
 * keeps one list for all the app's activities, whatever their task flags, lets phone time pass in
 * 50 ms steps, and gives each settle at most four seconds of real time.
 */
package device;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone the app runs on (Robolectric is the Android host). It plays the device's
 * part only: it installs the app (grants the manifest's permissions, gives the phone an id, wifi,
 * the figures of its storage, the durations of the media the server serves and of media files on
 * the phone, since a real decoder would know them), launches the
 * app through its manifest's MAIN/LAUNCHER activity, starts, binds and stops the activities and
 * services the app asks for (and reports the running ones), shows the home screen when the app asks
 * for it, turns the display to the orientation the top activity asks for, breaks a stream off when
 * told (its decoder then fails), and turns taps, typing, swipes and the back key into input events
 * on the screen.
 */
public class Phone {
    /** Longest real time one step waits for the app's background work (network) to settle. */
    private static final long SETTLE_MS = 4000;

    private static ApiServer server;
    /** The phone the app runs on now (its system part, ShadowBindingInstrumentation, binds through it). */
    private static Phone phone;
    public final Application app;
    private final List<ActivityController<? extends Activity>> tasks = new ArrayList<>();
    private final List<Service> services = new ArrayList<>();
    /** Windows the display draws, each with the canvas its frames are drawn on. */
    private final Map<View, Canvas> displayed = new java.util.WeakHashMap<>();
    private final List<Intent> others = new ArrayList<>();
    /** The binder each running service returned from onBind, asked once as Android does. */
    private final Map<Service, IBinder> binders = new HashMap<>();
    /** The app's live bindings, each to the service it bound. */
    private final Map<android.content.ServiceConnection, Service> bindings = new HashMap<>();
    /** Services asked to stop while bound: they end with their last binding. */
    private final List<Service> stopping = new ArrayList<>();
    /** True while the home screen is in front of the app's task (its activities stopped). */
    private boolean home;
    /** The media players the app made (the phone's decoders), and the streams that break off as read. */
    private final Set<MediaPlayer> players = java.util.Collections.newSetFromMap(new WeakHashMap<>());
    private final Set<DataSource> brokenStreams = new java.util.HashSet<>();

    /**
     * Brings the phone's network up before the app process starts: the stand-in API server on this
     * machine, and the setting that points the app at it.
     */
    public static ApiServer boot() throws IOException {
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty("tevi.api.url", server.baseUrl());
        }
        return server;
    }

    /** The stand-in API server the phone's network reaches. */
    public static ApiServer server() {
        return server;
    }

    /** Takes the network down again (after the last app run of a test class). */
    public static void halt() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Installs the app on the phone; the app process (its Application) is already created by the host. */
    public Phone() {
        if (System.getProperty("phone.logcat") != null) {
            ShadowLog.stream = System.err;
        }
        app = RuntimeEnvironment.getApplication();
        newProcess();
        // View animations run as the display draws frames (draw()), as on a phone, so their
        // callbacks come at their end.
        ShadowView.setUseRealViewAnimations(true);
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            // Every requested permission is granted at install; on Android 6.0 and later a real
            // install grants only normal permissions, and dangerous ones wait for the user's
            // consent at run time.
            shadowOf(app).grantPermissions(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // The storage a StatFs reads is the disk the phone's folders are on.
        File storage = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats("/", (int) (storage.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (storage.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (storage.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        for (Map.Entry<String, Integer> media : server.mediaDurationsMs().entrySet()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media.getKey()),
                    new ShadowMediaPlayer.MediaInfo(media.getValue(), 100));
        }
        ShadowMediaPlayer.setMediaInfoProvider(Phone::decode);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        phone = this;
        reportServices();
    }

    /**
     * The app starts in a new process, as after an install: Robolectric keeps the static state of
     * the app's classes from the previous test, so the activities it left would still be on the
     * app's event bus (a process-wide singleton) and take its events.
     */
    private static void newProcess() {
        try {
            // Only the event bus's default instance is reset; every other static field of the
            // app's classes keeps its value from the previous test, unlike a real new process,
            // where all start afresh.
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The phone's active network: a ConnectivityManager.TYPE_*, or -1 for none. */
    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Turns wifi on or off; Android then broadcasts the connectivity change to whoever listens. */
    public void wifi(boolean on) {
        network(on ? ConnectivityManager.TYPE_WIFI : -1);
    }

    /** Wifi off, mobile data (3G) on; Android then broadcasts the connectivity change. */
    public void mobileData() {
        network(ConnectivityManager.TYPE_MOBILE);
    }

    private void network(int type) {
        setNetwork(type);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    /**
     * The stream at url breaks off (a server or network fault), or is whole again: while broken,
     * the decoder of a player reading or preparing it fails with MEDIA_ERROR_IO, as a phone's does.
     */
    public void breakStream(String url, boolean broken) {
        if (broken) {
            brokenStreams.add(DataSource.toDataSource(url));
        } else {
            brokenStreams.remove(DataSource.toDataSource(url));
        }
        settle();
    }

    /**
     * The decoder's view of a media file on the phone: its duration from the MP4 movie header
     * (moov/mvhd), or null (the decoder fails) for what is no such file.
     */
    private static ShadowMediaPlayer.MediaInfo decode(DataSource source) {
        try {
            java.lang.reflect.Field path = DataSource.class.getDeclaredField("dataSource");
            path.setAccessible(true);
            File file = new File((String) path.get(source));
            if (!file.isFile()) {
                return null;
            }
            ByteBuffer mp4 = ByteBuffer.wrap(java.nio.file.Files.readAllBytes(file.toPath()));
            int end = mp4.limit();
            while (mp4.position() + 8 <= end) {
                int box = mp4.position(), size = mp4.getInt();
                String type = new String(new byte[]{mp4.get(), mp4.get(), mp4.get(), mp4.get()}, java.nio.charset.StandardCharsets.US_ASCII);
                if (type.equals("moov")) {
                    end = box + size; // the movie's boxes follow its header
                } else if (type.equals("mvhd") && size >= 28) {
                    mp4.position(box + 20);
                    long timescale = mp4.getInt(), duration = mp4.getInt() & 0xffffffffL;
                    return new ShadowMediaPlayer.MediaInfo((int) (duration * 1000 / timescale), 100);
                } else if (size < 8) {
                    return null;
                } else {
                    mp4.position(box + size);
                }
            }
            return null;
        } catch (ReflectiveOperationException | IOException | RuntimeException e) {
            return null;
        }
    }

    /** Opens a link from outside the app (a browser, a chat): a VIEW intent for whichever activity handles it. */
    public void open(Uri uri) {
        app.startActivity(new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        settle();
    }

    /** The intents the app handed to the phone's other apps (browser, store, home screen), oldest first. */
    public List<Intent> others() {
        return others;
    }

    /** Taps the notification in the shade that shows this text; it goes away if auto-cancel. */
    public void tapNotification(String text) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        for (StatusBarNotification shown : nm.getActiveNotifications()) {
            Notification n = shown.getNotification();
            if (text.contentEquals(n.extras.getCharSequence(Notification.EXTRA_TEXT))) {
                if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    nm.cancel(shown.getTag(), shown.getId());
                }
                try {
                    n.contentIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    throw new IllegalStateException(e);
                }
                settle();
                return;
            }
        }
        throw new IllegalArgumentException("No notification shows " + text);
    }

    /** Taps the launcher icon: starts the MAIN/LAUNCHER activity in a new task. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setComponent(new ComponentName(launcher.activityInfo.packageName, launcher.activityInfo.name))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When the app's activities are still kept behind the home screen, this creates a new
        // launcher activity on top of them, whereas a phone's launcher brings the existing task
        // back to the front.
        app.startActivity(main);
        settle();
        return current();
    }

    /**
     * Ends the app's process, as removing the app from the phone does: its activities and services
     * are destroyed, so nothing of it (such as a registration on a process-wide bus) outlives it.
     */
    public void close() {
        for (int i = tasks.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = tasks.remove(i);
            if (i == tasks.size() && !home) {
                controller.pause().stop();
            }
            // Activities here, and services through stopService, get their destroy callbacks; a
            // process that a phone kills gets no onDestroy.
            controller.destroy();
        }
        bindings.clear();
        for (Service running : new ArrayList<>(services)) {
            stopService(running);
        }
        settle();
    }

    /** The activity on top, or null when the app has closed or the home screen is in front. */
    public Activity current() {
        return tasks.isEmpty() || home ? null : tasks.get(tasks.size() - 1).get();
    }

    /** Lets the app run: due main-thread work, background work reaching back, started activities and services. */
    public void settle() {
        long end = System.currentTimeMillis() + SETTLE_MS;
        int quiet = 0;
        while (quiet < 8 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = follow();
            boolean pending = !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = changed || pending ? 0 : quiet + 1;
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Settles until the condition holds (at most ten seconds of real time); true if it did. */
    public boolean until(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            settle();
        }
        return true;
    }

    /** Lets ms of phone time pass (timers, animations), settling along the way. */
    public void waitMs(long ms) {
        // Frames are drawn once every 50 ms of phone time, less often than a phone's display draws
        // (about every 16 ms at 60 Hz), so view animations advance in coarser steps.
        for (long step = 0; step < ms; step += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, ms - step)));
            follow();
            draw();
        }
        settle();
    }

    private boolean follow() {
        boolean changed = false;
        ShadowApplication shadowApp = shadowOf(app);
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            startService(intent);
            changed = true;
        }
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            Service running = info == null ? null : service(info.serviceInfo.name);
            if (running != null) {
                stopService(running);
                changed = true;
            }
        }
        for (Service running : new ArrayList<>(services)) {
            if (shadowOf(running).isStoppedBySelf() && !stopping.contains(running)) {
                stopService(running);
                changed = true;
            }
        }
        while ((intent = shadowApp.getNextStartedActivity()) != null) {
            startActivity(intent);
            changed = true;
        }
        Activity top = current();
        for (int i = tasks.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = tasks.get(i);
            if (controller.get().isFinishing()) {
                tasks.remove(i);
                end(controller);
                changed = true;
            }
        }
        if (current() != top && current() != null) {
            toFront(tasks.get(tasks.size() - 1));
        }
        for (MediaPlayer player : new ArrayList<>(players)) {
            ShadowMediaPlayer decoder = shadowOf(player);
            ShadowMediaPlayer.State state = decoder.getState();
            if (brokenStreams.contains(decoder.getDataSource()) && (state == ShadowMediaPlayer.State.PREPARING
                    || state == ShadowMediaPlayer.State.STARTED || state == ShadowMediaPlayer.State.PAUSED)) {
                decoder.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                changed = true;
            }
        }
        changed |= rotate();
        display();
        return changed;
    }

    /**
     * The display turns to the orientation the top activity asks for (setRequestedOrientation), as
     * the window manager turns it: the activity takes the change itself where its manifest entry
     * declares it (configChanges), or is relaunched.
     */
    private boolean rotate() {
        Activity top = current();
        // Only explicit landscape and portrait requests turn the display; sensor, unspecified and
        // other requests leave it as it is, where a phone may turn with its sensor or the user's
        // setting.
        int requested = top == null ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : top.getRequestedOrientation();
        boolean landscape = requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || requested == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || requested == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE || requested == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
        boolean portrait = requested == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || requested == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                || requested == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT || requested == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
        int now = app.getResources().getConfiguration().orientation;
        if (landscape && now != android.content.res.Configuration.ORIENTATION_LANDSCAPE
                || portrait && now != android.content.res.Configuration.ORIENTATION_PORTRAIT) {
            RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
            tasks.get(tasks.size() - 1).configurationChange();
            return true;
        }
        return false;
    }

    private static Stage stage(ActivityController<? extends Activity> controller) {
        return ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(controller.get());
    }

    /** Resumes an activity coming back on top; a stopped one restarts first (restart also starts it). */
    private static void toFront(ActivityController<? extends Activity> controller) {
        if (stage(controller) == Stage.STOPPED) {
            controller.restart();
        }
        controller.resume().visible();
    }

    /** Ends a finishing activity as Android does: paused and stopped first, as far as it had come. */
    private static void end(ActivityController<? extends Activity> controller) {
        Stage stage = stage(controller);
        if (stage == Stage.RESUMED) {
            controller.pause();
        }
        if (stage == Stage.RESUMED || stage == Stage.PAUSED || stage == Stage.STARTED) {
            controller.stop();
        }
        controller.destroy();
    }

    private void startActivity(Intent intent) {
        if (Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_HOME)) {
            // The home screen comes to the front: the app's task goes to the background, stopped.
            if (current() != null) {
                // The app's task goes behind the home screen through pause and stop alone; a phone
                // also calls onSaveInstanceState on an activity leaving the front, which this code
                // does not call.
                tasks.get(tasks.size() - 1).pause().stop();
            }
            home = true;
            return;
        }
        ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
        if (resolved == null) {
            // Any intent that no activity of the app resolves is recorded as taken by another app,
            // where a phone with no app to handle it would throw ActivityNotFoundException.
            others.add(intent); // not this app's: the phone's browser or store takes it
            return;
        }
        boolean fromHome = home;
        home = false;
        ActivityInfo info = resolved.activityInfo;
        int flags = intent.getFlags();
        // Of the launch modes only singleTop is read; singleTask and singleInstance activities are
        // placed like standard ones.
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        int existing = -1;
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).get().getClass().getName().equals(info.name)) {
                existing = i;
            }
        }
        boolean reuse = existing >= 0 && ((flags & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)) != 0
                || singleTop && existing == tasks.size() - 1);
        if (reuse) {
            ActivityController<? extends Activity> target = tasks.remove(existing);
            // With CLEAR_TOP the kept activity always gets onNewIntent; on a phone, a standard
            // activity started with CLEAR_TOP but without SINGLE_TOP is finished and created
            // afresh.
            if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                while (tasks.size() > existing) {
                    tasks.get(tasks.size() - 1).get().finish();
                    end(tasks.remove(tasks.size() - 1));
                }
            } else if (!tasks.isEmpty() && !fromHome) {
                tasks.get(tasks.size() - 1).pause().stop();
            }
            tasks.add(target);
            target.newIntent(intent);
            if (!target.get().isFinishing()) {
                toFront(target);
            }
            return;
        }
        if (!tasks.isEmpty() && !fromHome) {
            tasks.get(tasks.size() - 1).pause();
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            tasks.add(controller);
            controller.create();
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null).resume().visible();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (tasks.size() > 1 && !tasks.get(tasks.size() - 2).get().isFinishing() && !fromHome) {
            tasks.get(tasks.size() - 2).stop();
        }
    }

    private void startService(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null) {
            return; // not a service of this app's manifest: Android starts nothing
        }
        intent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
        Service running = service(info.serviceInfo.name);
        if (running == null) {
            running = createService(intent);
        }
        // Every start gets flags 0 and, as startId, the count of running services; a phone gives
        // each start request a new increasing startId, so stopSelf(int) checks differ. The
        // returned stickiness is ignored.
        running.onStartCommand(intent, 0, services.size());
    }

    private Service createService(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service created = Robolectric.buildService(cls, intent).create().get();
            services.add(created);
            reportServices();
            return created;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A stopped service is destroyed (stopService, or its own stopSelf), once nothing binds it. */
    private void stopService(Service running) {
        // Any binding keeps a stopped service alive; a phone counts only bindings made with
        // BIND_AUTO_CREATE.
        if (bindings.containsValue(running)) {
            stopping.add(running);
            return;
        }
        stopping.remove(running);
        services.remove(running);
        binders.remove(running);
        reportServices();
        running.onDestroy();
    }

    /** Tells the activity manager which services run, as it reports them (getRunningServices). */
    private void reportServices() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Service s : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, s.getClass());
            // Every running service is reported as started, including one that is only bound,
            // where a phone sets started only after startService.
            info.started = true;
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setServices(running);
    }

    /**
     * Makes a bound service available: Android creates a service on bindService, which Robolectric
     * does not, so the phone creates it and hands its binder to whoever binds it.
     */
    public <T extends Service> T bindable(Class<T> cls) {
        return cls.cast(bind(new Intent(app, cls)));
    }

    /**
     * The app binds a service (ShadowBindingInstrumentation calls this as bindService begins): a
     * service of the app's manifest is created unless it runs (BIND_AUTO_CREATE), asked once for
     * its binder, and that binder is what Robolectric then hands to the connection.
     */
    static void bindService(Intent intent, android.content.ServiceConnection connection) {
        // Bind flags never reach this method, so a bind always creates the service as if
        // BIND_AUTO_CREATE were set, unlike a phone binding without it.
        if (phone != null) {
            Service bound = phone.bind(intent);
            if (bound != null) {
                phone.bindings.put(connection, bound);
            }
        }
    }

    /** The app unbinds: a service asked to stop while bound ends with its last binding. */
    static void unbindService(android.content.ServiceConnection connection) {
        if (phone != null) {
            // onUnbind is never called; a phone calls it once the last client has unbound.
            Service unbound = phone.bindings.remove(connection);
            if (unbound != null && phone.stopping.contains(unbound)) {
                phone.stopService(unbound);
            }
        }
    }

    private Service bind(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null) {
            return null; // not a service of this app's manifest: Android binds nothing
        }
        ComponentName name = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        Service running = service(info.serviceInfo.name);
        if (running == null) {
            running = createService(new Intent(intent).setComponent(name));
        }
        // onBind runs once per service whatever the intent; a phone asks once for each distinct
        // intent (by filter equality) and reuses that binder.
        IBinder binder = binders.computeIfAbsent(running, s -> s.onBind(intent));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
        return running;
    }

    private Service service(String className) {
        for (Service s : services) {
            if (s.getClass().getName().equals(className)) {
                return s;
            }
        }
        return null;
    }

    /** The user locks the phone: the screen goes off. */
    public void lock() {
        // Locking only broadcasts SCREEN_OFF; on a phone the foreground activity is also paused
        // and stopped, while here it stays resumed.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        waitMs(500);
    }

    /** The user turns the screen on and gets past the lock screen. */
    public void unlock() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        waitMs(500);
    }

    /** Delivers a push message, as the Play services on a phone do: the JSON arrives under "price". */
    public void push(String json) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        intent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
        intent.putExtra("from", app.getString(app.getResources().getIdentifier("gcm_defaultSenderId", "string", app.getPackageName())));
        intent.putExtra("price", json);
        startService(intent);
        settle();
    }

    //--- the screen ---------------------------------------------------------------------------------

    /**
     * The windows on screen, bottom first: the top activity's, then dialogs and popups over it in
     * window-type order (the order a window manager stacks them in). Over the home screen only
     * system windows (such as one drawn over other apps) show.
     */
    public List<View> windows() {
        List<View> roots = new ArrayList<>();
        Activity top = current();
        if (top != null) {
            roots.add(top.getWindow().getDecorView());
        }
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            for (Object view : (List<?>) views.get(global)) {
                View root = (View) view;
                if (root.isShown() && root.getWidth() > 0 && type(root) != WindowManager.LayoutParams.TYPE_BASE_APPLICATION
                        && (top != null || type(root) >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW)) {
                    roots.add(root);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        roots.subList(top == null ? 0 : 1, roots.size()).sort(java.util.Comparator.comparingInt(root -> layer(root, roots)));
        return roots;
    }

    /**
     * A window's layer: its type, except that a sub-window (a popup) sits right above the window it
     * is attached to, as Android stacks it, and so under dialogs opened over that window.
     */
    private static int layer(View root, List<View> roots) {
        int type = type(root);
        if (type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW) {
            for (View parent : roots) {
                if (parent != root && parent.getWindowToken() == ((WindowManager.LayoutParams) root.getLayoutParams()).token) {
                    return layer(parent, roots);
                }
            }
        }
        return type;
    }

    private static int type(View root) {
        return root.getLayoutParams() instanceof WindowManager.LayoutParams
                ? ((WindowManager.LayoutParams) root.getLayoutParams()).type : WindowManager.LayoutParams.TYPE_APPLICATION;
    }

    /** The visible text of the screen, top window last, one line per view. */
    public String screenText() {
        StringBuilder out = new StringBuilder();
        Activity top = current();
        out.append("== ").append(top == null ? "(home screen)" : top.getClass().getSimpleName()).append(" ==\n");
        for (View root : windows()) {
            text(root, out);
        }
        return out.toString();
    }

    private void text(View view, StringBuilder out) {
        if (!view.isShown() || !onScreen(view)) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : view instanceof EditText ? tv.getHint() : null;
            if (text != null && text.toString().trim().length() > 0) {
                out.append(view instanceof EditText ? "[" + idName(view) + ": " + text + "]" : text.toString().trim()).append('\n');
            }
        } else if (view.isClickable() && view.getId() != View.NO_ID && !(view instanceof ViewGroup)) {
            out.append('(').append(idName(view)).append(")\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                text(group.getChildAt(i), out);
            }
        }
    }

    /** Whether some of the view lies within its window (a window may sit anywhere on the screen). */
    private boolean onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        View root = view.getRootView();
        int[] window = new int[2];
        root.getLocationOnScreen(window);
        return at[0] < window[0] + root.getWidth() && at[1] < window[1] + root.getHeight()
                && at[0] + view.getWidth() > window[0] && at[1] + view.getHeight() > window[1];
    }

    private String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "?";
        }
    }

    /**
     * Finds a shown view by its id name or, failing that, by its text, in the top window that has
     * one: the one drawn on top, or with "name#n" the n-th on the screen in reading order (tabs
     * and list rows share ids).
     */
    public View find(String target) {
        int index = 0;
        int hash = target.lastIndexOf('#');
        if (hash > 0 && target.substring(hash + 1).matches("\\d+")) {
            index = Integer.parseInt(target.substring(hash + 1));
            target = target.substring(0, hash);
        }
        List<View> roots = windows();
        for (boolean byId : new boolean[]{true, false}) {
            for (int i = roots.size() - 1; i >= 0; i--) {
                List<View> found = new ArrayList<>();
                find(roots.get(i), target, byId, found);
                if (!found.isEmpty() && index <= found.size()) {
                    return found.get(index == 0 ? found.size() - 1 : index - 1);
                }
            }
        }
        throw new IllegalArgumentException("Nothing on screen named " + target);
    }

    /** Whether the screen shows a view with that id name or text. */
    public boolean shows(String target) {
        try {
            return find(target) != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private void find(View view, String target, boolean byId, List<View> found) {
        if (!view.isShown() || !onScreen(view)) {
            return;
        }
        if (byId ? view.getId() != View.NO_ID && target.equals(idName(view))
                : view instanceof TextView && target.contentEquals(((TextView) view).getText().toString().trim())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                find(group.getChildAt(i), target, byId, found);
            }
        }
    }

    /** A finger down and up on the middle of the view. */
    public void tap(String target) {
        View view = find(target);
        float[] c = centre(view);
        touch(view, new float[][]{c, c}, 50);
        waitMs(500);
    }

    /** A finger drawn across the view towards one side: left, right, up or down. */
    public void swipe(String target, String direction) {
        View view = find(target);
        float[] c = centre(view);
        float dx = view.getWidth() * 0.4f, dy = view.getHeight() * 0.4f;
        float[] from, to;
        switch (direction) {
            case "left": from = new float[]{c[0] + dx, c[1]}; to = new float[]{c[0] - dx, c[1]}; break;
            case "right": from = new float[]{c[0] - dx, c[1]}; to = new float[]{c[0] + dx, c[1]}; break;
            case "up": from = new float[]{c[0], c[1] + dy}; to = new float[]{c[0], c[1] - dy}; break;
            case "down": from = new float[]{c[0], c[1] - dy}; to = new float[]{c[0], c[1] + dy}; break;
            default: throw new IllegalArgumentException("Swipe left, right, up or down, not " + direction);
        }
        float[][] path = new float[11][];
        for (int i = 0; i <= 10; i++) {
            path[i] = new float[]{from[0] + (to[0] - from[0]) * i / 10, from[1] + (to[1] - from[1]) * i / 10};
        }
        touch(view, path, 300);
        waitMs(1000);
    }

    /** A quick swipe from the middle of the view across 40% of the screen: a fling. */
    public void flick(String target, String direction) {
        View view = find(target);
        float[] c = centre(view);
        View root = view.getRootView();
        float dx = root.getWidth() * 0.4f, dy = root.getHeight() * 0.4f;
        float[] to;
        switch (direction) {
            case "left": to = new float[]{c[0] - dx, c[1]}; break;
            case "right": to = new float[]{c[0] + dx, c[1]}; break;
            case "up": to = new float[]{c[0], c[1] - dy}; break;
            case "down": to = new float[]{c[0], c[1] + dy}; break;
            default: throw new IllegalArgumentException("Flick left, right, up or down, not " + direction);
        }
        float[][] path = new float[6][];
        for (int i = 0; i <= 5; i++) {
            path[i] = new float[]{c[0] + (to[0] - c[0]) * i / 5, c[1] + (to[1] - c[1]) * i / 5};
        }
        touch(view, path, 60);
        waitMs(1000);
    }

    /** The middle of the part of the view on screen, as drawn (moved and scaled with its parents). */
    private float[] centre(View view) {
        android.graphics.Rect shown = new android.graphics.Rect();
        if (view.getGlobalVisibleRect(shown)) {
            int[] window = new int[2];
            view.getRootView().getLocationOnScreen(window);
            return new float[]{window[0] + shown.exactCenterX(), window[1] + shown.exactCenterY()};
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new float[]{at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /**
     * Sends a touch path (screen coordinates) to the window a phone would give it: the view's own
     * window, unless a window above it covers the point or holds the touch modally (a dialog).
     */
    private void touch(View view, float[][] path, long durationMs) {
        List<View> roots = windows();
        View window = view.getRootView();
        for (int i = roots.size() - 1; i >= 0 && roots.get(i) != window; i--) {
            View above = roots.get(i);
            int flags = ((WindowManager.LayoutParams) above.getLayoutParams()).flags;
            int[] at = new int[2];
            above.getLocationOnScreen(at);
            boolean covers = path[0][0] >= at[0] && path[0][0] < at[0] + above.getWidth()
                    && path[0][1] >= at[1] && path[0][1] < at[1] + above.getHeight();
            if ((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0
                    && (covers || (flags & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) == 0)) {
                window = above;
                break;
            }
        }
        int[] origin = new int[2];
        window.getLocationOnScreen(origin);
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < path.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == path.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            if (i > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(durationMs / (path.length - 1)));
            }
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    path[i][0] - origin[0], path[i][1] - origin[1], 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Types text into the field with that id name, as a keyboard would, then presses the IME's action. */
    public void type(String id, String text) {
        EditText field = (EditText) find(id);
        field.requestFocus();
        // The text is replaced in two edits, a clear and one append, so text watchers see two
        // changes, where a keyboard's input arrives through the input connection as it is typed.
        field.getText().clear();
        field.getText().append(text);
        field.onEditorAction(field.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
        waitMs(500);
    }

    /** The back key, sent to the focusable window on top. */
    public void back() {
        List<View> roots = windows();
        if (roots.isEmpty()) {
            return;
        }
        // Keys go to the top window that takes focus; popups that do not (coach marks) never see them.
        roots.subList(1, roots.size()).removeIf(root -> (((WindowManager.LayoutParams) root.getLayoutParams()).flags
                & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
        View top = roots.get(roots.size() - 1);
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitMs(500);
    }

    /** Draws every window on screen, bottom first, into a PNG file. */
    public void shot(File file) throws IOException {
        Bitmap bitmap = draw();
        if (bitmap == null) {
            return;
        }
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Stamps the frame's time on the window, as its ViewRootImpl does before drawing a frame. */
    private static void frameTime(View root) {
        try {
            java.lang.reflect.Field attachInfo = View.class.getDeclaredField("mAttachInfo");
            attachInfo.setAccessible(true);
            Object info = attachInfo.get(root);
            if (info != null) {
                java.lang.reflect.Field time = info.getClass().getDeclaredField("mDrawingTime");
                time.setAccessible(true);
                time.setLong(info, SystemClock.uptimeMillis());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * While a view removed from a window is animating out (a fragment's exit animation, say), the
     * display draws the window's frame each time its view tree is traversed (after layout), as a
     * phone does: the animation then advances frame by frame before the work posted behind the
     * traversal (the end of the view's transition) runs. Other frames are drawn as phone time
     * passes (waitMs).
     */
    private void display() {
        for (View root : windows()) {
            if (!displayed.containsKey(root)) {
                displayed.put(root, null);
                root.getViewTreeObserver().addOnPreDrawListener(() -> {
                    if (phone != this || !animatingOut(root) || root.getWidth() == 0 || root.getHeight() == 0) {
                        return true;
                    }
                    Canvas canvas = displayed.get(root);
                    if (canvas == null || canvas.getWidth() != root.getWidth() || canvas.getHeight() != root.getHeight()) {
                        canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
                        displayed.put(root, canvas);
                    }
                    frameTime(root);
                    root.draw(canvas);
                    return true;
                });
            }
        }
    }

    /** Whether a view group in the tree still draws a removed child (its disappearing children). */
    private static boolean animatingOut(View view) {
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        ViewGroup group = (ViewGroup) view;
        try {
            java.lang.reflect.Field disappearing = ViewGroup.class.getDeclaredField("mDisappearingChildren");
            disappearing.setAccessible(true);
            List<?> children = (List<?>) disappearing.get(group);
            if (children != null && !children.isEmpty()) {
                return true;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            if (animatingOut(group.getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** One frame of the display: every window drawn, bottom first (view animations advance as drawn). */
    private Bitmap draw() {
        List<View> roots = windows();
        if (roots.isEmpty()) {
            return null;
        }
        android.util.DisplayMetrics display = app.getResources().getDisplayMetrics();
        View base = roots.get(0);
        Bitmap bitmap = current() == null // the home screen, a system window over it
                ? Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888)
                : Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View root : roots) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            frameTime(root);
            root.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }
}

/*
 * Static helpers that give each Robolectric test the state of a fresh app process and clean up
 * after it. setUp resets the app's static fields by reflection, starts StandInServer and registers
 * TRACKER, which records in LIVE, STARTED and RESUMED where each activity stands in its lifecycle.
 * Between setUp and tearDown, tests drive the app with open, addCity, setPosition, refresh,
 * runStartedServices and waitFor. tearDown then uses the tracked lists to end activities in
 * reverse order, waits for the app's background threads and destroys the services that were
 * started. setUp also cleans up after a test that skipped tearDown.
 */
package com.dradenix.tcl;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.dradenix.tcl.data.Constants;
import com.dradenix.tcl.data.event.WeatherUpdateEvent;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.util.DownLoadFile;
import com.dradenix.tcl.util.LocationUtil;
import com.dradenix.tcl.util.SplashShowUtil;
import com.dradenix.tcl.util.UiUtil;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.weather.WeatherUpdater;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowInstrumentation;

import stub.server.StandInServer;

/** What the tests share: the server stand-in, a clean app state, cities, a position, and waiting for the app's threads. */
public final class AppSupport {
    private AppSupport() {
    }

    /**
     * The app's static state as a new process has it (see newProcess), the activities of the test tracked (for
     * tearDown), the server stand-in up and reset, the app's static city store and pushed splash empty, the permissions
     * the splash screen asks for granted. Every test that starts the app calls it first, and tearDown last.
     */
    public static void setUp() {
        // what a test that did not call tearDown left alive: at least the render threads of its windows end
        for (Activity leftover : LIVE) {
            // peekDecorView is null for an activity whose window was never made; surfacesDestroyed
            // then does nothing, since null fails both of its instanceof tests.
            surfacesDestroyed(leftover.getWindow().peekDecorView());
        }
        // The leftover activities are only forgotten here, not destroyed.
        LIVE.clear();
        RESUMED.clear();
        STARTED.clear();
        newProcess();
        // Each test has a new Application, so TRACKER, a single static instance, is registered
        // again on this one.
        app().registerActivityLifecycleCallbacks(TRACKER);
        StandInServer.start();
        StandInServer.reset();
        // The city list is static and would otherwise carry the previous test's cities, which
        // tests address by index.
        WeatherData.getAllCityWeathers().clear();
        Gl.setLastForceCityIndex(0); // Gl caches the shown city's index in a static field
        WeatherData.festivalData = null;
        // splashData gets a new empty object, while festivalData and versionData go back to null.
        WeatherData.splashData = new com.dradenix.tcl.data.weather.SplashData();
        WeatherData.versionData = null;
        // the pushed splash's images, kept where Constants points (the files dir of the JVM's first test)
        File[] splashImages = new File(Constants.PATH_PUSH_SPLASH).listFiles();
        // listFiles is null when the directory does not exist; the loop condition then stops
        // before any delete.
        for (int i = 0; splashImages != null && i < splashImages.length; i++) {
            splashImages[i].delete();
        }
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a device has an id (Robolectric's has none); the app registers with it
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // the location client the app keeps would still read the previous test's LocationManager; a new process has
        // no client and no listener counted
        LocationUtil.destroyClient();
        renew(LocationUtil.class);
    }

    /**
     * As if a second had passed since the app's last click, as a user waits: Util.canClick lets one click through per
     * second of real time, which the tests, on the main looper's clock, need not spend.
     */
    public static void passClickGate() {
        setStatic(Util.class, "lastClickTime", 0L);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens an activity by this intent, as Android does, through to its first frame (tearDown ends it). */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start, post-create, resume and visible; on the way, TRACKER records
        // the activity in LIVE, STARTED and RESUMED.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Adds a city as the add-city screen does: to WeatherData and the saved list, to be updated. */
    public static CityWeatherInfo addCity(int cityId, String name) {
        CityWeatherInfo info = new CityWeatherInfo();
        // The city is listed before its fields are set, but it is the same object, so the saved
        // list, written afterwards, includes its id and name.
        WeatherData.addCityWeather(info);
        info.m_cityID = cityId;
        info.mCityName = name;
        info.mShowType = CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE;
        Gl.saveCityWeathers();
        return info;
    }

    /** The device's position, for the location stand-in (which hands on to LocationManager). */
    public static void setPosition(double latitude, double longitude) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        // Both providers are set up, so the app gets this fix from whichever one it asks.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setTime(System.currentTimeMillis());
            // Both clocks are set to now so that the fix passes any age check; the accuracy is 20
            // m.
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            location.setAccuracy(20);
            // setLastKnownLocation answers getLastKnownLocation, and simulateLocation reaches
            // listeners that are already registered.
            shadowOf(lm).setLastKnownLocation(provider, location);
            shadowOf(lm).simulateLocation(location);
        }
    }

    /** Runs the main looper until the condition holds, while the app's background threads work (up to 20 s). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time because the background threads run in real time; idling
        // does not advance the looper's clock.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The looper is idled before each check, so results that background threads posted are
            // delivered first; a condition that is already true returns after one idle, without
            // sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which ends the loop.
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Refreshes the city at that index as the app does (WeatherUpdater) and returns the result the update posts. */
    public static WeatherUpdater.Result refresh(int index) {
        Results results = new Results();
        // Registered before the refresh starts, so a result posted at once is not missed; it is
        // unregistered in finally, even after a timeout.
        EventBus.getDefault().register(results);
        try {
            WeatherUpdater.newInstance().refreshCity(index);
            waitFor("the update of city " + index, () -> !results.list.isEmpty());
            // The first result posted is returned, whichever city it belongs to.
            return results.list.get(0);
        } finally {
            EventBus.getDefault().unregister(results);
        }
    }

    /** The update results posted on EventBus. */
    public static final class Results {
        /**
         * Copy-on-write, because onEvent may add from an update thread while waitFor reads on the
         * test thread.
         */
        public final List<WeatherUpdater.Result> list = new CopyOnWriteArrayList<WeatherUpdater.Result>();

        /**
         * EventBus finds this subscriber method by its name and event type, so both must stay as
         * they are.
         */
        public void onEvent(WeatherUpdateEvent event) {
            list.add(event.getResult());
        }
    }

    /**
     * Non-IntentService services still running, keyed by class name and kept in the order they
     * were first started, which is also the order tearDown destroys them in.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /**
     * Start ids rise across all services and all tests in the JVM, beginning at 1.
     */
    private static int startId;

    /**
     * Runs the services the app has started since the last call, as Android would: an IntentService handles its
     * intent at once; any other service is created once, gets onStartCommand, and is destroyed when it has stopped
     * itself. Returns the class names of the services it ran.
     */
    public static List<String> runStartedServices() {
        List<String> ran = new ArrayList<>();
        Intent intent;
        // getNextStartedService takes each started intent off the queue, so the next call runs
        // only newer starts.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Class<? extends Service> type;
            try {
                // A class that is not a Service makes asSubclass throw ClassCastException, which
                // is not caught here.
                type = Class.forName(name).asSubclass(Service.class);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
            } else {
                ServiceController<? extends Service> running = services.get(name);
                // A service that stopped itself is destroyed and a new one created, as Android
                // creates the service again for the next start.
                if (running != null && shadowOf(running.get()).isStoppedBySelf()) {
                    running.destroy();
                    running = null;
                }
                if (running == null) {
                    running = Robolectric.buildService(type, intent).create();
                    services.put(name, running);
                }
                // The existing controller gets the new intent with flags 0 and the next start id,
                // for example 1 and then 2 for two starts.
                running.withIntent(intent).startCommand(0, ++startId);
            }
            // A name appears once per intent, so two starts of one service list it twice.
            ran.add(name);
        }
        return ran;
    }

    /**
     * Ends what a test leaves running (tests call it last): ends the activities still alive, as Android would (their
     * windows' surfaces go first, which ends the scene's render thread), waits for the weather updates and downloads
     * still running, whose threads write into the static city store by index and into the splash directory, destroys
     * the services runStartedServices created (unregistering what they registered), and delivers what the app's
     * threads posted to the main looper last.
     */
    public static void tearDown() {
        // Counting down keeps the index valid as each end removes its activity: LIVE [A, B] ends
        // B, then A.
        for (int i = LIVE.size() - 1; i >= 0; i--) {
            end(LIVE.get(i));
        }
        // Matches threads of WeatherUpdater's nested or anonymous classes, such as
        // WeatherUpdater$1, and DownLoadFile threads, by their class rather than by thread name.
        waitFor("the weather updates and downloads to end", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith(WeatherUpdater.class.getName() + "$") || t instanceof DownLoadFile));
        for (ServiceController<? extends Service> running : services.values()) {
            running.destroy();
        }
        services.clear();
        // what the app's threads posted last is delivered before Robolectric empties the main looper's queue
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The static state a new process of the app starts with, in place of what the previous tests left in this JVM
     * (Robolectric makes a new Application for each test, but the app's static fields stay).
     */
    private static void newProcess() {
        // EventBus's main-thread poster is stuck for good when Robolectric dropped its pending message at the end of
        // the previous test (it waits for that message before it posts again); a new bus also drops what that test
        // left registered
        setStatic(EventBus.class, "defaultInstance", null);
        // Gl's copies of preference values and flags, but for what this test's Gl.onCreate has just set
        renew(Gl.class, "m_AppCxt", "weatherPrefs", "mTimeForCheckCachePrefs", "mSharedPrefs", "defaultPrefs", "firstRun");
        // the screen's size (kept from the display of the test that first asked) and the click gate (one click a
        // second of real time: the previous test's last click held back this test's first)
        renew(UiUtil.class);
        renew(Util.class);
        // the pushed splash's show record, kept with the preferences of the test that first read it
        renew(SplashShowUtil.class);
    }

    /**
     * Sets the class's static fields, but for the final ones and those named, to the values its class initializer gives
     * them: read from a new copy of the class, loaded and initialized in a class loader of its own.
     */
    private static void renew(Class<?> type, String... kept) {
        try {
            byte[] code;
            // The resource is looked up by simple name, so type must be a top-level class;
            // otherwise in is null and readAllBytes throws NullPointerException.
            try (InputStream in = type.getResourceAsStream(type.getSimpleName() + ".class")) {
                code = in.readAllBytes();
            }
            // The new loader defines the class in its initializer, so loading by name finds that
            // copy before asking the parent; initialize true runs the copy's static initializer
            // with all its side effects.
            Class<?> copy = Class.forName(type.getName(), true, new ClassLoader(type.getClassLoader()) {
                {
                    defineClass(type.getName(), code, 0, code.length);
                }
            });
            // Fields are matched by name between the two classes; a value whose type is the class
            // itself would be an instance of the copy, which the original field refuses.
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Final fields are skipped because reflection cannot set static finals; synthetic
                // fields, such as those added by tools, are left alone.
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.isSynthetic()
                        && !Arrays.asList(kept).contains(field.getName())) {
                    Field fresh = copy.getDeclaredField(field.getName());
                    fresh.setAccessible(true);
                    field.setAccessible(true);
                    // The copy's value is taken as it is, so any object it refers to is shared,
                    // not duplicated.
                    field.set(null, fresh.get(null));
                }
            }
        } catch (ReflectiveOperationException | IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Sets a static field the app keeps, as a new process or install has it. */
    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            // setAccessible lets private fields be set; a static final field still throws, and the
            // error is reported as AssertionError.
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The activities the test has created and not yet destroyed, in the order they were created. */
    private static final List<Activity> LIVE = new ArrayList<>();
    /**
     * Which live activities are resumed and which are started, so that end calls only the
     * lifecycle steps still due.
     */
    private static final List<Activity> RESUMED = new ArrayList<>();
    private static final List<Activity> STARTED = new ArrayList<>();

    /**
     * Added to each test's Application in setUp; this one instance serves all tests.
     */
    private static final Application.ActivityLifecycleCallbacks TRACKER = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            LIVE.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            STARTED.add(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            RESUMED.add(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            RESUMED.remove(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            STARTED.remove(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityPreDestroyed(Activity activity) {
            // the window goes, and with it the surfaces of its SurfaceViews (Robolectric's tell nobody)
            surfacesDestroyed(activity.getWindow().peekDecorView());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // The activity is removed from all three lists, whatever state it was destroyed from.
            LIVE.remove(activity);
            RESUMED.remove(activity);
            STARTED.remove(activity);
        }
    };

    private static void surfacesDestroyed(View view) {
        if (view instanceof SurfaceView) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            // The callbacks are copied first, because one may remove itself from the holder while
            // handling surfaceDestroyed.
            for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks())) {
                callback.surfaceDestroyed(holder);
            }
        } else if (view instanceof ViewGroup) {
            // Every child is visited, so SurfaceViews nested at any depth are reached.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfacesDestroyed(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Ends an activity the test left alive, as its ActivityController would: paused, stopped, destroyed, its window removed. */
    private static void end(Activity activity) {
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        // Pause runs only if the activity is resumed and stop only if it is started, keeping
        // Android's order and skipping steps already taken.
        if (RESUMED.contains(activity)) {
            instrumentation.callActivityOnPause(activity);
        }
        if (STARTED.contains(activity)) {
            instrumentation.callActivityOnStop(activity);
        }
        instrumentation.callActivityOnDestroy(activity);
        View decor = activity.getWindow().peekDecorView();
        // The decor is removed only while attached, so its detach callbacks run once;
        // peekDecorView gives null when the window never got a decor.
        if (decor != null && decor.isAttachedToWindow()) {
            activity.getWindowManager().removeViewImmediate(decor);
        }
        // Removing an activity that onActivityDestroyed already removed changes nothing, and
        // either way tearDown's countdown stays valid.
        LIVE.remove(activity);
    }
}

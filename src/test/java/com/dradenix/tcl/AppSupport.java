package com.dradenix.tcl;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.dradenix.tcl.data.Constants;
import com.dradenix.tcl.data.event.WeatherUpdateEvent;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.util.DownLoadFile;
import com.dradenix.tcl.util.LocationUtil;
import com.dradenix.tcl.util.weather.WeatherUpdater;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stub.server.StandInServer;

/** What the tests share: the server stand-in, a clean app state, cities, a position, and waiting for the app's threads. */
public final class AppSupport {
    private AppSupport() {
    }

    /**
     * The server stand-in up and reset, the app's static city store and pushed splash empty, the permissions the splash
     * screen asks for granted.
     */
    public static void setUp() {
        StandInServer.start();
        StandInServer.reset();
        WeatherData.getAllCityWeathers().clear();
        Gl.setLastForceCityIndex(0); // Gl caches the shown city's index in a static field
        WeatherData.festivalData = null;
        WeatherData.splashData = new com.dradenix.tcl.data.weather.SplashData();
        WeatherData.versionData = null;
        // the pushed splash's images, kept where Constants points (the files dir of the JVM's first test)
        File[] splashImages = new File(Constants.PATH_PUSH_SPLASH).listFiles();
        for (int i = 0; splashImages != null && i < splashImages.length; i++) {
            splashImages[i].delete();
        }
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a device has an id (Robolectric's has none); the app registers with it
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // the location client the app keeps would still read the previous test's LocationManager
        LocationUtil.destroyClient();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Adds a city as the add-city screen does: to WeatherData and the saved list, to be updated. */
    public static CityWeatherInfo addCity(int cityId, String name) {
        CityWeatherInfo info = new CityWeatherInfo();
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
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            location.setAccuracy(20);
            shadowOf(lm).setLastKnownLocation(provider, location);
            shadowOf(lm).simulateLocation(location);
        }
    }

    /** Runs the main looper until the condition holds, while the app's background threads work (up to 20 s). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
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
        EventBus.getDefault().register(results);
        try {
            WeatherUpdater.newInstance().refreshCity(index);
            waitFor("the update of city " + index, () -> !results.list.isEmpty());
            return results.list.get(0);
        } finally {
            EventBus.getDefault().unregister(results);
        }
    }

    /** The update results posted on EventBus. */
    public static final class Results {
        public final List<WeatherUpdater.Result> list = new CopyOnWriteArrayList<WeatherUpdater.Result>();

        public void onEvent(WeatherUpdateEvent event) {
            list.add(event.getResult());
        }
    }

    private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private static int startId;

    /**
     * Runs the services the app has started since the last call, as Android would: an IntentService handles its
     * intent at once; any other service is created once, gets onStartCommand, and is destroyed when it has stopped
     * itself. Returns the class names of the services it ran.
     */
    public static List<String> runStartedServices() {
        List<String> ran = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Class<? extends Service> type;
            try {
                type = Class.forName(name).asSubclass(Service.class);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
            } else {
                ServiceController<? extends Service> running = services.get(name);
                if (running != null && shadowOf(running.get()).isStoppedBySelf()) {
                    running.destroy();
                    running = null;
                }
                if (running == null) {
                    running = Robolectric.buildService(type, intent).create();
                    services.put(name, running);
                }
                running.withIntent(intent).startCommand(0, ++startId);
            }
            ran.add(name);
        }
        return ran;
    }

    /**
     * Ends what a test leaves running (tests call it last): waits for the weather updates and downloads still running,
     * whose threads write into the static city store by index and into the splash directory, then destroys the services
     * runStartedServices created (unregistering what they registered).
     */
    public static void tearDown() {
        waitFor("the weather updates and downloads to end", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith(WeatherUpdater.class.getName() + "$") || t instanceof DownLoadFile));
        for (ServiceController<? extends Service> running : services.values()) {
            running.destroy();
        }
        services.clear();
    }
}

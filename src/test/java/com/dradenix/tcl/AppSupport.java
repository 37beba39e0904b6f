package com.dradenix.tcl;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.dradenix.tcl.data.event.WeatherUpdateEvent;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.util.LocationUtil;
import com.dradenix.tcl.util.weather.WeatherUpdater;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stub.server.StandInServer;

/** What the tests share: the server stand-in, a clean app state, cities, a position, and waiting for the app's threads. */
public final class AppSupport {
    private AppSupport() {
    }

    /** The server stand-in up and reset, the app's static city store empty, the permissions the splash screen asks for granted. */
    public static void setUp() {
        StandInServer.start();
        StandInServer.reset();
        WeatherData.getAllCityWeathers().clear();
        Gl.setLastForceCityIndex(0); // Gl caches the shown city's index in a static field
        WeatherData.festivalData = null;
        WeatherData.splashData = new com.dradenix.tcl.data.weather.SplashData();
        WeatherData.versionData = null;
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
}

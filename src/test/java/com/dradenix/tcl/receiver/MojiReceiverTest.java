/*
 * Tests the app's reaction to system broadcasts, seen through WeatherUpdateService being started
 * and through weather requests. Boot arms an AlarmManager alarm aimed at WeatherUpdateService and
 * refreshes the weather. A time change refreshes only weather older than a quarter of an hour,
 * while a change in connectivity uses the longer update interval. Wi-Fi being switched on triggers
 * an update after a delay of 2.5 s, and a change of language fetches every city again. Each test
 * sets the city's last update time, sends the broadcast, idles the main looper and checks whether
 * the service has started.
 */
package com.dradenix.tcl.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.dradenix.tcl.AppSession;
import com.dradenix.tcl.AppSupport;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.service.WeatherUpdateService;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import stub.server.StandInServer;

/** The system's broadcasts: boot, time, network, Wi-Fi and language changes. */
@RunWith(RobolectricTestRunner.class)
public class MojiReceiverTest extends AppSession {
    @Test
    public void aBootBroadcastReschedulesTheAutoUpdateAndRefreshesTheWeather() {
        AppSupport.addCity(340, "上海");

        AppSupport.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // Boot must arm an alarm whose PendingIntent starts WeatherUpdateService.
        assertNotNull(autoUpdateAlarm());
        assertTrue(AppSupport.runStartedServices().contains(WeatherUpdateService.class.getName()));
        AppSupport.waitFor("the weather", () -> WeatherData.getCityInfo(0).mShowType == CityWeatherInfo.ShowType.ST_OK);
    }

    @Test
    public void aTimeChangeRefreshesOnlyWeatherOlderThanAQuarterOfAnHour() {
        CityWeatherInfo city = AppSupport.addCity(340, "上海");
        // 10 minutes old triggers nothing, while 20 minutes below triggers a refresh, so the
        // threshold lies between the two.
        city.mLastUpdateTimeStamp = System.currentTimeMillis() - 10 * 60 * 1000L;
        AppSupport.app().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppSupport.runStartedServices().contains(WeatherUpdateService.class.getName()));

        city.mLastUpdateTimeStamp = System.currentTimeMillis() - 20 * 60 * 1000L;
        AppSupport.app().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppSupport.runStartedServices().contains(WeatherUpdateService.class.getName()));
    }

    @Test
    public void reconnectingRefreshesWeatherOlderThanTheUpdateInterval() {
        CityWeatherInfo city = AppSupport.addCity(340, "上海");
        // One hour old triggers nothing and three hours does, so the update interval lies between
        // them.
        city.mLastUpdateTimeStamp = System.currentTimeMillis() - 60 * 60 * 1000L;
        AppSupport.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppSupport.runStartedServices().contains(WeatherUpdateService.class.getName()));

        city.mLastUpdateTimeStamp = System.currentTimeMillis() - 3 * 60 * 60 * 1000L;
        AppSupport.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppSupport.runStartedServices().contains(WeatherUpdateService.class.getName()));
    }

    @Test
    public void wifiTurnedOnUpdatesTheWeatherTwoAndAHalfSecondsLater() {
        AppSupport.addCity(340, "上海");
        AppSupport.app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        // No update after 2.4 s but one by 2.6 s, so the delay lies in that 200 ms window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertFalse(AppSupport.runStartedServices().contains(WeatherUpdateService.class.getName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(AppSupport.runStartedServices().contains(WeatherUpdateService.class.getName()));
        AppSupport.waitFor("the weather", () -> WeatherData.getCityInfo(0).mShowType == CityWeatherInfo.ShowType.ST_OK);
    }

    @Test
    public void aLanguageChangeFetchesEveryCityAgain() {
        // Both cities are marked as loaded, so the two detail requests below can only come from
        // the language change.
        AppSupport.addCity(340, "上海").mShowType = CityWeatherInfo.ShowType.ST_OK;
        AppSupport.addCity(64, "大连").mShowType = CityWeatherInfo.ShowType.ST_OK;

        AppSupport.app().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));

        // A null host counts detail requests to any host.
        AppSupport.waitFor("both cities fetched", () -> StandInServer.requests().find(null, "/weather/pb/detail").size() == 2);
        AppSupport.waitFor("both cities' weather", () -> WeatherData.getCityInfo(0).mShowType == CityWeatherInfo.ShowType.ST_OK
                && WeatherData.getCityInfo(1).mShowType == CityWeatherInfo.ShowType.ST_OK);
    }

    private static ScheduledAlarm autoUpdateAlarm() {
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) AppSupport.app().getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms();
        for (ScheduledAlarm alarm : alarms) {
            // Skips alarms whose intent has no explicit component and matches the rest by class
            // name; returns null if none targets WeatherUpdateService.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null
                    && WeatherUpdateService.class.getName().equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }
}

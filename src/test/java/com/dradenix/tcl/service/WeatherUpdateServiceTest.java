/*
 * Tests the weather auto-update alarm that WeatherUpdateService arms in AlarmManager. The delay is
 * Gl's update interval in hours plus Gl.getRandomNumber() minutes, moved to the start of Gl's
 * update window when it would fall outside it. When the alarm fires, the service refreshes every
 * city and arms the next alarm, or cancels it if the auto-update switch is off. The alarms() and
 * autoUpdateAlarm() helpers read Robolectric's shadow AlarmManager.
 */
package com.dradenix.tcl.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ToggleButton;

import com.dradenix.tcl.AppSession;
import com.dradenix.tcl.AppSupport;
import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.activity.settings.AutoUpdateSettingActivity;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import stub.server.StandInServer;

/** Scheduled updates: the auto-update alarm, its interval and time window, and what it does when it fires. */
@RunWith(RobolectricTestRunner.class)
public class WeatherUpdateServiceTest extends AppSession {
    /**
     * These are millisecond units, used to rebuild the trigger times the service computes.
     */
    private static final long HOUR = 3600 * 1000L, MINUTE = 60 * 1000L;

    /**
     * The tests change Gl's window and interval, which outlive a test, so each run puts back an
     * 08:00–22:00 window and a 2-hour interval.
     */
    @After
    public void tearDown() {
        Gl.setStartUpdateTime("08:00");
        Gl.setEndUpdateTime("22:00");
        Gl.setUpdaterIntervalTime(2);
    }

    @Test
    public void switchingAutoUpdateOnSetsTheAlarmForTheIntervalWithinTheWindow() {
        // A window covering the whole day keeps the interval's end inside it at any time of day,
        // so only the interval and the random minutes shape the trigger time.
        Gl.setStartUpdateTime("00:00");
        Gl.setEndUpdateTime("23:59");
        ToggleButton toggle = Robolectric.buildActivity(AutoUpdateSettingActivity.class,
                new Intent(AppSupport.app(), AutoUpdateSettingActivity.class)).setup().get().findViewById(R.id.autoShareSwitch);
        toggle.performClick();

        // now is read just before the second click, the click the expected time is measured from.
        long now = System.currentTimeMillis();
        toggle.performClick();

        ScheduledAlarm alarm = autoUpdateAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // For example, now 10:00 and a random value of 7 give 12:07. The 5-second margin absorbs
        // the time between reading now and the service scheduling the alarm.
        long expected = now + 2 * HOUR + Gl.getRandomNumber() * MINUTE;
        assertTrue("alarm at " + alarm.triggerAtTime + ", expected about " + expected,
                Math.abs(alarm.triggerAtTime - expected) < 5000);
    }

    @Test
    public void anIntervalEndingOutsideTheWindowMovesTheAlarmToTheWindowsStart() {
        // The window start lies 4 hours ahead, rounded down to a whole minute so that formatting
        // it as HH:mm loses nothing. The 2-hour interval then ends before the window opens, which
        // forces the move to the window's start.
        long start = (System.currentTimeMillis() + 4 * HOUR) / MINUTE * MINUTE;
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm", Locale.US);
        Gl.setStartUpdateTime(hhmm.format(start));
        Gl.setEndUpdateTime(hhmm.format(start + HOUR));

        WeatherUpdateService.startAutoUpdate();

        long expected = start + Math.abs(Gl.getRandomNumber()) * MINUTE;
        // The trigger time must equal the expected value exactly, because start is a whole minute
        // and the service adds only the random minutes to it.
        assertEquals(expected, autoUpdateAlarm().triggerAtTime);
    }

    @Test
    public void theAlarmUpdatesEveryCityAndSetsTheNextOne() {
        Gl.setStartUpdateTime("00:00");
        Gl.setEndUpdateTime("23:59");
        // Two cities, at index 0 and 1, so the fired alarm has to update both.
        AppSupport.addCity(340, "上海");
        AppSupport.addCity(64, "大连");
        WeatherUpdateService.startAutoUpdate();

        // Firing sends the alarm's PendingIntent; runStartedServices then runs the services it
        // started and reports their class names.
        alarms().fireAlarm(autoUpdateAlarm());
        assertTrue(AppSupport.runStartedServices().contains(WeatherUpdateService.class.getName()));

        AppSupport.waitFor("both cities' weather", () -> WeatherData.getCityInfo(0).mShowType == CityWeatherInfo.ShowType.ST_OK
                && WeatherData.getCityInfo(1).mShowType == CityWeatherInfo.ShowType.ST_OK);
        // One weather detail request must be made per city.
        assertEquals(2, StandInServer.requests().find(null, "/weather/pb/detail").size());
        // The service set its next alarm at least an hour ahead, as the 2-hour interval requires.
        assertTrue(autoUpdateAlarm().triggerAtTime > System.currentTimeMillis() + HOUR);
    }

    @Test
    public void withTheSwitchOffTheAlarmUpdatesNothingAndIsCancelled() {
        AppSupport.addCity(340, "上海");
        WeatherUpdateService.startAutoUpdate();
        ScheduledAlarm alarm = autoUpdateAlarm();
        // The switch is turned off only after the alarm is armed, so the alarm still fires and the
        // service must notice the setting.
        Gl.setCheckboxPreference(false);

        alarms().fireAlarm(alarm);
        AppSupport.runStartedServices();

        assertNull(autoUpdateAlarm());
        assertTrue(StandInServer.requests().find(null, "/weather/pb/detail").isEmpty());
    }

    /**
     * Reads the shadow of the app's AlarmManager, which lists scheduled alarms and can fire them.
     */
    private static org.robolectric.shadows.ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) AppSupport.app().getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarm that starts WeatherUpdateService, or null. */
    private static ScheduledAlarm autoUpdateAlarm() {
        // Matches by component class name. Alarms without an explicit component, such as clock
        // alerts that carry only an action, are skipped by the null check.
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null
                    && WeatherUpdateService.class.getName().equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }
}

/*
 * Both tests follow one path. A query through the ContentResolver makes the provider start
 * WeatherUpdateService. runStartedUpdate runs that service by hand and waits for the broadcast
 * that ends it, and a second query reads the rows the update wrote. Results are checked column by
 * column on the returned cursor.
 */
package com.dradenix.tcl.aliyunos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.dradenix.tcl.AppSession;
import com.dradenix.tcl.AppSupport;
import com.dradenix.tcl.service.WeatherUpdateService;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.server.StandInServer;

/**
 * YunOS apps read weather by city name or by location from the two providers; a stale or missing row starts
 * WeatherUpdateService, whose update by name writes the rows back and sends the YunOS broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class WeatherProviderTest extends AppSession {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = AppSupport.app().getContentResolver();
    }

    /** Runs the service the provider started, as Android would, and waits for the YunOS broadcast it ends with. */
    private Intent runStartedUpdate(String action) {
        // Robolectric records startService calls without running them; this takes the one that the
        // query issued.
        Intent started = shadowOf(AppSupport.app()).getNextStartedService();
        assertEquals(WeatherUpdateService.class.getName(), started.getComponent().getClassName());
        // Create, one start command with start id 1, then destroy, which is the lifecycle Android
        // would drive for one request.
        Robolectric.buildService(WeatherUpdateService.class, started).create().startCommand(0, 1).destroy();
        AppSupport.waitFor("the " + action, () -> broadcast(action) != null);
        return broadcast(action);
    }

    private static Intent broadcast(String action) {
        // Scans every broadcast sent so far and returns the first with the action, or null if none
        // matches yet.
        for (Intent i : shadowOf(AppSupport.app()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void aStaleCityIsUpdatedByName() {
        Uri uri = WeatherDbData.getCityNameUri("上海");
        // A day-0 row whose update time, in seconds, is three hours old, so the provider treats it
        // as stale. Its max temperature "99" shows later whether the row was overwritten.
        ContentValues stale = new ContentValues();
        stale.put("city_name", "上海");
        stale.put("day", 0);
        stale.put("max_temperature", "99");
        stale.put("update_time", (int) (System.currentTimeMillis() / 1000) - 3 * 3600);
        resolver.insert(uri, stale);

        // Only the query's side effect, starting the update, is needed here.
        resolver.query(uri, null, null, null, null).close();
        Intent done = runStartedUpdate("com.yunos.weather.GET_CITY_WEATHER_BROADCAST");
        // query_status 1 marks a successful update.
        assertEquals(1, done.getIntExtra("query_status", -1));
        assertEquals("上海", done.getStringExtra("city_name"));
        // The update by name sends the city name to the location query endpoint.
        assertEquals("上海", StandInServer.requests().last("lbs.weatherapp.example", "/location/json/query").json()
                .get("location").getAsString());

        // Seven rows carrying seven distinct day values, each with the city's ids, a replaced
        // temperature and a condition.
        try (Cursor c = resolver.query(uri, null, null, null, "day")) {
            assertEquals(7, c.getCount());
            Set<Integer> days = new HashSet<>();
            // the provider hands the cursor back on its first row (it read update_time there)
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                days.add(c.getInt(c.getColumnIndexOrThrow("day")));
                assertEquals(340, c.getInt(c.getColumnIndexOrThrow("city_id")));
                assertEquals(340, c.getInt(c.getColumnIndexOrThrow("internal")));
                assertFalse("99".equals(c.getString(c.getColumnIndexOrThrow("max_temperature"))));
                assertFalse(c.getString(c.getColumnIndexOrThrow("condition")).isEmpty());
            }
            assertEquals(7, days.size());
        }
        // fresh now: no further update
        assertNull(shadowOf(AppSupport.app()).getNextStartedService());
    }

    @Test
    public void theLocationQueryIsAnsweredOnceTheLocatedCityIsUpdated() {
        // With no row for a location yet, the query returns null and starts an update. That update
        // resolves this position to the city the broadcast names.
        AppSupport.setPosition(36.07, 120.38);
        Uri uri = WeatherDbData.getLocationUriQuery();
        assertNull(resolver.query(uri, null, null, null, null));
        Intent done = runStartedUpdate("com.yunos.weather.GET_LOCATION_WEATHER_BROADCAST");
        assertEquals(1, done.getIntExtra("query_status", -1));
        assertEquals("青岛", done.getStringExtra("city_name"));

        try (Cursor c = resolver.query(uri, null, null, null, "day")) {
            assertEquals(7, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals("青岛", c.getString(c.getColumnIndexOrThrow("city_name")));
            // Rows written for a location carry is_location "1", besides the city's name and its
            // internal id.
            assertEquals(318, c.getInt(c.getColumnIndexOrThrow("internal")));
            assertEquals("1", c.getString(c.getColumnIndexOrThrow("is_location")));
        }
    }
}

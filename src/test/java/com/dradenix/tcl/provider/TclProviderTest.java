/*
 * Checks the weather provider's single row after the first city is refreshed. The city's stored
 * main info and its trend entry for today are compared with the provider's columns: name, current
 * temperature and type, day maximum and minimum, the location flag and the unit flag. Today's
 * trend entry is found by formatting the device's date the same way as the entries' mDate strings.
 */
package com.dradenix.tcl.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import com.dradenix.tcl.AppSession;
import com.dradenix.tcl.AppSupport;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherTrendInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Other apps read today's weather of the first (or located) city from content://com.tcl.weather.provider/weather. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class TclProviderTest extends AppSession {
    @Test
    public void anUpdateOfTheFirstCityWritesTodaysWeather() {
        CityWeatherInfo city = AppSupport.addCity(318, "青岛");
        assertEquals(0, AppSupport.refresh(0).status);

        // The yyyy/MM/dd pattern matches the stored mDate strings; if no trend entry has today's
        // date, todays stays null and the max and min checks below throw.
        String today = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date());
        WeatherTrendInfo todays = null;
        // The loop does not stop early, so with duplicate dates the last matching entry is used.
        for (WeatherTrendInfo t : city.mWeatherTrendInfoList) {
            if (today.equals(t.mDate)) {
                todays = t;
            }
        }
        try (Cursor c = AppSupport.app().getContentResolver().query(Uri.parse("content://com.tcl.weather.provider/weather"),
                null, null, null, null)) {
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals("青岛", c.getString(c.getColumnIndexOrThrow("city_name")));
            // The temperature columns are read as ints and compared with the city's int fields.
            assertEquals(city.mWeatherMainInfo.mCurrentTemperature, c.getInt(c.getColumnIndexOrThrow("condition_temperature")));
            assertEquals(city.mWeatherMainInfo.mWeatherDescription, c.getString(c.getColumnIndexOrThrow("condition_weather_type")));
            assertEquals(todays.mHighTemperature, c.getInt(c.getColumnIndexOrThrow("day_max_temperature")));
            assertEquals(todays.mLowTemperature, c.getInt(c.getColumnIndexOrThrow("day_min_temperature")));
            // The city was added by hand and not located, so the location flag reads "0".
            assertEquals("0", c.getString(c.getColumnIndexOrThrow("is_location")));
            // The provider's unit flag is asserted as "0" in zh-rCN; the test does not say which
            // unit that stands for.
            assertEquals("0", c.getString(c.getColumnIndexOrThrow("temperature_unit")));
        }
    }
}

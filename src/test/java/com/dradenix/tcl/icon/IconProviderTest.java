/*
 * Checks that IconProvider's content URI reports the weather of the city chosen by Gl's forced
 * city index. Two cities are added and both refreshed, then the index is switched between them and
 * the provider queried each time. The query helper expects exactly one row and returns its
 * weather_id and temp columns as strings. Because the index lives in Gl and outlives the test,
 * tearDown resets it to 0.
 */
package com.dradenix.tcl.icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.dradenix.tcl.AppSession;
import com.dradenix.tcl.AppSupport;
import com.dradenix.tcl.Gl;
import com.dradenix.tcl.data.weather.CityWeatherInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Other apps read the current city's weather icon and temperature from content://com.dradenix.icon.query.provider/city_location. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class IconProviderTest extends AppSession {
    @After
    public void tearDown() {
        // Gl keeps the forced index across tests, so it is reset here for the tests that follow.
        Gl.setLastForceCityIndex(0);
    }

    private static String[] query() {
        // try-with-resources closes the cursor even when one of the assertions fails.
        try (Cursor c = AppSupport.app().getContentResolver().query(IconProvider.getContentUri(), null, null, null, null)) {
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            return new String[]{c.getString(c.getColumnIndexOrThrow("weather_id")), c.getString(c.getColumnIndexOrThrow("temp"))};
        }
    }

    @Test
    public void givesTheCurrentCitysTemperatureAfterItsUpdate() {
        CityWeatherInfo shanghai = AppSupport.addCity(340, "上海");
        CityWeatherInfo hefei = AppSupport.addCity(12, "合肥");
        // Each refresh must report status 0 before the provider is queried, so both cities have
        // current temperatures to compare.
        assertEquals(0, AppSupport.refresh(0).status);
        assertEquals(0, AppSupport.refresh(1).status);

        Gl.setLastForceCityIndex(0);
        // The temp column is a string, so the expected int is turned into a string for the
        // comparison.
        assertEquals(String.valueOf(shanghai.mWeatherMainInfo.mCurrentTemperature), query()[1]);
        Gl.setLastForceCityIndex(1);
        assertEquals(String.valueOf(hefei.mWeatherMainInfo.mCurrentTemperature), query()[1]);
    }
}

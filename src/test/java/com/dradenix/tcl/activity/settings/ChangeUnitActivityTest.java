/*
 * Drives the units setting through the app's own flow. The test starts with Shanghai and reads the
 * Celsius temperature off the main screen, then switches units off automatic and to Fahrenheit and
 * saves. It then checks that both screens close and that a newly started main screen shows the
 * converted value. tearDown hands cleanup to AppSupport after each test.
 */
package com.dradenix.tcl.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.dradenix.tcl.AppSupport;
import com.dradenix.tcl.R;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ChangeUnitActivityTest {
    @After
    public void tearDown() {
        AppSupport.tearDown();
    }

    /** Units off automatic, Fahrenheit, save: the main screen opens again and shows the temperature in °F. */
    @Test
    public void fahrenheitReachesTheMainScreen() {
        Activity main = SettingsSupport.startApp(340, "上海");
        CityWeatherInfo city = WeatherData.getCityInfo(0);
        // The Celsius value is read before the change; the same CityWeatherInfo object is polled
        // again later.
        int celsius = city.mWeatherMainInfo.mCurrentTemperature;
        assertEquals(celsius + "°", ((TextView) main.findViewById(R.id.text_temp)).getText().toString());

        Activity units = SettingsSupport.open(SettingsSupport.openSettings(main), R.id.rl_setup_units);
        SettingsSupport.click(units.findViewById(R.id.unit_switch_off));
        SettingsSupport.click(units.findViewById(R.id.unit_rg_temp_f));
        SettingsSupport.click(units.findViewById(R.id.change_setting_title_btn));

        assertTrue(units.isFinishing());
        // Saving finishes the main screen too, so the check below opens whichever activity the app
        // started next instead of reusing main.
        assertTrue(main.isFinishing());
        Activity again = SettingsSupport.openStarted();
        // The restarted screen is not ready when it opens, so the test waits for the city to be
        // back at ST_OK and for the temperature view to be on screen.
        AppSupport.waitFor("the weather again", () -> city.mShowType == CityWeatherInfo.ShowType.ST_OK
                && again.findViewById(R.id.text_temp).isShown());
        // The expected value is 32 + C × 1.8, rounded to the nearest whole degree: 21 °C gives 32
        // + 37.8 = 69.8, shown as 70°.
        assertEquals(Math.round(32 + celsius * 1.8f) + "°", ((TextView) again.findViewById(R.id.text_temp)).getText().toString());
        assertTrue(SettingsSupport.text(again.getWindow().getDecorView()).contains("°F"));
    }
}

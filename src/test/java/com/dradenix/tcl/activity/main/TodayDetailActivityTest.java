/*
 * Checks, under Chinese-locale resources, that the current-conditions screen opened by a plain
 * intent fills its text views from the first city's WeatherMainInfo and closes with a fade on a
 * tap. setUp adds one city and refreshes index 0 before each test, so WeatherData.getCityInfo(0)
 * holds the values the activity reads. The text helper turns a view id into its displayed string
 * for the comparisons.
 */
package com.dradenix.tcl.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dradenix.tcl.AppSession;
import com.dradenix.tcl.AppSupport;
import com.dradenix.tcl.R;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.data.weather.WeatherMainInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The current conditions overlay that a city page opens (WeatherFragment sends a plain intent). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class TodayDetailActivityTest extends AppSession {
    @Before
    public void setUp() {
        // The city is added first and refresh(0) follows, so index 0 has its weather before the
        // activity is opened.
        AppSupport.addCity(318, "青岛");
        AppSupport.refresh(0);
    }

    private static String text(TodayDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCitysValuesAndClosesWithAFadeOnATap() {
        TodayDetailActivity activity = AppSupport.open(TodayDetailActivity.class,
                new Intent(AppSupport.app(), TodayDetailActivity.class));
        WeatherMainInfo main = WeatherData.getCityInfo(0).mWeatherMainInfo;

        assertEquals(main.mCurrentTemperature + "°", text(activity, R.id.text_temp));
        assertEquals(main.mWeatherDescription, text(activity, R.id.weather_now_desc));
        // The tips field holds parts separated by "||" and the screen shows the second part; a
        // tips string without the separator would make this index throw.
        assertEquals(main.mTips.split("\\|\\|")[1], text(activity, R.id.weather_now_realfeel_desc));
        assertEquals(main.mRealFeel + "°", text(activity, R.id.weather_now_realfeel));
        // Humidity is cast to int before the comparison, so a value such as 63.0 is expected as
        // "63 %", not "63.0 %".
        assertEquals((int) main.mHumidity + " %", text(activity, R.id.weather_now_humidity));
        // startsWith lets the wind text carry anything after direction and level.
        assertTrue(text(activity, R.id.weather_now_wind).startsWith(main.mWindDirection + " " + main.mWindLevel));
        assertEquals(main.mUV, text(activity, R.id.weather_now_uv));
        assertTrue(text(activity, R.id.weather_now_pressure).startsWith(main.mAirPressure));

        // A tap that no view takes closes the screen with the fade.
        long t = SystemClock.uptimeMillis();
        // ACTION_DOWN alone must not finish the activity; only the matching ACTION_UP 50 ms later
        // completes the tap.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        assertFalse(activity.isFinishing());
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        assertTrue(activity.isFinishing());
        // The shadow records the animations passed to overridePendingTransition, so these two
        // checks prove that the close used fade_in and fade_out.
        assertEquals(R.anim.fade_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.fade_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }
}

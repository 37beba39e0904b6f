/*
 * Opens the main screen with two cities. On each page it taps today, tomorrow and every column of
 * the forecast curve, opening the DailyDetailActivity each tap starts and checking the month/day
 * on its selected tab. The expected dates for today and tomorrow are computed in the city's own
 * time zone, and the columns' dates come from mWeatherTrendInfoList. The last detail opened is
 * then paged through to check each day's temperatures, and a dress picture is tapped to check the
 * browser intent. The main screen is closed in finally whatever the outcome.
 */
package com.dradenix.tcl.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenix.tcl.AppSession;
import com.dradenix.tcl.AppSupport;
import com.dradenix.tcl.R;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.data.weather.WeatherDayDetailInfo;
import com.dradenix.tcl.x5webview.BrowserActivity;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The daily forecast detail that a day of a city page opens (extra "DailyDetailActivity" = the day). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class DailyDetailActivityTest extends AppSession {

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Taps a day of the main screen as a user would and opens the detail it starts, as Android does. */
    private static DailyDetailActivity open(View day) {
        AppSupport.passClickGate();
        day.performClick();
        // The intent is taken from the application's started-activity queue, so each call uses up
        // one started intent.
        return AppSupport.open(DailyDetailActivity.class, shadowOf(AppSupport.app()).getNextStartedActivity());
    }

    /** The date ("M/d") on the tab of the day the screen shows. */
    private static String shownDate(DailyDetailActivity activity) {
        // Idling 1 s lets the pager settle before the tab at its current index is read through the
        // view tagged "data".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View tab = activity.titleLayout.getChildAt(activity.viewPager.getCurrentItem());
        return ((TextView) tab.findViewWithTag("data")).getText().toString();
    }

    @Test
    public void eachDayOfTheMainScreenOpensItsOwnDetail() throws Exception {
        AppSupport.addCity(340, "上海");
        AppSupport.addCity(1, "北京");
        MainScreen main = MainScreen.open();
        try {
            DailyDetailActivity activity = null;
            for (int page = 0; page < 2; page++) {
                if (page > 0) {
                    main.swipeToNext();
                }
                ViewGroup columns = (ViewGroup) main.view(page, R.id.weather_forecast_clickable);
                main.waitFor("the page's days", () -> columns.getChildCount() > 0);
                CityWeatherInfo city = WeatherData.getCityInfo(page);
                // "Today" is taken in the city's mTimezone, so the expected date matches the page
                // even when it differs from the test machine's date.
                Calendar day = Calendar.getInstance(TimeZone.getTimeZone(city.mWeatherMainInfo.mTimezone));
                activity = open(main.view(page, R.id.weather_today_forecast_layout));
                assertEquals(city.mCityName, activity.cityName);
                // Calendar months start at zero, hence the +1; the 5th of March gives "3/5", with
                // no leading zeros.
                assertEquals((day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.DAY_OF_MONTH), shownDate(activity));
                // Adding a day rolls the month and year over, so the last day of December is
                // followed by "1/1".
                day.add(Calendar.DAY_OF_MONTH, 1);
                assertEquals((day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.DAY_OF_MONTH),
                        shownDate(open(main.view(page, R.id.weather_tomorrow_forecast_layout))));
                // the curve's columns show the trend's days
                assertEquals(city.mWeatherTrendInfoList.size(), columns.getChildCount());
                for (int i = 0; i < columns.getChildCount(); i++) {
                    String[] date = city.mWeatherTrendInfoList.get(i).mDate.split("/");
                    // mDate is split on "/" and its second and third parts are month and day;
                    // parseInt drops leading zeros, so "03" and "05" give "3/5".
                    assertEquals(Integer.parseInt(date[1]) + "/" + Integer.parseInt(date[2]), shownDate(open(columns.getChildAt(i))));
                }
            }

            // A swipe to each day builds its page.
            for (int i = 0; i < activity.dayList.size(); i++) {
                // Jumps without smooth scrolling, then idles so that day's page is built before
                // dayViews is read.
                activity.viewPager.setCurrentItem(i, false);
                shadowOf(Looper.getMainLooper()).idle();
                WeatherDayDetailInfo day = activity.dayList.get(i);
                View page = activity.dayViews.get(i);
                // Every day must have its low below its high.
                assertTrue(day.mLowTemperature < day.mHighTemperature);
                assertEquals(String.valueOf(day.mLowTemperature), text(page, R.id.daily_detail_low_temp));
                assertEquals(String.valueOf(day.mHighTemperature), text(page, R.id.daily_detail_high_temp));
            }

            // A dress picture opens the browser on its page.
            WeatherDayDetailInfo day = activity.dayList.get(activity.dayList.size() - 1);
            AppSupport.passClickGate();
            // Taps the first dress picture on the last day's page.
            activity.dayViews.get(activity.dayList.size() - 1).findViewById(R.id.daily_detail_dress_1).performClick();
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
            assertEquals(day.mDressInfo.mDressTitle, browser.getStringExtra("title"));
            // Only the start of the URL is checked against the item's mWapUrl, so the app may
            // append more to it.
            assertTrue(browser.getStringExtra("target_url").startsWith(day.mDressInfo.mItems.get(0).mWapUrl));
        } finally {
            main.close();
        }
    }
}

package com.dradenix.tcl.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dradenix.tcl.AppSession;
import com.dradenix.tcl.AppSupport;
import com.dradenix.tcl.R;
import com.dradenix.tcl.data.weather.WeatherDayDetailInfo;
import com.dradenix.tcl.x5webview.BrowserActivity;

import java.time.Duration;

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

    @Test
    public void showsEachDaysLowAndHighInTheRightViews() throws Exception {
        AppSupport.addCity(1, "北京");
        AppSupport.refresh(0);
        Intent intent = new Intent(AppSupport.app(), DailyDetailActivity.class).putExtra("DailyDetailActivity", 1);
        DailyDetailActivity activity = AppSupport.open(DailyDetailActivity.class, intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(activity.dayList.size(), activity.titleLayout.getChildCount());
        // A swipe to each day builds its page.
        for (int i = 0; i < activity.dayList.size(); i++) {
            activity.viewPager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            WeatherDayDetailInfo day = activity.dayList.get(i);
            View page = activity.dayViews.get(i);
            assertTrue(day.mLowTemperature < day.mHighTemperature);
            assertEquals(String.valueOf(day.mLowTemperature), text(page, R.id.daily_detail_low_temp));
            assertEquals(String.valueOf(day.mHighTemperature), text(page, R.id.daily_detail_high_temp));
        }

        // A dress picture opens the browser on its page.
        WeatherDayDetailInfo day = activity.dayList.get(activity.dayList.size() - 1);
        AppSupport.passClickGate();
        activity.dayViews.get(activity.dayList.size() - 1).findViewById(R.id.daily_detail_dress_1).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(day.mDressInfo.mDressTitle, browser.getStringExtra("title"));
        assertTrue(browser.getStringExtra("target_url").startsWith(day.mDressInfo.mItems.get(0).mWapUrl));
    }
}

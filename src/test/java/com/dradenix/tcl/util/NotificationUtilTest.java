/*
 * Shows that NotificationUtil.showAqiNotification posts at most one AQI notification a day for a
 * city whose PM info asks for one. The title is built from the PM city name and quality index, and
 * the text is the PM content. Tapping it opens MainActivity, which must go on to
 * AqiDetailActivity.
 */
package com.dradenix.tcl.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dradenix.tcl.AppSession;
import com.dradenix.tcl.AppSupport;
import com.dradenix.tcl.activity.main.AqiDetailActivity;
import com.dradenix.tcl.activity.main.MainActivity;
import com.dradenix.tcl.data.weather.CityWeatherInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Notifications: the AQI one, a day per city. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class NotificationUtilTest extends AppSession {
    @Test
    public void aCityWhoseAirCallsForItGetsOneAqiNotificationADay() {
        CityWeatherInfo city = AppSupport.addCity(340, "上海");
        city.mWeatherMainInfo.mCityId = 340;
        // The title combines mPMCityName and mQualityIndex, so "上海" and 215 give "上海空气质量指数215".
        city.mPMInfo.mNeedPopUp = true;
        city.mPMInfo.mPMCityName = "上海";
        city.mPMInfo.mQualityIndex = 215;
        city.mPMInfo.mContent = "重度污染，减少外出";

        NotificationUtil.showAqiNotification(0);
        // This second call on the same day must not post again; only one notification is expected.
        NotificationUtil.showAqiNotification(0);

        List<Notification> posted = shadowOf((NotificationManager) AppSupport.app()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("重度污染，减少外出", shadowOf(posted.get(0)).getContentText());
        assertEquals("上海空气质量指数215", shadowOf(posted.get(0)).getContentTitle());

        // MainActivity is started with the intent saved in the notification's PendingIntent and
        // taken through its full lifecycle; the activity it starts in turn is read afterwards.
        Robolectric.buildActivity(MainActivity.class, shadowOf(posted.get(0).contentIntent).getSavedIntent()).setup()
                .pause().stop().destroy();
        assertEquals(AqiDetailActivity.class.getName(),
                shadowOf(AppSupport.app()).getNextStartedActivity().getComponent().getClassName());
    }
}

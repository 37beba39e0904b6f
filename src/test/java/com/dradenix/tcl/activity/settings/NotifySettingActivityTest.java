/*
 * Robolectric tests for the notification-bar settings screen, reached through SettingsSupport from
 * an app started with city 340. Clicks on its rows change flags kept in Gl. The tests run the
 * queued NotifyService starts themselves, then inflate notification 100's collapsed and expanded
 * RemoteViews and check their text and colour against WeatherData. tearDown resets the
 * extended-notification flag and AppSupport's state, so one test's settings don't reach the next.
 */
package com.dradenix.tcl.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dradenix.tcl.AppSupport;
import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.data.weather.WeatherMainInfo;
import com.dradenix.tcl.data.weather.WeatherTrendInfo;
import com.dradenix.tcl.service.NotifyService;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class NotifySettingActivityTest {
    @After
    public void tearDown() {
        Gl.setExtendNotification(false);
        AppSupport.tearDown();
    }

    /** Off and on again from the notification-bar screen: NotifyService posts notification 100 from Shanghai's weather. */
    @Test
    public void switchedOnShowsTheCurrentWeather() {
        Activity screen = SettingsSupport.open(SettingsSupport.openSettings(SettingsSupport.startApp(340, "上海")),
                R.id.rl_notify_setting);
        // The first click on the weather row turns it off: the checkbox flag clears, notification
        // 100 is gone and NotifyService is stopped.
        SettingsSupport.click(screen.findViewById(R.id.rl_weather));
        assertFalse(Gl.isNotifyCheckbox());
        assertNull(notification());
        assertEquals(NotifyService.class.getName(), shadowOf(AppSupport.app()).getNextStoppedService().getComponent().getClassName());

        // Extend is switched on before the weather row goes back on, and the expanded view is read
        // below.
        SettingsSupport.click(screen.findViewById(R.id.rl_extend));
        SettingsSupport.click(screen.findViewById(R.id.rl_weather));
        runNotifyService();

        Notification n = notification();
        // FLAG_ONGOING_EVENT makes the notification an ongoing one, so it stays in the bar.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        WeatherMainInfo main = WeatherData.getCityInfo(0).mWeatherMainInfo;
        View collapsed = n.contentView.apply(AppSupport.app(), null);
        assertEquals("上海", text(collapsed, R.id.tv_curr_city));
        // The description, a space, then the current temperature with a degree sign.
        assertEquals(main.mWeatherDescription + " " + main.mCurrentTemperature + "°", text(collapsed, R.id.tv_curr_describe));
        assertEquals(main.mHighTemperature + "°", text(collapsed, R.id.tv_curr_tmp_high));
        assertEquals(main.mLowTemperature + "°", text(collapsed, R.id.tv_curr_tmp_low));
        View expanded = n.bigContentView.apply(AppSupport.app(), null);
        assertEquals("上海", text(expanded, R.id.tv_curr_city));
        // The third day's cell holds two signed whole numbers with degree signs, joined by a
        // slash, such as 5°/-3°.
        assertTrue(text(expanded, R.id.tv_temp_range_3).matches("-?\\d+°/-?\\d+°"));

        // a forecast of three days fills the cells that it has
        List<WeatherTrendInfo> trend = WeatherData.getCityInfo(0).mWeatherTrendInfoList;
        // The trend list is cut to its first three entries in place, so the next posting reads the
        // shorter list.
        trend.subList(3, trend.size()).clear();
        // Two clicks turn the weather row off and on again, so a fresh NotifyService start is
        // queued.
        SettingsSupport.click(screen.findViewById(R.id.rl_weather));
        SettingsSupport.click(screen.findViewById(R.id.rl_weather));
        runNotifyService();
        expanded = notification().bigContentView.apply(AppSupport.app(), null);
        assertTrue(text(expanded, R.id.tv_temp_range_1).matches("-?\\d+°/-?\\d+°"));
    }

    /** A text colour picked in the dialog is stored and the notification is posted again in it. */
    @Test
    public void pickedTextColourRedrawsTheNotification() {
        Activity screen = SettingsSupport.open(SettingsSupport.openSettings(SettingsSupport.startApp(340, "上海")),
                R.id.rl_notify_setting);
        SettingsSupport.click(screen.findViewById(R.id.rl_color));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup list = dialog.findViewById(R.id.dialog_list);
        // Picking the third radio, index 2, closes the dialog.
        SettingsSupport.click(list.getChildAt(2));

        assertFalse(dialog.isShowing());
        // Index 2 is stored in Gl, and the row's label follows the pick.
        assertEquals(2, Gl.getNotifyColorIndex());
        assertEquals("金色", ((TextView) screen.findViewById(R.id.tv_color)).getText().toString());
        runNotifyService();
        View collapsed = notification().contentView.apply(AppSupport.app(), null);
        // The city text takes the colour resource that matches index 2.
        assertEquals(AppSupport.app().getResources().getColor(R.color.notify_gold),
                ((TextView) collapsed.findViewById(R.id.tv_curr_city)).getCurrentTextColor());
    }

    private static Notification notification() {
        NotificationManager nm = (NotificationManager) AppSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(100);
    }

    /** Runs the NotifyService starts the app asked for, as Android would. */
    private static void runNotifyService() {
        // ran records whether any queued start was for NotifyService, so a setting change that
        // queued none fails here.
        boolean ran = false;
        Intent intent;
        while ((intent = shadowOf(AppSupport.app()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(NotifyService.class.getName())) {
                Robolectric.buildService(NotifyService.class, intent).create().startCommand(0, 1);
                ran = true;
            }
        }
        assertTrue("NotifyService was started", ran);
        assertNotNull(notification());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

/*
 * Walks the smaller settings screens of a freshly started app with Shanghai: update interval and
 * time window, interface language, voice language, push switches, the about page and the GPS
 * switch. Each test reaches the settings menu through settings() and taps through
 * SettingsSupport.click, so the app's click throttle is passed. Each test checks the stored Gl
 * value and what the screen, AlarmManager, the broadcasts or StandInServer recorded. tearDown
 * turns weather GPS back on, since gpsSwitch turns it off, before AppSupport.tearDown.
 */
package com.dradenix.tcl.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dradenix.tcl.AppSupport;
import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.activity.main.WeatherSettingActivity;
import com.dradenix.tcl.data.enumdata.LANGUAGE;
import com.dradenix.tcl.data.enumdata.VOICE_LANGUAGE;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.service.WeatherUpdateService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StandInServer;

/** The settings menu's smaller screens: auto update, languages, push messages, about, the GPS switch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class SettingScreensTest {
    @After
    public void tearDown() {
        Gl.setWeatherGpsEnabled(true);
        AppSupport.tearDown();
    }

    /** Interval 3.5 h and a 07:05 start are saved and the update alarm set again; an end equal to the start is refused. */
    @Test
    public void autoUpdateIntervalAndWindow() {
        Activity screen = SettingsSupport.open(settings(), R.id.rl_update);
        AlarmManager alarms = (AlarmManager) AppSupport.app().getSystemService(Context.ALARM_SERVICE);
        // No update alarm exists before the interval is saved, so the alarm read below must come
        // from the save.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        SettingsSupport.click(screen.findViewById(R.id.intervalLayout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext_update_inteval)).setText("3.5");
        SettingsSupport.click(dialog.findViewById(R.id.dialog_ok));
        // A fractional interval is accepted; the getter must return exactly 3.5, since the
        // tolerance is zero.
        assertEquals(3.5f, Gl.getUpdaterIntervalTime(), 0f);
        assertEquals("3.5小时", text(screen, R.id.interval));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // The alarm's PendingIntent must target WeatherUpdateService, so the scheduled update runs
        // through that service.
        assertEquals(WeatherUpdateService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        pickTime(screen, R.id.startTimeLayout, 7, 5);
        assertEquals("07:05", Gl.getStartUpdateTime());
        assertEquals("开始时间：07:05", text(screen, R.id.startTime));

        pickTime(screen, R.id.endTimeLayout, 7, 5);
        // Choosing 07:05 as the end, equal to the stored start, is refused: the end keeps 22:00
        // and the update_time_same toast is shown.
        assertEquals("22:00", Gl.getEndUpdateTime());
        assertEquals(AppSupport.app().getString(R.string.update_time_same), ShadowToast.getTextOfLatestToast());
    }

    /** English: stored, the broadcast names it, the screens close and the city's weather comes again in English. */
    @Test
    public void languageChangeFetchesEnglishWeather() {
        WeatherSettingActivity settings = settings();
        CityWeatherInfo city = WeatherData.getCityInfo(0);
        String chinese = city.mWeatherMainInfo.mWeatherDescription;
        Activity screen = SettingsSupport.open(settings, R.id.rl_change_language);
        ListView list = screen.findViewById(android.R.id.list);
        // The enum ordinal serves as both position and id, which relies on the list rows following
        // LANGUAGE's order.
        list.performItemClick(null, LANGUAGE.EN.ordinal(), LANGUAGE.EN.ordinal());
        SettingsSupport.click(screen.findViewById(R.id.change_setting_title_btn));

        assertEquals(LANGUAGE.EN, Gl.getCurrentLanguage(true));
        assertTrue(screen.isFinishing());
        assertTrue(settings.isFinishing());
        // Takes the first broadcast sent so far with the language-change action; get() throws if
        // none was sent, and the extra must name EN.
        Intent broadcast = shadowOf(AppSupport.app()).getBroadcastIntents().stream()
                .filter(i -> "com.tcl.weather.LANGUAGE_CHANGE_BROADCAST".equals(i.getAction())).findFirst().get();
        assertEquals("EN", broadcast.getStringExtra("current_language"));
        // The change counts as done only when the city is back at ST_OK and its description
        // differs from the Chinese one read earlier; the description must then be Latin letters
        // and spaces only.
        AppSupport.waitFor("the English weather", () -> city.mShowType == CityWeatherInfo.ShowType.ST_OK
                && !chinese.equals(city.mWeatherMainInfo.mWeatherDescription));
        assertTrue(city.mWeatherMainInfo.mWeatherDescription.matches("[A-Za-z ]+"));
    }

    /** The voice language is stored and the push subscription sent again. */
    @Test
    public void voiceLanguageIsSaved() {
        Activity screen = SettingsSupport.open(settings(), R.id.rl_change_voice_language);
        // The request log is cleared after the screen opens, so the lookup below can only find a
        // sync request sent by the save.
        StandInServer.requests().clear();
        ListView list = screen.findViewById(android.R.id.list);
        list.performItemClick(null, VOICE_LANGUAGE.HK.ordinal(), VOICE_LANGUAGE.HK.ordinal());
        SettingsSupport.click(screen.findViewById(R.id.change_setting_title_btn));

        assertEquals(VOICE_LANGUAGE.HK, Gl.getVoiceLanguage(true));
        assertTrue(screen.isFinishing());
        // The subscription request does not arrive at once, so the test polls for the latest
        // request to that host and path.
        AppSupport.waitFor("the subscription", () -> StandInServer.requests().last("pc.weatherapp.example", "/push/json/push/sync_terminal") != null);
    }

    /** Alert messages off: the subscription no longer names the city; the master switch off hides the other switches. */
    @Test
    public void pushSwitches() {
        Activity screen = SettingsSupport.open(settings(), R.id.rl_message_setting);
        StandInServer.requests().clear();
        // Turning alert messages off clears the flag and must trigger a new sync whose parameters
        // have no alert_cityids.
        SettingsSupport.click(screen.findViewById(R.id.checkbox_alert));
        assertFalse(Gl.isAlertCheckboxEnabled());
        AppSupport.waitFor("the subscription", () -> StandInServer.requests().last("pc.weatherapp.example", "/push/json/push/sync_terminal") != null);
        StandInServer.Request sync = StandInServer.requests().last("pc.weatherapp.example", "/push/json/push/sync_terminal");
        assertFalse(sync.params().has("alert_cityids"));

        // The master switch is tapped twice: off must hide the detail switch group, and on must
        // show it again, with the stored flag following each tap.
        SettingsSupport.click(screen.findViewById(R.id.checkbox_total));
        assertFalse(Gl.isPushMessageEnabled());
        assertFalse(screen.findViewById(R.id.ll_detail_swithes).isShown());
        SettingsSupport.click(screen.findViewById(R.id.checkbox_total));
        assertTrue(Gl.isPushMessageEnabled());
        assertTrue(screen.findViewById(R.id.ll_detail_swithes).isShown());
    }

    /**
     * About shows the version under its own title bar, at the top with no platform action bar; its agreement link
     * opens the browser on the page for the language; its back button closes it.
     */
    @Test
    public void aboutShowsItsTitleBarAndItsLinkOpensTheBrowser() {
        // A browser activity with a VIEW filter for http is registered so that the link's VIEW
        // intent can resolve; the intent itself is read from the started-activity queue.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browse");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(AppSupport.app().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(AppSupport.app().getPackageManager()).addIntentFilterForActivity(browser, filter);
        Activity screen = SettingsSupport.open(settings(), R.id.rl_about);
        assertEquals("V5.7.2", text(screen, R.id.about_text_version));

        TextView privacy = screen.findViewById(R.id.setting_about_privacy);
        Spanned link = (Spanned) privacy.getText();
        // The privacy text is a Spanned; calling the first ClickableSpan's onClick does what a tap
        // on the link does.
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(privacy);
        Intent opened = shadowOf(AppSupport.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // With the zh-rCN qualifier, the link must point at the zh_CN agreement page.
        assertEquals(Uri.parse("http://www.dradenix.com/agreement/agreement-zh_CN.html"), opened.getData());

        // No platform action bar, plus a back view at y 0 in the window with a positive height,
        // shows that the app's own title bar sits at the very top.
        assertNull(screen.getActionBar());
        View back = screen.findViewById(R.id.iv_title_back);
        int[] at = new int[2];
        back.getLocationInWindow(at);
        assertEquals(0, at[1]);
        assertTrue(back.getHeight() > 0);
        SettingsSupport.click(back);
        assertTrue(screen.isFinishing());
    }

    /** The GPS switch on the menu stores the setting and shows it the next time. */
    @Test
    public void gpsSwitch() {
        WeatherSettingActivity settings = settings();
        SettingsSupport.click(settings.findViewById(R.id.gps_switch_off));
        assertFalse(Gl.isWeatherGpsEnabled());
        // A second instance built from the same intent must read the stored setting, so its toggle
        // shows unchecked.
        WeatherSettingActivity again = AppSupport.open(WeatherSettingActivity.class, settings.getIntent());
        assertFalse(((android.widget.ToggleButton) again.findViewById(R.id.gps_switch_off)).isChecked());
    }

    private static WeatherSettingActivity settings() {
        // Each call starts the app anew with city 340 and walks to the settings menu.
        return SettingsSupport.openSettings(SettingsSupport.startApp(340, "上海"));
    }

    /**
     * Opens the time dialog from the given row, sets hour and minute on its TimePicker and
     * confirms with the dialog's OK button.
     */
    private static void pickTime(Activity screen, int row, int hour, int minute) {
        SettingsSupport.click(screen.findViewById(row));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.timePicker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        SettingsSupport.click(dialog.findViewById(R.id.dialog_ok));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}

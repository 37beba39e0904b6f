package com.dradenix.tcl.activity.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenix.tcl.AppSupport;
import com.dradenix.tcl.R;
import com.dradenix.tcl.activity.main.WeatherSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ScratchSettingsTest {
    @Test
    public void walk() throws Exception {
        AppSupport.setUp();
        Intent in = new Intent(AppSupport.app(), WeatherSettingActivity.class);
        WeatherSettingActivity a = Robolectric.buildActivity(WeatherSettingActivity.class, in).setup().get();
        System.out.println("SETTINGS: " + text(a.getWindow().getDecorView()));
        int[] rows = {R.id.rl_clock, R.id.rl_update, R.id.rl_notify_setting, R.id.rl_change_language, R.id.rl_change_voice_language,
                R.id.rl_setup_units, R.id.rl_suggestion, R.id.rl_about, R.id.rl_message_setting};
        for (int id : rows) {
            unclick();
            a.findViewById(id).performClick();
            Intent next = shadowOf(AppSupport.app()).getNextStartedActivity();
            if (next == null) { System.out.println("ROW " + id + " started nothing"); continue; }
            try {
                Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity b = Robolectric.buildActivity(c, next).setup().get();
                AppSupport.waitFor("x", () -> true);
                System.out.println("SCREEN " + c.getSimpleName() + ": " + text(b.getWindow().getDecorView()));
            } catch (Throwable t) {
                System.out.println("FAIL " + next);
                t.printStackTrace(System.out);
            }
        }
    }

    @Test
    public void units() throws Exception {
        AppSupport.setUp();
        com.dradenix.tcl.data.weather.CityWeatherInfo info = AppSupport.addCity(340, "上海");
        com.dradenix.tcl.util.weather.WeatherUpdater.newInstance().refreshCity(0);
        AppSupport.waitFor("weather", () -> info.mShowType == com.dradenix.tcl.data.weather.CityWeatherInfo.ShowType.ST_OK);
        AppSupport.app().getSharedPreferences("share", 0).edit().putBoolean("isFirstRun", false).commit();
        Activity splash = Robolectric.buildActivity(com.dradenix.tcl.CSplashScreen.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        AppSupport.waitFor("start main", () -> { Intent n = shadowOf(AppSupport.app()).peekNextStartedActivity(); return n != null; });
        Intent m = shadowOf(AppSupport.app()).getNextStartedActivity();
        System.out.println("NEXT " + m);
        Activity main = Robolectric.buildActivity(com.dradenix.tcl.activity.main.MainActivity.class, m).setup().get();
        AppSupport.waitFor("temp", () -> { TextView t = main.findViewById(R.id.text_temp); return t != null && t.getText().length() > 0; });
        System.out.println("MAIN: " + text(main.getWindow().getDecorView()));
        unclick();
        main.findViewById(R.id.iv_title_back).performClick();
        Intent cm = shadowOf(AppSupport.app()).getNextStartedActivity();
        System.out.println("CM " + cm);
        Activity cma = Robolectric.buildActivity(com.dradenix.tcl.activity.main.CityManageActivity.class, cm).setup().get();
        unclick();
        cma.findViewById(R.id.setting_img).performClick();
        Intent ws = shadowOf(AppSupport.app()).getNextStartedActivity();
        System.out.println("WS " + ws);
        WeatherSettingActivity a = Robolectric.buildActivity(WeatherSettingActivity.class, ws).setup().get();
        unclick();
        a.findViewById(R.id.rl_setup_units).performClick();
        Intent next = shadowOf(AppSupport.app()).getNextStartedActivity();
        ChangeUnitActivity u = Robolectric.buildActivity(ChangeUnitActivity.class, next).setup().get();
        u.findViewById(R.id.unit_switch_off).performClick();
        System.out.println("UNIT: " + text(u.getWindow().getDecorView()));
        u.findViewById(R.id.unit_rg_temp_f).performClick();
        unclick();
        u.findViewById(R.id.change_setting_title_btn).performClick();
        AppSupport.waitFor("x", () -> true);
        System.out.println("finished " + u.isFinishing() + " " + a.isFinishing() + " " + main.isFinishing());
        Intent again = shadowOf(AppSupport.app()).getNextStartedActivity();
        System.out.println("again " + again);
        Activity main2 = Robolectric.buildActivity(com.dradenix.tcl.activity.main.MainActivity.class, again).setup().get();
        AppSupport.waitFor("temp", () -> { TextView t = main2.findViewById(R.id.text_temp); return t != null && t.isShown() && t.getText().length() > 0; });
        System.out.println("MAIN2: " + text(main2.getWindow().getDecorView()));
    }

    @Test
    public void notify_() throws Exception {
        AppSupport.setUp();
        com.dradenix.tcl.data.weather.CityWeatherInfo info = AppSupport.addCity(340, "上海");
        com.dradenix.tcl.util.weather.WeatherUpdater.newInstance().refreshCity(0);
        AppSupport.waitFor("weather", () -> info.mShowType == com.dradenix.tcl.data.weather.CityWeatherInfo.ShowType.ST_OK);
        WeatherSettingActivity a = Robolectric.buildActivity(WeatherSettingActivity.class, new Intent(AppSupport.app(), WeatherSettingActivity.class)).setup().get();
        unclick();
        a.findViewById(R.id.rl_notify_setting).performClick();
        Intent next = shadowOf(AppSupport.app()).getNextStartedActivity();
        NotifySettingActivity u = Robolectric.buildActivity(NotifySettingActivity.class, next).setup().get();
        System.out.println("started " + shadowOf(AppSupport.app()).peekNextStartedService());
        unclick();
        u.findViewById(R.id.rl_weather).performClick();
        System.out.println("NOTIFY1: " + text(u.getWindow().getDecorView()) + " " + com.dradenix.tcl.Gl.isNotifyCheckbox());
        unclick();
        u.findViewById(R.id.rl_extend).performClick();
        unclick();
        u.findViewById(R.id.rl_weather).performClick();
        System.out.println("NOTIFY2: " + text(u.getWindow().getDecorView()) + " " + com.dradenix.tcl.Gl.isNotifyCheckbox());
        Intent svc;
        while ((svc = shadowOf(AppSupport.app()).getNextStartedService()) != null) {
            System.out.println("service " + svc);
            org.robolectric.Robolectric.buildService(com.dradenix.tcl.service.NotifyService.class, svc).create().startCommand(0, 1);
        }
        android.app.NotificationManager nm = (android.app.NotificationManager) AppSupport.app().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        android.app.Notification n = shadowOf(nm).getNotification(100);
        System.out.println("notification " + n);
        View c = n.contentView.apply(AppSupport.app(), null);
        System.out.println("COLLAPSED: " + text(c));
        if (n.bigContentView != null) System.out.println("EXPANDED: " + text(n.bigContentView.apply(AppSupport.app(), null)));
    }

    @Test
    public void feedback() throws Exception {
        AppSupport.setUp();
        WeatherSettingActivity a = Robolectric.buildActivity(WeatherSettingActivity.class, new Intent(AppSupport.app(), WeatherSettingActivity.class)).setup().get();
        unclick();
        a.findViewById(R.id.rl_suggestion).performClick();
        Intent next = shadowOf(AppSupport.app()).getNextStartedActivity();
        SuggestActivity u = Robolectric.buildActivity(SuggestActivity.class, next).setup().get();
        AppSupport.waitFor("first page", () -> !u.isRequesting);
        System.out.println("S1: " + text(u.getWindow().getDecorView()));
        ((android.widget.EditText) u.findViewById(R.id.edit_comment)).setText("下雨天提醒不准");
        unclick();
        u.findViewById(R.id.btn_send).performClick();
        AppSupport.waitFor("reply", () -> { for (com.dradenix.tcl.data.liveview.FeedBackData d : u.feedList) if ("1".equals(d.reply_type)) return true; return false; });
        AppSupport.waitFor("idle", () -> !u.isRequesting);
        android.widget.ListView lv = u.findViewById(R.id.lv_suggest);
        lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 720, 1280);
        System.out.println("S2: " + text(u.getWindow().getDecorView()));
        for (stub.server.StandInServer.Request r : stub.server.StandInServer.requests().find("ugc.weatherapp2.example", null)) System.out.println("REQ " + r.path);
        // failure then resend
        stub.server.StandInServer.failingHosts().add("ugc.weatherapp2.example");
        ((android.widget.EditText) u.findViewById(R.id.edit_comment)).setText("第二条");
        unclick();
        u.findViewById(R.id.btn_send).performClick();
        AppSupport.waitFor("idle", () -> !u.isRequesting);
        System.out.println("pending " + u.pendingList.size() + " status " + u.pendingList.get(0).send_status);
        System.out.println("saved " + com.dradenix.tcl.Gl.loadFailedFeedBacks());
        stub.server.StandInServer.failingHosts().clear();
        lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 720, 1280);
        System.out.println("S3: " + text(u.getWindow().getDecorView()));
        View last = lv.getChildAt(lv.getChildCount() - 1);
        unclick();
        last.findViewById(R.id.iv_send_failed).performClick();
        AppSupport.waitFor("idle", () -> !u.isRequesting && u.pendingList.isEmpty());
        System.out.println("after resend " + u.feedList.size() + " pend " + u.pendingList.size()+ " last " + u.lastId);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        AppSupport.waitFor("reply2", () -> u.feedList.size() >= 4);
        for (stub.server.StandInServer.Request r : stub.server.StandInServer.requests().find("ugc.weatherapp2.example", null)) System.out.println("REQ " + r.path);
        System.out.println("list " + u.feedList.size());
    }

    static Activity open(WeatherSettingActivity a, int row) throws Exception {
        unclick();
        a.findViewById(row).performClick();
        Intent next = shadowOf(AppSupport.app()).getNextStartedActivity();
        Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, next).setup().get();
    }

    static void dialogs() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + (d == null ? null : d.isShowing() + " " + text(d.getWindow().getDecorView())));
    }

    @Test
    public void others() throws Exception {
        AppSupport.setUp();
        com.dradenix.tcl.data.weather.CityWeatherInfo info = AppSupport.addCity(340, "上海");
        com.dradenix.tcl.util.weather.WeatherUpdater.newInstance().refreshCity(0);
        AppSupport.waitFor("weather", () -> info.mShowType == com.dradenix.tcl.data.weather.CityWeatherInfo.ShowType.ST_OK);
        stub.server.StandInServer.requests().clear();
        WeatherSettingActivity a = Robolectric.buildActivity(WeatherSettingActivity.class, new Intent(AppSupport.app(), WeatherSettingActivity.class)).setup().get();
        // auto update
        Activity au = open(a, R.id.rl_update);
        unclick(); au.findViewById(R.id.autoShareSwitch).performClick();
        System.out.println("auto off " + com.dradenix.tcl.Gl.isCheckboxPreference() + " alarm " + shadowOf((android.app.AlarmManager) AppSupport.app().getSystemService(android.content.Context.ALARM_SERVICE)).getScheduledAlarms().size());
        unclick(); au.findViewById(R.id.autoShareSwitch).performClick();
        System.out.println("auto on " + com.dradenix.tcl.Gl.isCheckboxPreference() + " alarm " + shadowOf((android.app.AlarmManager) AppSupport.app().getSystemService(android.content.Context.ALARM_SERVICE)).getScheduledAlarms().size());
        unclick(); au.findViewById(R.id.intervalLayout).performClick();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialogs();
        ((android.widget.EditText) d.findViewById(R.id.edittext_update_inteval)).setText("3.5");
        unclick(); d.findViewById(R.id.dialog_ok).performClick();
        unclick(); au.findViewById(R.id.startTimeLayout).performClick();
        d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TimePicker tp = d.findViewById(R.id.timePicker);
        tp.setCurrentHour(7); tp.setCurrentMinute(5);
        unclick(); d.findViewById(R.id.dialog_ok).performClick();
        unclick(); au.findViewById(R.id.endTimeLayout).performClick();
        d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        tp = d.findViewById(R.id.timePicker);
        tp.setCurrentHour(7); tp.setCurrentMinute(5);
        unclick(); d.findViewById(R.id.dialog_ok).performClick();
        System.out.println("toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        System.out.println("AUTO: " + text(au.getWindow().getDecorView()) + " " + com.dradenix.tcl.Gl.getUpdaterIntervalTime() + " " + com.dradenix.tcl.Gl.getStartUpdateTime());
        for (android.app.AlarmManager.AlarmClockInfo x : new android.app.AlarmManager.AlarmClockInfo[0]) {}
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm al : shadowOf((android.app.AlarmManager) AppSupport.app().getSystemService(android.content.Context.ALARM_SERVICE)).getScheduledAlarms()) System.out.println("alarm at " + new java.util.Date(al.getTriggerAtMs()) + " " + shadowOf(al.operation).getSavedIntent());
        // voice language
        Activity vl = open(a, R.id.rl_change_voice_language);
        android.widget.ListView lv = vl.findViewById(android.R.id.list);
        lv.performItemClick(null, 4, 4);
        unclick(); vl.findViewById(R.id.change_setting_title_btn).performClick();
        AppSupport.waitFor("x", () -> true);
        System.out.println("voice lang " + com.dradenix.tcl.Gl.getVoiceLanguage(true) + " finished " + vl.isFinishing());
        // push
        Activity pm = open(a, R.id.rl_message_setting);
        unclick(); pm.findViewById(R.id.checkbox_alert).performClick();
        AppSupport.waitFor("x", () -> true);
        System.out.println("PUSH1: " + text(pm.getWindow().getDecorView()) + com.dradenix.tcl.Gl.isAlertCheckboxEnabled());
        unclick(); pm.findViewById(R.id.checkbox_total).performClick();
        System.out.println("PUSH2: " + text(pm.getWindow().getDecorView()) + com.dradenix.tcl.Gl.isPushMessageEnabled());
        unclick(); pm.findViewById(R.id.checkbox_total).performClick();
        System.out.println("PUSH3: " + text(pm.getWindow().getDecorView()) + com.dradenix.tcl.Gl.isPushMessageEnabled());
        // about
        Activity ab = open(a, R.id.rl_about);
        for (int id : new int[]{R.id.weibo, R.id.forum, R.id.setting_about_privacy}) {
            TextView tv = ab.findViewById(id);
            android.text.Spanned sp = (android.text.Spanned) tv.getText();
            android.text.style.ClickableSpan[] cs = sp.getSpans(0, sp.length(), android.text.style.ClickableSpan.class);
            System.out.println("span " + cs.length + " " + tv.getText());
            if (cs.length > 0) { cs[0].onClick(tv); System.out.println("  -> " + shadowOf(AppSupport.app()).getNextStartedActivity()); }
        }
        // gps
        unclick(); ((android.widget.ToggleButton) a.findViewById(R.id.gps_switch_off)).performClick();
        System.out.println("gps " + com.dradenix.tcl.Gl.isWeatherGpsEnabled());
        // language
        Activity la = open(a, R.id.rl_change_language);
        lv = la.findViewById(android.R.id.list);
        lv.performItemClick(null, 4, 4);
        unclick(); la.findViewById(R.id.change_setting_title_btn).performClick();
        AppSupport.waitFor("x", () -> true);
        System.out.println("lang " + com.dradenix.tcl.Gl.getCurrentLanguage(true) + " finished " + la.isFinishing() + " settings " + a.isFinishing());
        for (Intent b : shadowOf(AppSupport.app()).getBroadcastIntents()) System.out.println("BC " + b + " " + b.getExtras());
        AppSupport.waitFor("relang", () -> info.mShowType == com.dradenix.tcl.data.weather.CityWeatherInfo.ShowType.ST_OK);
        Thread.sleep(2000);
        for (stub.server.StandInServer.Request r : stub.server.StandInServer.requests().all()) System.out.println("REQ " + r.host + r.path);
        System.out.println(info.mWeatherMainInfo.mWeatherDescription + " " + info.mCityName);
        com.dradenix.tcl.Gl.setCurrentLanguage(com.dradenix.tcl.data.enumdata.LANGUAGE.DEFAULT);
    }

    static void unclick() throws Exception {
        java.lang.reflect.Field f = com.dradenix.tcl.util.Util.class.getDeclaredField("lastClickTime");
        f.setAccessible(true);
        f.setLong(null, 0L);
    }

    static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append(" | ");
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }
}

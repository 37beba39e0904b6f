/*
 * Exercises the voice alarm settings screen: the default alarms, adding an alarm through the time
 * dialog, switching a row and ticking its days, and the voice pack download. Assertions read what
 * AlarmManager was handed, through SettingsSupport.nextAlert. They decode the AlarmData that the
 * pending intent carries as raw parcel bytes, using unmarshal. openVoiceSettings, setTime,
 * unmarshal and layout are package-visible static helpers. tearDown removes the voice data before
 * tearing the app down.
 */
package com.dradenix.tcl.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TimePicker;

import com.dradenix.tcl.AppSupport;
import com.dradenix.tcl.R;
import com.dradenix.tcl.receiver.AlarmReceiver;
import com.dradenix.tcl.util.alarm.AlarmData;
import com.dradenix.tcl.util.alarm.AlarmsData;
import com.dradenix.tcl.voice.VoiceConstants;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class VoiceSettingActivityTest {
    @After
    public void tearDown() {
        SettingsSupport.noVoiceData();
        AppSupport.tearDown();
    }

    /** The first run's two alarms are listed off; a new alarm set with the TimePicker is armed with AlarmManager. */
    @Test
    public void newAlarmIsArmed() {
        Activity screen = openVoiceSettings();
        String shown = SettingsSupport.text(layout(screen));
        // The rows' joined text shows the two default alarms, 7:00 on workdays and 8:30 at
        // weekends, both off.
        assertTrue(shown, shown.contains("7:00 | 上午 | 关 | 工作日 | 8:30 | 上午 | 关 | 周末"));
        assertTrue(screen.findViewById(R.id.tv_voice_alarm_hint).isShown());
        // With both defaults off, nothing is scheduled yet.
        assertNull(SettingsSupport.nextAlert());

        // Two hours ahead keeps the trigger in the future; if that crosses midnight, the
        // calendar's date moves too, so the expected trigger time stays right.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2);
        SettingsSupport.click(screen.findViewById(R.id.fl_voice_setting_add_voice));
        setTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));

        assertFalse(screen.findViewById(R.id.tv_voice_alarm_hint).isShown());
        assertEquals(3, ((ListView) screen.findViewById(R.id.lv_voice_alarm)).getCount());
        ShadowAlarmManager.ScheduledAlarm alert = SettingsSupport.nextAlert();
        assertEquals(AlarmManager.RTC_WAKEUP, alert.type);
        // The picker only sets hour and minute, so seconds and milliseconds are zeroed before
        // comparing with the trigger time.
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        assertEquals(at.getTimeInMillis(), alert.triggerAtTime);
        Intent intent = shadowOf(alert.operation).getSavedIntent();
        assertEquals("com.dradenix.tcl.VOICE_ALARM_ALERT", intent.getAction());
        assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
        // The alarm travels as raw parcel bytes under intent.extra.alarm_raw, so it is rebuilt by
        // hand rather than read as a Parcelable extra.
        AlarmData alarm = unmarshal(intent.getByteArrayExtra("intent.extra.alarm_raw"));
        assertTrue(alarm.enabled);
        assertEquals(at.get(Calendar.HOUR_OF_DAY), alarm.hour);
        assertEquals(at.get(Calendar.MINUTE), alarm.minutes);
        // No day box was ticked, so the alarm fires once.
        assertTrue(alarm.daysOfWeek.isNotRepeating());
        assertEquals(at.getTimeInMillis(), alarm.time);
    }

    /** A row's switch turns its alarm off and the armed alert goes; days ticked in the expanded row make it repeat. */
    @Test
    public void rowSwitchAndDays() {
        Activity screen = openVoiceSettings();
        ListView list = screen.findViewById(R.id.lv_voice_alarm);
        // Child 1 is the second default, the 8:30 weekend alarm.
        View weekend = list.getChildAt(1);
        SettingsSupport.click(weekend.findViewById(R.id.alarm_item_switch));
        // Switching the row on arms it, and hour 8 in the armed alarm shows it is this row's.
        assertNotNull(SettingsSupport.nextAlert());
        assertEquals(8, unmarshal(shadowOf(SettingsSupport.nextAlert().operation).getSavedIntent()
                .getByteArrayExtra("intent.extra.alarm_raw")).hour);

        SettingsSupport.click(weekend.findViewById(R.id.collapse_expand));
        // A layout pass after the click lets isShown reflect the expanded area.
        layout(screen);
        assertTrue(weekend.findViewById(R.id.expand_area).isShown());
        SettingsSupport.click(weekend.findViewById(R.id.alarm_set_radioButton1));
        List<AlarmData> saved = AlarmsData.getAlarms(AppSupport.app());
        // The stored list is read back from AlarmsData, and the saved code must equal 96 | 1 once
        // the first day box is ticked.
        assertEquals(96 | 1, saved.get(1).daysOfWeek.getCoded());

        SettingsSupport.click(weekend.findViewById(R.id.collapse_expand));
        // Collapsing runs over main-looper time; 500 ms lets it finish before the area's
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        layout(screen);
        assertFalse(weekend.findViewById(R.id.expand_area).isShown());
        // The collapsed row's text must list the three days the new code holds.
        assertTrue(SettingsSupport.text(weekend).contains("周一 周六 周日"));

        SettingsSupport.click(weekend.findViewById(R.id.alarm_item_switch));
        assertFalse(AlarmsData.getAlarms(AppSupport.app()).get(1).enabled);
        // Switching the row off must cancel its alert, leaving nothing scheduled.
        assertNull(SettingsSupport.nextAlert());
    }

    /** The "more" menu's update fetches VoiceRes.zip from the server and unpacks the clips. */
    @Test
    public void moreMenuDownloadsTheVoicePack() {
        // Removing the voice files first makes the download write the clip afresh, so the later
        // length check proves it.
        SettingsSupport.noVoiceData();
        Activity screen = openVoiceSettings();
        SettingsSupport.click(screen.findViewById(R.id.fl_voice_setting_more_selection));
        VoiceSettingActivity voice = (VoiceSettingActivity) screen;
        assertTrue(voice.menuPopup.isShowing());
        SettingsSupport.click(voice.menuPopup.getContentView().findViewById(R.id.fl_voice_setting_more_check_update));

        // The download finishes off the test thread, and the success toast is the signal that it
        // ended.
        AppSupport.waitFor("the voice pack", () -> "语音包下载成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(StandInServer.requests().last("voice.weatherapp.example", "/voice/VoiceRes.zip"));
        assertTrue(new File(VoiceConstants.VOICE_DOWNLOAD_DIR, "now_zh_1.mp3").length() > 0);
        // The dialog shown during the download must be dismissed once it succeeds.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    static Activity openVoiceSettings() {
        // Starts the app for city 340, opens settings and taps the clock row.
        return SettingsSupport.open(SettingsSupport.openSettings(SettingsSupport.startApp(340, "上海")), R.id.rl_clock);
    }

    /** The time dialog the app shows: set the picker and confirm. */
    static void setTime(int hour, int minute) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.timePicker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        SettingsSupport.click(dialog.findViewById(R.id.dialog_ok));
        // Idling runs what the confirm click posted, such as saving and arming, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlarmData unmarshal(byte[] raw) {
        Parcel in = Parcel.obtain();
        in.unmarshall(raw, 0, raw.length);
        // unmarshall leaves the read position at the end, so it must be rewound to 0 before
        // CREATOR reads the fields.
        in.setDataPosition(0);
        AlarmData alarm = AlarmData.CREATOR.createFromParcel(in);
        // The alarm is fully built before the parcel goes back to the pool.
        in.recycle();
        return alarm;
    }

    static View layout(Activity screen) {
        // The same exact 720x1280 measure and layout pass as in the feedback test, so that isShown
        // and the child rows are current.
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        return root;
    }
}

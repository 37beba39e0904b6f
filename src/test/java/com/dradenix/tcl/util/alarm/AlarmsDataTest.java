/*
 * Covers AlarmsData.calculateAlarm, which finds the next ring time from an alarm's hour, minutes
 * and day mask. It also covers the TIME_CHANGED path, which turns off a one-shot alarm whose
 * stored time has passed and withdraws its armed alert. at() builds times in the device's default
 * zone, the zone calculateAlarm is compared against.
 */
package com.dradenix.tcl.util.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.dradenix.tcl.AppSession;
import com.dradenix.tcl.AppSupport;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** When alarms ring next, and how they are kept across clock changes. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsDataTest extends AppSession {
    /** Working days skip the weekend; weekend alarms ring later the same Saturday; a one-shot for this minute rings tomorrow. */
    @Test
    public void nextRingSkipsUnsetDays() {
        // Mask 31 from Friday 21:00 rings Monday 07:00, so neither Saturday nor Sunday is in it.
        long friday21 = at(2026, Calendar.DECEMBER, 18, 21, 0, 0);
        assertEquals(at(2026, Calendar.DECEMBER, 21, 7, 0, 0), AlarmsData.calculateAlarm(alarm(7, 0, 31), friday21));
        long saturday8 = at(2026, Calendar.DECEMBER, 19, 8, 0, 0);
        // Mask 96 at Saturday 08:00 rings 30 minutes later the same day, so Saturday is in it.
        assertEquals(at(2026, Calendar.DECEMBER, 19, 8, 30, 0), AlarmsData.calculateAlarm(alarm(8, 30, 96), saturday8));
        long monday7 = at(2026, Calendar.DECEMBER, 21, 7, 0, 30);
        // With mask 0 the alarm rings once. At 07:00:30 the 07:00 minute has already begun, so the
        // next ring is 07:00 the following day.
        assertEquals(at(2026, Calendar.DECEMBER, 22, 7, 0, 0), AlarmsData.calculateAlarm(alarm(7, 0, 0), monday7));
    }

    /** After the clock is set (TIME_SET), a one-shot alarm whose time has passed is off and no alert stays armed for it. */
    @Test
    public void clockChangeTurnsOffAPassedOneShot() {
        AlarmData once = alarm(7, 0, 0);
        once.enabled = true;
        // Saving an enabled alarm also arms the alert in AlarmManager, which the assertion checks
        // before the clock change.
        AlarmsData.saveAlarm(AppSupport.app(), once);
        assertTrue(armedAlert() != null);
        // The stored ring time is moved an hour into the past directly in the "alarms" table, so
        // the alarm has passed without waiting for it.
        SQLiteDatabase db = AppSupport.app().openOrCreateDatabase("voice_alarms.db", Context.MODE_PRIVATE, null);
        ContentValues passed = new ContentValues();
        passed.put("alarmtime", System.currentTimeMillis() - 3600 * 1000L);
        db.update("alarms", passed, "_id = ?", new String[]{String.valueOf(once.id)});
        db.close();

        AppSupport.app().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        // The broadcast is delivered only when the main looper runs; idle lets the receiver act
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(AlarmsData.getAlarm(AppSupport.app(), once.id).enabled);
        assertEquals(null, armedAlert());
    }

    private static AlarmData alarm(int hour, int minutes, int days) {
        AlarmData alarm = new AlarmData();
        alarm.hour = hour;
        alarm.minutes = minutes;
        alarm.daysOfWeek = new AlarmData.DaysOfWeek(days);
        return alarm;
    }

    private static long at(int year, int month, int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the milliseconds and other fields first. Otherwise the current
        // millisecond would leak in and the equality checks would fail.
        c.clear();
        c.set(year, month, day, hour, minute, second);
        return c.getTimeInMillis();
    }

    private static ShadowAlarmManager.ScheduledAlarm armedAlert() {
        AlarmManager am = (AlarmManager) AppSupport.app().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            // The alert is found by its ALARM_ALERT_ACTION action, not by component; alarms
            // without a PendingIntent are skipped.
            if (alarm.operation != null && AlarmsData.ALARM_ALERT_ACTION.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }
}

/*
 * Checks what the app does when ACTION_PACKAGE_REPLACED reaches PackageReceiver. Before the
 * broadcast, the test creates a file at the "mojicity3.db" database path and writes one row into
 * VoiceDbHelper's VoiceAlarm table. After the main looper runs the receiver, it expects four
 * things: the file gone, the row turned into an AlarmsData alarm, alarms scheduled for both
 * AlarmReceiver and WeatherUpdateService, and Gl's stored version equal to the build's version
 * code.
 */
package com.dradenix.tcl.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import com.dradenix.tcl.AppSession;
import com.dradenix.tcl.AppSupport;
import com.dradenix.tcl.Gl;
import com.dradenix.tcl.service.WeatherUpdateService;
import com.dradenix.tcl.util.alarm.AlarmData;
import com.dradenix.tcl.util.alarm.AlarmsData;
import com.dradenix.tcl.util.db.VoiceDbHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The app replaced by a newer version: old files go, the old version's voice alarms are kept, the alarms re-armed. */
@RunWith(RobolectricTestRunner.class)
public class PackageReceiverTest extends AppSession {
    @Test
    public void anUpgradeDropsTheOldCityDatabaseKeepsTheOldAlarmsAndReArmsThem() throws Exception {
        Context app = AppSupport.app();
        File cityDb = app.getDatabasePath("mojicity3.db");
        // The databases folder may not exist yet in a fresh sandbox. createNewFile returns false
        // if the file already existed, so the assertion also proves the test itself created it.
        cityDb.getParentFile().mkdirs();
        assertTrue(cityDb.createNewFile());
        SQLiteDatabase legacy = new VoiceDbHelper(app).getWritableDatabase();
        // The row uses the columns of VoiceDbHelper's VoiceAlarm table; AlarmsData keeps alarms in
        // its own store, which the migration must fill from this row.
        ContentValues row = new ContentValues();
        row.put("Switch", 1);
        row.put("Hour", 7);
        row.put("Minute", 30);
        row.put("RepeatMode", 1);
        legacy.insert("VoiceAlarm", null, row);
        legacy.close();

        // addressed to the receiver: Robolectric drops the <data android:scheme="package"/> of the manifest's filter,
        // so the system's broadcast, which carries the package as its data, would match no filter here
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.dradenix.tcl"))
                .setClass(app, PackageReceiver.class));
        // sendBroadcast only queues delivery on the main looper; idle runs the receiver before
        // anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(cityDb.exists());
        List<AlarmData> alarms = AlarmsData.getAlarms(app);
        assertEquals(1, alarms.size());
        assertTrue(alarms.get(0).enabled);
        assertEquals(7, alarms.get(0).hour);
        assertEquals(30, alarms.get(0).minutes);
        // RepeatMode 1 in the VoiceAlarm row must come out as day mask 31, the mask AlarmsDataTest
        // uses for an alarm that rings Monday after a Friday evening.
        assertEquals(31, alarms.get(0).daysOfWeek.getCoded());
        List<String> armed = new ArrayList<>();
        // Each scheduled alarm's PendingIntent target class is collected, so a failed check prints
        // every class that was armed.
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            armed.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        assertTrue(armed.toString(), armed.contains(AlarmReceiver.class.getName()));
        assertTrue(armed.toString(), armed.contains(WeatherUpdateService.class.getName()));
        assertEquals(Gl.getVersionCode(), Gl.getCurrentVersion());
    }
}

/*
 * Reads every row of the VoiceAlarm table through a VoiceDbHelper and turns each row into an
 * AlarmData. getAlarms closes the cursor, the database and the helper before returning, so each
 * call opens its own connection.
 */
package com.dradenix.tcl.util.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradenix.tcl.util.alarm.AlarmData;

import java.util.ArrayList;

public class VoiceDbMgr {
    private final VoiceDbHelper dbHelper;

    public VoiceDbMgr(Context context) {
        dbHelper = new VoiceDbHelper(context);
    }

    /**
     * Maps RepeatMode 0, 2 and 1 to the day masks 127, 96 and 31; any other mode repeats on no day.
     */
    public ArrayList<AlarmData> getAlarms() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from VoiceAlarm", null);
        ArrayList<AlarmData> alarmList = new ArrayList<AlarmData>();
        // An empty table skips the loop but still reaches the closing steps below, returning an
        // empty list.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                AlarmData alarmData = new AlarmData();
                int switchState = cursor.getInt(cursor.getColumnIndex("Switch"));
                int hour = cursor.getInt(cursor.getColumnIndex("Hour"));
                int minute = cursor.getInt(cursor.getColumnIndex("Minute"));
                int repeatCycle = cursor.getInt(cursor.getColumnIndex("RepeatMode"));
                // Only a Switch value of 1 enables the alarm. Vibrate and label are fixed defaults
                // that this table does not supply.
                alarmData.enabled = (switchState == 1);
                alarmData.hour = hour;
                alarmData.minutes = minute;
                alarmData.vibrate = false;
                if (repeatCycle == 0) {
                    alarmData.daysOfWeek = new AlarmData.DaysOfWeek(127);
                } else if (2 == repeatCycle) {
                    alarmData.daysOfWeek = new AlarmData.DaysOfWeek(96);
                } else if (1 == repeatCycle) {
                    alarmData.daysOfWeek = new AlarmData.DaysOfWeek(31);
                } else {
                    alarmData.daysOfWeek = new AlarmData.DaysOfWeek(0);
                }
                alarmData.label = "";
                alarmList.add(alarmData);
            }
        }
        // The cursor is closed before its database, then the helper; a later getReadableDatabase
        // call on the helper opens the database again.
        cursor.close();
        db.close();
        closeHelper();
        return alarmList;
    }

    public void closeHelper() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

}

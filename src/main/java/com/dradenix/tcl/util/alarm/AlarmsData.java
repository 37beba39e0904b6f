/*
 * Stores voice alarms in a SQLite table and keeps one AlarmManager broadcast aimed at the earliest
 * enabled alarm. Every public change (save, enable, delete) writes the row and then calls
 * setNextAlert. setNextAlert rereads all enabled rows, closes missed one-shot alarms, recomputes
 * ring times with calculateAlarm and schedules the earliest. Each method opens its own helper and
 * database and closes it before returning, so no connection is shared between calls. The chosen
 * alarm reaches AlarmReceiver as raw Parcel bytes from AlarmData.writeToParcel.
 */
package com.dradenix.tcl.util.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Parcel;

import com.dradenix.tcl.receiver.AlarmReceiver;
import com.dradenix.tcl.util.log.MojiLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 语音闹钟的存储与调度。闹钟存在数据库voice_alarms.db的alarms表中；
 * 最近的一个已开启闹钟通过AlarmManager设为广播com.dradenix.tcl.VOICE_ALARM_ALERT，
 * 附带序列化后的闹钟(byte[] intent.extra.alarm_raw)，由AlarmReceiver接收。
 */
public class AlarmsData {
    private static final String TAG = AlarmsData.class.getSimpleName();

    public static final String ALARM_ALERT_ACTION = "com.dradenix.tcl.VOICE_ALARM_ALERT";
    public static final String ALARM_RAW_DATA = "intent.extra.alarm_raw";

    private static final String TABLE = "alarms";
    private static final String[] COLUMNS = {"_id", "hour", "minutes", "daysofweek", "alarmtime",
            "enabled", "vibrate", "message"};

    /**
     * 按时间排序的全部闹钟
     */
    public static List<AlarmData> getAlarms(Context context) {
        List<AlarmData> alarms = new ArrayList<AlarmData>();
        SQLiteDatabase db = new AlarmDbHelper(context).getReadableDatabase();
        // Sorting by hour, minutes and then _id gives time-of-day order, with ties in creation
        // order; repeat days play no part in the order.
        Cursor cursor = db.query(TABLE, COLUMNS, null, null, null, null, "hour, minutes, _id");
        try {
            while (cursor.moveToNext()) {
                alarms.add(readAlarm(cursor));
            }
        } finally {
            cursor.close();
            db.close();
        }
        return alarms;
    }

    public static AlarmData getAlarm(Context context, int id) {
        SQLiteDatabase db = new AlarmDbHelper(context).getReadableDatabase();
        Cursor cursor = db.query(TABLE, COLUMNS, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            return cursor.moveToFirst() ? readAlarm(cursor) : null;
        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * 保存闹钟(id小于等于0时新增，并把新id写回alarm)，重新计算它的响铃时间，再设置下一个闹钟
     */
    public static void saveAlarm(Context context, AlarmData alarm) {
        // The ring time is computed before writing, so the stored alarmtime is current when
        // setNextAlert later compares it with now. A disabled alarm is stored with time 0.
        alarm.time = alarm.enabled ? calculateAlarm(alarm, System.currentTimeMillis()) : 0;
        SQLiteDatabase db = new AlarmDbHelper(context).getWritableDatabase();
        try {
            writeAlarm(db, alarm);
        } finally {
            db.close();
        }
        setNextAlert(context);
    }

    /**
     * 升级后重新登记旧版的闹钟：已有同一时间、同一重复方式的闹钟时只更新它的开关，否则新增
     */
    public static void scheduleAlarm(Context context, AlarmData alarm) {
        // Only an alarm without an id looks for a match. The first saved alarm with the same hour,
        // minutes and day mask lends its id, so saveAlarm overwrites that row instead of adding a
        // duplicate.
        if (alarm.id <= 0) {
            for (AlarmData saved : getAlarms(context)) {
                if (saved.hour == alarm.hour && saved.minutes == alarm.minutes
                        && saved.daysOfWeek.getCoded() == alarm.daysOfWeek.getCoded()) {
                    alarm.id = saved.id;
                    break;
                }
            }
        }
        saveAlarm(context, alarm);
    }

    /**
     * 打开或关闭一个闹钟，然后设置下一个闹钟
     */
    public static void enableAlarm(Context context, int id, boolean enabled) {
        AlarmData alarm = getAlarm(context, id);
        // A missing id still reschedules, so the pending broadcast matches the table.
        if (alarm == null) {
            MojiLog.debug(TAG, "enableAlarm: no alarm " + id);
            setNextAlert(context);
            return;
        }
        alarm.enabled = enabled;
        saveAlarm(context, alarm);
    }

    /**
     * 删除一个闹钟，然后设置下一个闹钟
     */
    public static void deleteAlarm(Context context, int id) {
        SQLiteDatabase db = new AlarmDbHelper(context).getWritableDatabase();
        try {
            db.delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
        } finally {
            db.close();
        }
        setNextAlert(context);
    }

    /**
     * 关闭已过期的一次性闹钟
     */
    public static void disableExpiredAlarms(Context context) {
        long now = System.currentTimeMillis();
        SQLiteDatabase db = new AlarmDbHelper(context).getWritableDatabase();
        try {
            for (AlarmData alarm : readEnabled(db)) {
                // Only one-shot alarms whose computed time is in the past are turned off.
                // Repeating alarms and never-scheduled ones (time 0) are left alone, and no
                // broadcast is rescheduled here.
                if (alarm.daysOfWeek.isNotRepeating() && alarm.time != 0 && alarm.time < now) {
                    MojiLog.debug(TAG, "disable expired alarm " + alarm.id);
                    alarm.enabled = false;
                    alarm.time = 0;
                    writeAlarm(db, alarm);
                }
            }
        } finally {
            db.close();
        }
    }

    /**
     * 重新计算已开启闹钟的响铃时间(时区或系统时间改变后也随之更新)，把最近的一个交给AlarmManager；
     * 没有开启的闹钟时取消已设的广播
     */
    public static void setNextAlert(Context context) {
        long now = System.currentTimeMillis();
        AlarmData next = null;
        SQLiteDatabase db = new AlarmDbHelper(context).getWritableDatabase();
        try {
            for (AlarmData alarm : readEnabled(db)) {
                // 错过的一次性闹钟不再顺延，直接关闭
                if (alarm.daysOfWeek.isNotRepeating() && alarm.time != 0 && alarm.time < now) {
                    alarm.enabled = false;
                    alarm.time = 0;
                    writeAlarm(db, alarm);
                    continue;
                }
                // Recomputing from now also moves a repeating alarm whose last time has passed to
                // its next occurrence. The row is rewritten only when the time actually changed.
                long time = calculateAlarm(alarm, now);
                if (time != alarm.time) {
                    alarm.time = time;
                    writeAlarm(db, alarm);
                }
                // The strict < keeps the first of equal times in query order.
                if (next == null || alarm.time < next.time) {
                    next = alarm;
                }
            }
        } finally {
            db.close();
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (next == null) {
            MojiLog.debug(TAG, "setNextAlert: none");
            // FLAG_NO_CREATE returns the existing broadcast or null, so cancelling never creates
            // one just to discard it.
            PendingIntent sender = alertIntent(context, null, PendingIntent.FLAG_NO_CREATE);
            if (sender != null) {
                am.cancel(sender);
                sender.cancel();
            }
            return;
        }
        MojiLog.debug(TAG, "setNextAlert: " + next.id + " at " + next.time);
        PendingIntent sender = alertIntent(context, next, PendingIntent.FLAG_UPDATE_CURRENT);
        // setExactAndAllowWhileIdle also fires during Doze on API 23 and up. setExact keeps the
        // time exact on API 19 and up, where plain set may be deferred; before that, set is exact.
        if (Build.VERSION.SDK_INT >= 23) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next.time, sender);
        } else if (Build.VERSION.SDK_INT >= 19) {
            am.setExact(AlarmManager.RTC_WAKEUP, next.time, sender);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, next.time, sender);
        }
    }

    /**
     * 首次运行时加入默认闹钟：工作日7:00和周末8:30，都先关闭，由用户在语音设置中打开
     */
    public static void addDefaultAlarms(Context context) {
        if (!getAlarms(context).isEmpty()) {
            return;
        }
        // 31 is Monday to Friday and 96 is Saturday and Sunday. Each saveAlarm also runs
        // setNextAlert, which finds nothing enabled here and cancels any pending broadcast.
        saveAlarm(context, newDefaultAlarm(7, 0, 31));
        saveAlarm(context, newDefaultAlarm(8, 30, 96));
    }

    private static AlarmData newDefaultAlarm(int hour, int minutes, int days) {
        AlarmData alarm = new AlarmData();
        alarm.hour = hour;
        alarm.minutes = minutes;
        alarm.daysOfWeek = new AlarmData.DaysOfWeek(days);
        alarm.enabled = false;
        return alarm;
    }

    /**
     * 从now之后的下一次响铃时间：同一分钟也算已过，顺延到下一天，再顺延到设置了的星期
     */
    static long calculateAlarm(AlarmData alarm, long now) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        int nowHour = c.get(Calendar.HOUR_OF_DAY);
        int nowMinute = c.get(Calendar.MINUTE);
        // A time equal to the current minute counts as passed. For example, at Wednesday 08:00 a
        // 07:00 weekday alarm moves to Thursday, which is set, giving Thursday 07:00:00.000. At
        // Friday 08:00 it moves to Saturday, and getNextAlarm then adds 2, giving Monday 07:00.
        if (alarm.hour < nowHour || (alarm.hour == nowHour && alarm.minutes <= nowMinute)) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        c.set(Calendar.HOUR_OF_DAY, alarm.hour);
        c.set(Calendar.MINUTE, alarm.minutes);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Returns -1 for a one-shot alarm, which the > 0 check skips, so a one-shot alarm rings at
        // the next occurrence of its time.
        int addDays = alarm.daysOfWeek.getNextAlarm(c);
        if (addDays > 0) {
            // Adding to DAY_OF_WEEK advances the date by whole days, rolling into the next month
            // or year as needed.
            c.add(Calendar.DAY_OF_WEEK, addDays);
        }
        return c.getTimeInMillis();
    }

    /**
     * 闹钟广播，只有一个：设置时更新其中的闹钟，取消时(alarm为null，FLAG_NO_CREATE)取得已设的那个
     */
    private static PendingIntent alertIntent(Context context, AlarmData alarm, int flags) {
        // Action, target class and request code 0 are the same on every call, and Android ignores
        // extras when matching PendingIntents. So every call addresses the same broadcast, and
        // FLAG_UPDATE_CURRENT replaces its alarm bytes.
        Intent intent = new Intent(ALARM_ALERT_ACTION);
        intent.setClass(context, AlarmReceiver.class);
        if (alarm != null) {
            Parcel out = Parcel.obtain();
            alarm.writeToParcel(out, 0);
            // The extra is a byte array rather than the Parcelable itself, holding the fields in
            // writeToParcel order.
            out.setDataPosition(0);
            intent.putExtra(ALARM_RAW_DATA, out.marshall());
            out.recycle();
        }
        if (Build.VERSION.SDK_INT >= 23) {
            // From API 23 the broadcast is marked immutable, so whoever sends this PendingIntent
            // cannot fill in or change its intent.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }

    private static List<AlarmData> readEnabled(SQLiteDatabase db) {
        List<AlarmData> alarms = new ArrayList<AlarmData>();
        // The caller owns db and closes it; only the cursor is closed here.
        Cursor cursor = db.query(TABLE, COLUMNS, "enabled = ?", new String[]{"1"}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                alarms.add(readAlarm(cursor));
            }
        } finally {
            cursor.close();
        }
        return alarms;
    }

    private static AlarmData readAlarm(Cursor cursor) {
        AlarmData alarm = new AlarmData();
        // Column indexes follow the order of COLUMNS, so the two must change together.
        alarm.id = cursor.getInt(0);
        alarm.hour = cursor.getInt(1);
        alarm.minutes = cursor.getInt(2);
        alarm.daysOfWeek = new AlarmData.DaysOfWeek(cursor.getInt(3));
        alarm.time = cursor.getLong(4);
        alarm.enabled = cursor.getInt(5) == 1;
        alarm.vibrate = cursor.getInt(6) == 1;
        alarm.label = cursor.getString(7);
        return alarm;
    }

    private static void writeAlarm(SQLiteDatabase db, AlarmData alarm) {
        ContentValues values = new ContentValues();
        values.put("hour", alarm.hour);
        values.put("minutes", alarm.minutes);
        values.put("daysofweek", alarm.daysOfWeek.getCoded());
        values.put("alarmtime", alarm.time);
        values.put("enabled", alarm.enabled ? 1 : 0);
        values.put("vibrate", alarm.vibrate ? 1 : 0);
        // A null label is stored as an empty string, and getLabel treats both as unset.
        values.put("message", alarm.label == null ? "" : alarm.label);
        // Updates first. When the id is unset or no row matched, it inserts instead and writes the
        // new row id back into alarm, narrowed to int.
        if (alarm.id <= 0 || db.update(TABLE, values, "_id = ?", new String[]{String.valueOf(alarm.id)}) == 0) {
            alarm.id = (int) db.insert(TABLE, null, values);
        }
    }

    private static class AlarmDbHelper extends SQLiteOpenHelper {
        AlarmDbHelper(Context context) {
            super(context, "voice_alarms.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE alarms (_id INTEGER PRIMARY KEY AUTOINCREMENT, hour INTEGER, "
                    + "minutes INTEGER, daysofweek INTEGER, alarmtime INTEGER, enabled INTEGER, "
                    + "vibrate INTEGER, message TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}

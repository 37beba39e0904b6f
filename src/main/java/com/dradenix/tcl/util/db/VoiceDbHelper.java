/*
 * Opens the voice.db database and creates its VoiceAlarm table on first use. Each row holds one
 * alarm's switch, hour, minute and repeat mode.
 */
package com.dradenix.tcl.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 旧版语音闹钟的数据库。表VoiceAlarm：Switch(0关1开)、Hour、Minute、RepeatMode(0每天，1工作日，2周末，其他只响一次)。
 * 新版不再写入，升级时由VoiceDbMgr读出后交给AlarmsData重新登记。
 */
public class VoiceDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "voice.db";
    private static final int DB_VERSION = 1;

    public VoiceDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS keeps creation harmless when the table already exists, and SQLite assigns
        // _id automatically.
        db.execSQL("CREATE TABLE IF NOT EXISTS VoiceAlarm (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "Switch INTEGER, Hour INTEGER, Minute INTEGER, RepeatMode INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

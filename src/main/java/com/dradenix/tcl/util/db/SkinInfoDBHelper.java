/*
 * Opens skin_info.db and, only when the database is first created, builds the skin_info table. The
 * table holds one row per skin, keyed by a text id, with display fields, a storage directory, an
 * engine version and a downloading flag.
 */
package com.dradenix.tcl.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 皮肤数据库：已下载或正在下载的皮肤(字段对应SkinSDInfo)，由SkinInfoSqliteManager打开
 */
public class SkinInfoDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "skin_info.db";
    private static final int DB_VERSION = 1;

    public SkinInfoDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets the statement run even when the table is already present.
        db.execSQL("CREATE TABLE IF NOT EXISTS skin_info (id TEXT PRIMARY KEY, name TEXT, author TEXT, "
                + "dir_path TEXT, skin_resolution TEXT, skin_engine_version REAL, is_downloading INTEGER, "
                + "publish_time TEXT, skin_size TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

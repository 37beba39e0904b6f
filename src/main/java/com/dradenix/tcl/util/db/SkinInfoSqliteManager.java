/*
 * Opens a writable skin database through SkinInfoDBHelper with the app context and stores it in a
 * static field when the private constructor runs.
 */
package com.dradenix.tcl.util.db;

import android.database.sqlite.SQLiteDatabase;

import com.dradenix.tcl.Gl;

/**
 * 皮肤数据库
 */

public class SkinInfoSqliteManager {
    private static SQLiteDatabase database = null;
    private static SkinInfoSqliteManager instance = null;

    private SkinInfoSqliteManager() {
        SkinInfoDBHelper dbHelper = new SkinInfoDBHelper(Gl.getAppContext());
        database = dbHelper.getWritableDatabase();
    }
}

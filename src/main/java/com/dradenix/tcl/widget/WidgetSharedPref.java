/*
 * Process-wide, lazily created holder of the private "moji_share_file_widget" preferences, which
 * widget receivers use to store strings. init must run before putValue or getValue, because
 * preferences stays null until then. putValue saves with apply, which writes to disk
 * asynchronously.
 */
package com.dradenix.tcl.widget;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *
 * widget provider共享的sharepref信息
 */
public class WidgetSharedPref {
    private SharedPreferences preferences;
    private Context context;
    public void init(Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences("moji_share_file_widget",
                Context.MODE_PRIVATE);
    }
    private WidgetSharedPref() {

    }

    private static WidgetSharedPref instance = null;

    synchronized public static WidgetSharedPref getInstance() {
        if (instance == null) {
            instance = new WidgetSharedPref();
        }
        return instance;
    }

    public void putValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getValue(String key, String defautlValue) {
        return preferences.getString(key, defautlValue);
    }
}

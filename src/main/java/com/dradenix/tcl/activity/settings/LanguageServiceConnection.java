/*
 * ServiceConnection held by the language screen; its connect and disconnect callbacks are both
 * empty, so a binding made with it causes no action in this class.
 */
package com.dradenix.tcl.activity.settings;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class LanguageServiceConnection implements ServiceConnection {
    final ChangeLanguageActivity activity;

    LanguageServiceConnection(ChangeLanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

}

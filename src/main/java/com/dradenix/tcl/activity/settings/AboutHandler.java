/*
 * Main-thread handler that resets the about screen's clickCount to zero on every message, whatever
 * its what code.
 */
package com.dradenix.tcl.activity.settings;

import android.os.Handler;
import android.os.Message;

class AboutHandler extends Handler {
    final MojiAboutActivity activity;

    AboutHandler(MojiAboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.clickCount = 0;
    }
}

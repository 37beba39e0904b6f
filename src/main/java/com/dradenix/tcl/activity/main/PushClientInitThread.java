/*
 * Sets up the push client on a thread separate from the caller. If push messages are enabled,
 * PushManager is initialized with the application context, given a silent period, and its client
 * id is written to both logs. Otherwise the push service is stopped.
 */
package com.dradenix.tcl.activity.main;

import com.igexin.sdk.PushManager;
import com.dradenix.tcl.Gl;
import com.dradenix.tcl.util.log.MojiLog;
import com.dradenix.tcl.util.log.UserLog;

class PushClientInitThread extends Thread {
    final MainActivity activity;

    PushClientInitThread(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PushManager pm = PushManager.getInstance();
        // The flag is read once each time the thread runs, so a later change only takes effect on
        // the next run.
        if (Gl.isPushMessageEnabled()) {
            pm.initialize(activity.getApplicationContext());
            // No pushes between 23:00 and 07:00.
            pm.setSilentTime(activity.getApplicationContext(), 23, 7);
            MojiLog.info(MainActivity.TAG, "Token Cid push client id:" + pm.getClientid(activity.getApplicationContext()));
            UserLog.info(MainActivity.TAG, "Token Cid push client id:" + pm.getClientid(activity.getApplicationContext()));
        } else {
            pm.stopService(activity.getApplicationContext());
        }

    }
}

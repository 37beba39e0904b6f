/*
 * Logs how many milliseconds have passed since the splash activity's startTime. It then sends an
 * empty message with what 0 to the activity's handler.
 */
package com.dradenix.tcl.activity.main;

import com.dradenix.tcl.util.log.MojiLog;

class SplashFinishRunnable implements Runnable {
    final PushSplashActivity activity;

    SplashFinishRunnable(PushSplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MojiLog.debug(this, "splash finish time  =" + (System.currentTimeMillis() - this.activity.startTime));
        this.activity.handler.sendEmptyMessage(0);
    }
}

/*
 * Whatever its what value, any message reaching this handler makes the daily detail activity
 * reload its tide data with loadTideData(true).
 */
package com.dradenix.tcl.activity.main;

import android.os.Handler;
import android.os.Message;

class DailyDetailRefreshHandler extends Handler {
    final DailyDetailActivity activity;

    DailyDetailRefreshHandler(DailyDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        activity.loadTideData(true);
    }
}

/*
 * Main-thread message handler for the AQI detail screen: message 101 smoothly scrolls the trend
 * view right by the curve view's width, and other message codes are ignored.
 */
package com.dradenix.tcl.activity.main;

import android.os.Handler;
import android.os.Message;

class AqiScrollHandler extends Handler {
    final AqiDetailActivity activity;

    AqiScrollHandler(AqiDetailActivity st) {
        activity = st;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 101: {
                // Skipped while either view is still null, so a message that arrives early does
                // nothing.
                if (activity.trendScrollView != null && activity.curveView != null) {
                    activity.trendScrollView.smoothScrollTo(activity.curveView.getWidth(), 0);
                }
                break;
            }
        }
    }
}

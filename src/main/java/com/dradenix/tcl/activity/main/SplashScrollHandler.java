/*
 * Slides the splash root layout upward one message at a time. Each what 0 message carries the
 * layout's top edge in arg1. The handler places the layout there and posts the next step, 30dp
 * higher, until the layout is fully above the screen.
 */
package com.dradenix.tcl.activity.main;

import android.os.Handler;
import android.os.Message;

import com.dradenix.tcl.util.UiUtil;

class SplashScrollHandler extends Handler {
    final PushSplashActivity activity;

    SplashScrollHandler(PushSplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg != null && msg.what == 0) {
            int msgValue = msg.arg1;
            int layoutWidth = this.activity.rootLayout.getWidth();
            // Finish once the layout has slid fully off the top of the screen.
            if (msgValue <= -this.activity.rootLayout.getHeight()) {
                this.activity.finish();
                return;
            }

            // layout takes left, top, right and bottom, so this value is the bottom edge and keeps
            // the height unchanged.
            int right = msgValue + this.activity.rootLayout.getHeight();
            this.activity.rootLayout.layout(0, msgValue, layoutWidth, right);
            // If dpToPx(30) gives 90 and the height is 1920, the tops go 0, -90, and so on down to
            // -1890. The next value, -1980, finishes the activity.
            msgValue -= UiUtil.dpToPx(30);
            Message msgSend = this.activity.handler.obtainMessage();
            msgSend.what = 0;
            msgSend.arg1 = msgValue;
            // The loop only continues if the activity's handler routes this what 0 message back to
            // this handler.
            this.activity.handler.sendMessage(msgSend);
        }
    }
}

/*
 * On any message, scrolls the daily detail title strip to the day at initialIndex, treating each
 * visible day as an equal slice of the screen width.
 */
package com.dradenix.tcl.activity.main;

import android.os.Handler;
import android.os.Message;

import com.dradenix.tcl.util.UiUtil;

class DailyDetailScrollHandler extends Handler {
    final DailyDetailActivity activity;

    DailyDetailScrollHandler(DailyDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        int size = activity.dayList.size();
        // An empty day list skips the scroll, which also avoids dividing by zero.
        if (size > 0) {
            // At most six days share the screen width.
            int visibleCount = size <= 6 ? size : 6;
            int width = UiUtil.getScreenWidth() / visibleCount;
            // With 7 days on a 1080px screen, each slice is 180px, so initialIndex 3 scrolls to x
            // = 360.
            activity.titleScroll.scrollTo(width * (activity.initialIndex - 1), 0);
        }
    }
}

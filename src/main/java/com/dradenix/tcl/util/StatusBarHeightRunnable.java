/*
 * Reads the visible display frame of the activity window into UiUtil's shared rect and stores its
 * top edge, logged as the status bar height, in UiUtil.defaultIndex.
 */
package com.dradenix.tcl.util;

import android.app.Activity;
import android.graphics.Rect;

import com.dradenix.tcl.util.log.MojiLog;

final class StatusBarHeightRunnable implements Runnable {
    final android.content.Context context;

    StatusBarHeightRunnable(android.content.Context context1) {
        context = context1;
    }

    @Override
    public void run() {
        // The rect is created once and reused; the context must be an Activity, or the cast below
        // throws.
        if (com.dradenix.tcl.util.UiUtil.screenRect == null) {
            com.dradenix.tcl.util.UiUtil.screenRect = new Rect();
        }
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(com.dradenix.tcl.util.UiUtil.screenRect);
        MojiLog.info("UiUtil", (new StringBuilder()).append("Window status bar height = ").append(com.dradenix.tcl.util.UiUtil.screenRect.top).toString());
        com.dradenix.tcl.util.UiUtil.defaultIndex = com.dradenix.tcl.util.UiUtil.screenRect.top;
    }
}

/*
 * Keeps one static wake lock that turns the screen on and holds the CPU while an alarm rings.
 * acquire creates and takes the lock only when none is stored. release drops it and clears the
 * field, so the next acquire builds a fresh lock.
 */
package com.dradenix.tcl.util.alarm;

import android.content.Context;
import android.os.PowerManager;

import com.dradenix.tcl.util.log.MojiLog;

/**
 * 闹钟响起时点亮屏幕并保持CPU运行的唤醒锁。只持有一个，重复acquire不会叠加，release可多次调用。
 */
public class AlarmAlertWakeLock {
    private static final String TAG = AlarmAlertWakeLock.class.getSimpleName();

    private static PowerManager.WakeLock wakeLock;

    @SuppressWarnings("deprecation")
    public static void acquire(Context context) {
        MojiLog.debug(TAG, "acquire");
        // A second acquire before release does nothing, so one release undoes any number of
        // acquires.
        if (wakeLock != null) {
            return;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "tcl:AlarmAlertWakeLock");
        wakeLock.acquire();
    }

    public static void release() {
        MojiLog.debug(TAG, "release");
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        }
    }
}

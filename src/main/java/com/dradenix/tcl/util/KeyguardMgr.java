/*
 * Holds one screen wake lock and one keyguard lock for the whole process. Each lock is created on
 * first use and then kept, so releaseScreen and reenableKeyguard act on the same object that
 * acquireScreen and disableKeyguard used.
 */
package com.dradenix.tcl.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import com.dradenix.tcl.util.log.MojiLog;

/**
 * 点亮屏幕并暂时解除锁屏，用于闹钟在锁屏时弹出提示。acquire与release、disable与reenable成对使用。
 */
@SuppressWarnings("deprecation")
public class KeyguardMgr {
    private static final String TAG = KeyguardMgr.class.getSimpleName();

    private static KeyguardMgr instance;

    private final Context context;
    private PowerManager.WakeLock screenLock;
    private KeyguardManager.KeyguardLock keyguardLock;

    private KeyguardMgr(Context context) {
        // Only the application context is kept, so the singleton never holds an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized so that two first calls at once still create a single instance; later calls
     * ignore their context argument.
     */
    public static synchronized KeyguardMgr getInstance(Context context) {
        if (instance == null) {
            instance = new KeyguardMgr(context);
        }
        return instance;
    }

    /**
     * 点亮屏幕并保持亮屏
     */
    public void acquireScreen() {
        MojiLog.debug(TAG, "acquireScreen");
        if (screenLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, instead of only
            // keeping an already lit screen on.
            screenLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "tcl:KeyguardMgr");
        }
        // Wake locks count their acquires by default. The isHeld guard keeps the count at one, so
        // a single releaseScreen lets the screen go off.
        if (!screenLock.isHeld()) {
            screenLock.acquire();
        }
    }

    public void releaseScreen() {
        MojiLog.debug(TAG, "releaseScreen");
        if (screenLock != null && screenLock.isHeld()) {
            screenLock.release();
        }
    }

    public void disableKeyguard() {
        MojiLog.debug(TAG, "disableKeyguard");
        if (keyguardLock == null) {
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            keyguardLock = km.newKeyguardLock(TAG);
        }
        keyguardLock.disableKeyguard();
    }

    public void reenableKeyguard() {
        MojiLog.debug(TAG, "reenableKeyguard");
        // Without an earlier disableKeyguard there is no lock, and this call does nothing.
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
    }
}

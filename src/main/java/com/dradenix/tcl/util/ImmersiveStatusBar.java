/*
 * Status-bar helpers: a version check and the flag for a translucent status bar, a reflection
 * probe and call for a vendor window flag that makes the status bar text dark, and the status bar
 * height. isImmersiveSupported and applyImmersive both look up the class named by
 * MIUI_LAYOUT_PARAMS. Where that class is absent, the probe returns false and applyImmersive only
 * makes the bar translucent.
 */
package com.dradenix.tcl.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.dradenix.tcl.util.log.MojiLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 沉浸式状态栏：4.4 起的透明状态栏，以及 MIUI V6 起可设深色字的状态栏
 */
public final class ImmersiveStatusBar {
    private static final String TAG = "ImmersiveStatusBar";
    private static final String MIUI_LAYOUT_PARAMS = "android.view.MiuiWindowManager$LayoutParams";

    private ImmersiveStatusBar() {
    }

    /**
     * The translucent status bar exists from Android 4.4.
     */
    public static boolean isTranslucentSupported() {
        return Build.VERSION.SDK_INT >= 19;
    }

    /**
     * MIUI V6 and later: a translucent status bar whose text MIUI can draw dark.
     */
    public static boolean isImmersiveSupported() {
        if (!isTranslucentSupported()) {
            return false;
        }
        try {
            // Only whether the class exists is tested; loading it does not change the window.
            Class.forName(MIUI_LAYOUT_PARAMS);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static void applyTranslucent(Activity activity) {
        if (isTranslucentSupported()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Translucent status bar with MIUI's dark status bar text when darkText is set.
     */
    public static void applyImmersive(Activity activity, boolean darkText) {
        applyTranslucent(activity);
        Window window = activity.getWindow();
        try {
            Class<?> layoutParams = Class.forName(MIUI_LAYOUT_PARAMS);
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The field is static, so the object passed to getInt is ignored.
            int darkModeFlag = field.getInt(layoutParams);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags takes a value and a mask. With the flag as the mask, passing the flag
            // turns dark text on and passing 0 turns it off.
            setExtraFlags.invoke(window, darkText ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            // Any reflection failure leaves only the translucent flag applied.
            MojiLog.debug(TAG, "not MIUI: " + e);
        }
    }

    /**
     * The system's status bar height, or 25 dp when it has none.
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return context.getResources().getDimensionPixelSize(resId);
        }
        // The fallback converts 25 dp to pixels and truncates; for example density 1.5 gives 37.
        return (int) (25 * context.getResources().getDisplayMetrics().density);
    }
}

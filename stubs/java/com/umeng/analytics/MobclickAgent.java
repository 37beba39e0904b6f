/*
 * Stand-in for the UMeng analytics SDK's com.umeng.analytics.MobclickAgent (old 5.x API).
 * Analytics are not rebuilt: only the members the app calls, and they report nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onResume(Context context, String appKey, String channel) {
    }

    public static void onPause(Context context) {
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
    }
}

/*
 * Stand-in for the UMeng analytics SDK's com.umeng.analytics.AnalyticsConfig. Analytics are not
 * rebuilt: it only keeps the app key it is given.
 */
package com.umeng.analytics;

import android.content.Context;

public class AnalyticsConfig {

    private static String appKey;

    private AnalyticsConfig() {
    }

    public static void setAppkey(Context context, String key) {
        appKey = key;
    }
}

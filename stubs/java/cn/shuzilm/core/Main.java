/*
 * Stand-in for the Shumeng device-id SDK's cn.shuzilm.core.Main. Plain: it keeps the data it is
 * given and what go was called with, and sends nothing.
 */
package cn.shuzilm.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Main {

    private static final Map<String, String> data = new HashMap<String, String>();
    private static String appVersion;
    private static String channel;

    private Main() {
    }

    public static synchronized void setData(String key, String value) {
        data.put(key, value);
    }

    public static synchronized void go(Context context, String version, String channelName) {
        appVersion = version;
        channel = channelName;
    }
}

/*
 * Stand-in for the device-id SDK's cn.shuzilm.core.Main. Plain: it takes what it is given and
 * sends nothing.
 */
package cn.shuzilm.core;

import android.content.Context;

public class Main {

    private Main() {
    }

    public static void setData(String key, String value) {
    }

    public static void go(Context context, String version, String channelName) {
    }
}

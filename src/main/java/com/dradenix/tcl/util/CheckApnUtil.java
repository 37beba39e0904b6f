/*
 * Reads the active network from ConnectivityManager and derives one of two answers from it:
 * whether a WAP proxy is needed, or a short network-type label. Both public methods share the same
 * null-safe lookup and the same lowercase APN reading.
 */
package com.dradenix.tcl.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * 检查当前接入点（APN）
 */
public class CheckApnUtil {

    /**
     * 以 10.0.0.172 为代理的 WAP 接入点
     */
    private static final String[] WAP_APNS = {"cmwap", "uniwap", "3gwap"};

    /**
     * 当前接入点是否需要经 WAP 代理访问
     */
    public static boolean needsWapProxy(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        // The APN is compared in lower case, so extra info "CMWAP" becomes "cmwap" and matches,
        // while "cmnet" does not. Only mobile networks are checked, and whether the network is
        // connected is not.
        String apn = getApn(info);
        for (String wap : WAP_APNS) {
            if (wap.equals(apn)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 网络类型："wifi"、移动网络的接入点名（如 "cmnet"，未知时为 "mobile"），没有网络时为 "none"
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            String apn = getApn(info);
            return apn.length() > 0 ? apn : "mobile";
        }
        // Other network types give their lowercased type name; for example, "ETHERNET" becomes
        // "ethernet".
        return info.getTypeName().toLowerCase(Locale.US);
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        return cm.getActiveNetworkInfo();
    }

    private static String getApn(NetworkInfo info) {
        String extra = info.getExtraInfo();
        // Locale.US keeps lowercasing independent of the device language. Missing extra info
        // becomes the empty string, which getNetworkType turns into "mobile".
        return extra == null ? "" : extra.toLowerCase(Locale.US);
    }
}

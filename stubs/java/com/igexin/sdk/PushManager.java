/*
 * Stand-in for the Getui push SDK's com.igexin.sdk.PushManager. Push itself is not rebuilt: no
 * message ever arrives. initialize gives the device a client id once (kept in the SDK's own
 * preferences, as the push server's registration would) and reports it to the app's receiver the
 * way the SDK does: a broadcast with action "com.igexin.sdk.action.<PUSH_APPID>" (the manifest
 * meta-data PUSH_APPID) to this package, whose extras bundle holds "action" 10002 and "clientid".
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.UUID;

public class PushManager {

    /** Extras value of "action" for a client id report. */
    public static final int GET_CLIENTID = 10002;

    private static final String PREFS = "igexin_sdk_stub";
    private static PushManager instance;

    private String clientId;
    private boolean serviceOn;
    private int silentBeginHour = -1;
    private int silentHours;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * Starts the push service and reports the client id to the app's receiver.
     */
    public synchronized void initialize(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        clientId = prefs.getString("clientid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", clientId).apply();
        }
        serviceOn = true;

        Bundle bundle = new Bundle();
        bundle.putInt("action", GET_CLIENTID);
        bundle.putString("clientid", clientId);
        Intent intent = new Intent("com.igexin.sdk.action." + getAppId(appContext));
        intent.setPackage(appContext.getPackageName());
        intent.putExtras(bundle);
        appContext.sendBroadcast(intent);
    }

    /**
     * No push between beginHour and beginHour + duration hours.
     */
    public synchronized boolean setSilentTime(Context context, int beginHour, int duration) {
        if (beginHour < 0 || beginHour > 23 || duration < 0 || duration > 23) {
            return false;
        }
        silentBeginHour = beginHour;
        silentHours = duration;
        return true;
    }

    /**
     * The client id, or null before the service has been initialized.
     */
    public synchronized String getClientid(Context context) {
        return clientId;
    }

    public synchronized void stopService(Context context) {
        serviceOn = false;
    }

    /**
     * Accepted only while the service runs and both ids are given.
     */
    public synchronized boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return serviceOn && taskId != null && taskId.length() > 0 && messageId != null && messageId.length() > 0;
    }

    private static String getAppId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("PUSH_APPID") != null) {
                return String.valueOf(info.metaData.get("PUSH_APPID"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // own package is always there
        }
        return "";
    }
}

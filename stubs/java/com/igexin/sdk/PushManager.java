/*
 * Stand-in for the Getui push SDK's com.igexin.sdk.PushManager. Push itself is not rebuilt.
 * initialize gives the device a client id once (kept in the SDK's own preferences, as the push
 * server's registration would) and reports it to the app's receiver the way the SDK does: a
 * broadcast with action "com.igexin.sdk.action.<PUSH_APPID>" (the manifest meta-data PUSH_APPID)
 * to this package, whose extras bundle holds "action" 10002 and "clientid". A message arrives
 * only through deliverMessage, which stands for the push server sending one: it reaches the same
 * receiver as the SDK hands it on, with "action" 10001, "taskid", "messageid" and "payload".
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

    /** Extras value of "action" for a message's payload. */
    public static final int GET_MSG_DATA = 10001;
    /** Extras value of "action" for a client id report. */
    public static final int GET_CLIENTID = 10002;

    private static final String PREFS = "igexin_sdk_stub";
    private static PushManager instance;

    private String clientId;
    private boolean serviceOn;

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
        sendToApp(appContext, bundle);
    }

    /**
     * A message from the push server arriving: delivered to the app's receiver while the service runs (after
     * initialize, before stopService). Returns whether it was delivered.
     */
    public synchronized boolean deliverMessage(Context context, String taskId, String messageId, byte[] payload) {
        if (!serviceOn) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("action", GET_MSG_DATA);
        bundle.putString("taskid", taskId);
        bundle.putString("messageid", messageId);
        bundle.putByteArray("payload", payload);
        sendToApp(context.getApplicationContext(), bundle);
        return true;
    }

    private static void sendToApp(Context appContext, Bundle bundle) {
        Intent intent = new Intent("com.igexin.sdk.action." + getAppId(appContext));
        intent.setPackage(appContext.getPackageName());
        intent.putExtras(bundle);
        appContext.sendBroadcast(intent);
    }

    /**
     * No push between beginHour and beginHour + duration hours: push is not rebuilt, so nothing to hold back.
     */
    public boolean setSilentTime(Context context, int beginHour, int duration) {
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
        // Only checks its arguments, ignores actionId and sends nothing, whereas Getui's SDK
        // reports the action to its push server.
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

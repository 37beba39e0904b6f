/*
 * Registers at creation for the system's minute tick and for screen on/off broadcasts, and
 * re-sends each one as an explicit broadcast to MojiReceiver under the app's own action names. The
 * registration lives exactly as long as the service: onCreate adds it and onDestroy removes it. On
 * a tick, the service stops itself once no widget is in use.
 */
package com.dradenix.tcl.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.dradenix.tcl.receiver.MojiReceiver;
import com.dradenix.tcl.util.log.MojiLog;
import com.dradenix.tcl.widget.MJAppWidgetProvider;

/**
 * 小部件的时钟服务
 * TIME_TICK和SCREEN_ON/OFF只能动态注册, 这里注册后转发给MojiReceiver:
 * com.dradenix.mjweather.time_tick, com.dradenix.tcl.screen_on, com.dradenix.tcl.screen_off
 */
public class ScreenService extends Service {
    private static final String TAG = "ScreenService";

    public static final String ACTION_TIME_TICK = "com.dradenix.mjweather.time_tick";
    public static final String ACTION_SCREEN_ON = "com.dradenix.tcl.screen_on";
    public static final String ACTION_SCREEN_OFF = "com.dradenix.tcl.screen_off";

    /**
     * Held in a field so that the same instance registered in onCreate can be unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_TIME_TICK.equals(action)) {
                // 桌面上已没有小部件时停止
                if (MJAppWidgetProvider.getUsingWidgets().isEmpty()) {
                    // Returning without forwarding means this last tick reaches no widget;
                    // stopSelf then leads to onDestroy, which drops the registration.
                    stopSelf();
                    return;
                }
                forward(ACTION_TIME_TICK);
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                forward(ACTION_SCREEN_ON);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                forward(ACTION_SCREEN_OFF);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
        MojiLog.debug(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 被系统杀掉后重建, 以便继续接收时钟广播
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Must pair with the registerReceiver call in onCreate; without it the receiver would stay
        // registered after the service is gone.
        unregisterReceiver(screenReceiver);
        MojiLog.debug(TAG, "onDestroy");
        super.onDestroy();
    }

    // 显式发给MojiReceiver
    private void forward(String action) {
        Intent intent = new Intent(action);
        // Setting the class makes the broadcast explicit, so only MojiReceiver gets it.
        intent.setClass(this, MojiReceiver.class);
        sendBroadcast(intent);
    }
}

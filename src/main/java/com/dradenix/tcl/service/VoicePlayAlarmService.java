/*
 * Service that shows an alarm dialog over the lock screen for ten seconds. onCreate takes a wake
 * lock and builds the keyguard and dialog helpers. onStartCommand reads the alarm from the intent,
 * wakes the screen, lifts the keyguard, shows the dialog and posts AlarmStopTask, which undoes
 * those steps and stops the service. onDestroy then releases the wake lock.
 */
package com.dradenix.tcl.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.dradenix.tcl.R;
import com.dradenix.tcl.util.CDialogManager;
import com.dradenix.tcl.util.KeyguardMgr;
import com.dradenix.tcl.util.alarm.AlarmAlertWakeLock;
import com.dradenix.tcl.util.alarm.AlarmData;
import com.dradenix.tcl.util.log.MojiLog;
import com.dradenix.tcl.util.log.UserLog;

public class VoicePlayAlarmService extends Service {
    private static final String logTag = VoicePlayAlarmService.class.getSimpleName();

    private final Handler handler = new Handler();
    
    /**
     * Built in the field initializer with this; AlarmStopTask reads the package-private
     * dialogManager and keyguardMgr fields directly.
     */
    private final Runnable stopRunnable = new AlarmStopTask(this);
    
    KeyguardMgr keyguardMgr;
    
    CDialogManager dialogManager;
    
    @Override
    public void onCreate() {
        MojiLog.debug(logTag, "onCreate");
        super.onCreate();
        
        AlarmAlertWakeLock.acquire(this);
        keyguardMgr = KeyguardMgr.getInstance(this);
        
        dialogManager = new CDialogManager(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MojiLog.debug(logTag, "onStartCommand");
        UserLog.debug("VoicePlayAlarmService", "VoicePlayAlarmService start");
        // A null intent, or one without the "intent.extra.alarm" parcelable, ends the service at
        // once and asks the system not to restart it.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        
        AlarmData data = intent.getParcelableExtra("intent.extra.alarm");
        if (data == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        
        keyguardMgr.acquireScreen();
        
        keyguardMgr.disableKeyguard();
        
        dialogManager.show(R.string.voice_message_data_lack, data);
        
        // stop everything again after the timeout
        handler.postDelayed(stopRunnable, 10000);
        
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        AlarmAlertWakeLock.release();
    }

}

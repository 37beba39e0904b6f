/*
 * Handler for AlarmAlertActivity's delayed keyguard checks: each message carries a KeyguardManager
 * in obj, and every message, whatever its what, is passed to handleKeyguard.
 */
package com.dradenix.tcl.activity.voiceclock;

import android.app.KeyguardManager;
import android.os.Handler;
import android.os.Message;

class AlarmAlertHandler extends Handler
{
    final AlarmAlertActivity activity;
    
    AlarmAlertHandler( AlarmAlertActivity activity )
    {
        this.activity = activity;
    }
    
    @Override
    public void handleMessage( Message msg )
    {
        activity.handleKeyguard( (KeyguardManager) msg.obj );
    }
}

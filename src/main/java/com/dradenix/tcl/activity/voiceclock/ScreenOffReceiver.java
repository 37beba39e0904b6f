/*
 * Receiver that AlarmAlertActivity registers for screen-off broadcasts; on each one it gets the
 * KeyguardManager from the receiving context and starts the activity's keyguard check, which then
 * either checks again later or opens the full-screen alert.
 */
package com.dradenix.tcl.activity.voiceclock;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenOffReceiver extends BroadcastReceiver
{
    final AlarmAlertActivity activity;
    
    ScreenOffReceiver( AlarmAlertActivity activity )
    {
        this.activity = activity;
    }
    
    @Override
    public void onReceive( Context context, Intent intent )
    {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService( Context.KEYGUARD_SERVICE );
        activity.handleKeyguard( keyguard );
    }
}

/*
 * Variant of the full-screen alarm alert that reacts to the screen turning off: the
 * ScreenOffReceiver registered in onCreate passes the KeyguardManager to handleKeyguard. While the
 * keyguard is not yet restricting input, handleKeyguard checks again every 500 ms through
 * AlarmAlertHandler, up to a limit. Once the keyguard is locked or the limit is reached, it starts
 * AlarmAlertFullScreenActivity with the alarm and a screen_off flag and finishes itself. onDestroy
 * unregisters the receiver and drops pending checks.
 */
package com.dradenix.tcl.activity.voiceclock;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.dradenix.tcl.util.log.MojiLog;

@SuppressLint("NewApi")
public class AlarmAlertActivity extends AlarmAlertFullScreenActivity
{
    private static final String TAG = AlarmAlertActivity.class.getSimpleName();

    private final Handler              handler         = new AlarmAlertHandler( this );
    private final BroadcastReceiver    screenOffReceiver   = new ScreenOffReceiver( this );
    /**
     * With the post-increment test in shouldRetry, counts 0 to 4 pass and the call that sees 5
     * fails, so at most five delayed re-checks follow the first check.
     */
    private final int                  maxKeyguardChecks   = 5;
    /**
     * Counts only checks made while the keyguard is unlocked, because the && skips shouldRetry
     * otherwise; it is never reset.
     */
    private int                        keyguardChecks;


    final void handleKeyguard( KeyguardManager keyguard )
    {
        // While unlocked and retries remain, check again later; otherwise show the full-screen alert
        if( !keyguard.inKeyguardRestrictedInputMode() && shouldRetry() )
        {
            // Schedules another check in 500 ms; shouldRetry above has used up this pass's check.
            handler.sendMessageDelayed( handler.obtainMessage( 0, keyguard ), 500L );
        }
        else
        {
            Intent bounceIntent = new Intent( this, AlarmAlertFullScreenActivity.class );
            bounceIntent.putExtra( "intent.extra.alarm", alarm );
            // screen_off true makes the full-screen activity skip its keep-screen-on and
            // turn-screen-on flags.
            bounceIntent.putExtra( "screen_off", true );
            startActivity( bounceIntent );
            finish();
        }
    }

    private boolean shouldRetry()
    {
        if( keyguardChecks++ >= maxKeyguardChecks )
        {
            MojiLog.debug( TAG, "Tried to read keyguard status too many " + "times, bailing..." );
            return false;
        }

        return true;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        MojiLog.debug( TAG, "onCreate" );
        registerReceiver( screenOffReceiver, new IntentFilter( Intent.ACTION_SCREEN_OFF ) );
        
        // Touches outside the window do not finish the alert; the call is made only above SDK 11.
        if( android.os.Build.VERSION.SDK_INT > 11 )
        {
            setFinishOnTouchOutside( false );
        }        
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver( screenOffReceiver );
        // Removing queued what-0 messages stops a pending keyguard check from starting the
        // full-screen alert after this activity is destroyed.
        handler.removeMessages( 0 );
    }
}

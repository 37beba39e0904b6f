/*
 * Alarm alert screen shown over the lock screen. onCreate sends a WEATHER_VOICE_PLAY_SHOW event,
 * reads the AlarmData from the intent, sets window flags, registers a receiver for the stop-voice
 * broadcast, then inflates the layout with the voice content view and starts voice playback. The
 * alert ends in several ways: the conceal button only finishes, while the stop button, a camera or
 * focus key release, the end of playback and the stop broadcast each cancel the alarm's
 * notification and finish. The alarm field is shared with the AlarmAlertActivity subclass, which
 * passes it back in through the intent.
 */
package com.dradenix.tcl.activity.voiceclock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dradenix.tcl.R;
import com.dradenix.tcl.event.EVENT_TAG;
import com.dradenix.tcl.event.EventManager;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.alarm.AlarmData;
import com.dradenix.tcl.util.log.MojiLog;
import com.dradenix.tcl.voice.PlayerUtil;
import com.dradenix.tcl.voice.VoiceContentUtil;
import com.dradenix.tcl.voice.VoicePlayer;

public class AlarmAlertFullScreenActivity extends Activity implements View.OnClickListener
{
    static final String    TAG = AlarmAlertFullScreenActivity.class.getSimpleName();

    private Button         concealButton;

    private Button         stopButton;

    /**
     * Stays null when the extra is missing or unparcelling throws; stopAlarm and StopReceiver then
     * skip cancelling the notification.
     */
    protected AlarmData    alarm;

    private StopReceiver   stopReceiver;

    @TargetApi( Build.VERSION_CODES.FROYO )
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
    	super.onCreate( savedInstanceState );
    	MojiLog.debug( TAG, "onCreate" );
        EventManager.getInstance().send(
                EVENT_TAG.WEATHER_VOICE_PLAY_SHOW);
    	// A failure while unparcelling is only logged, so the alert still shows with a null alarm.
    	try
    	{
    	    alarm = getIntent().getParcelableExtra( "intent.extra.alarm" );
    	}
    	catch( Exception e )
    	{
    	    e.printStackTrace();
    	}
    	
    	final Window win = getWindow();
        win.addFlags( WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD );
        
        // When launched with screen_off, as AlarmAlertActivity does, only the lock-screen flags
        // above apply and the screen is neither turned on nor kept on.
        if( !getIntent().getBooleanExtra( "screen_off", false ) )
        {
            win.addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON );
        }

    	// onDestroy always unregisters this receiver, so it has to be registered here;
    	// unregisterReceiver throws for a receiver that was never registered.
    	registerStopReceiver();
    	
    	setupViews();
    }
    
    private void setupViews()
    {
        setContentView( R.layout.layout_alarm_alert_fragment );

        LinearLayout viewLayout = (LinearLayout) findViewById( R.id.viewLayout );
        viewLayout.addView( VoiceContentUtil.getVoiceContentView( this ) );
        concealButton = (Button) findViewById( R.id.button_conceal );
        stopButton = (Button) findViewById( R.id.button_stop );

        concealButton.setOnClickListener( this );
        stopButton.setOnClickListener( this );

        // Playback starts only once the views exist; its finish callback calls stopAlarm on this
        // activity.
        startVoicePlayback();
    }

    @Override
    protected void onNewIntent( Intent intent )
    {
        super.onNewIntent( intent );
    	try
    	{
    	    // A new intent only replaces the alarm; it neither restarts playback nor rebuilds the
    	    // views.
    	    alarm = intent.getParcelableExtra( "intent.extra.alarm" );
    	}
    	catch( Exception e )
    	{
    	    e.printStackTrace();
    	}
    }

    @Override
    public void onClick( View v )
    {
        // Util.canClick gates both buttons, so a click it rejects does nothing.
        if (Util.canClick()) {
            switch( v.getId() )
            {
                case R.id.button_conceal:
                    // Conceal only closes the screen: the notification is not cancelled and
                    // PlayerUtil.stopPlay is not called here.
                    finish();
                    break;
                case R.id.button_stop:
                    stopAlarm();
                    PlayerUtil.stopPlay();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver( stopReceiver );
        stopReceiver = null;
    }
    
    private NotificationManager getNotificationManager()
    {
        NotificationManager mManager = (NotificationManager) this.getSystemService( Context.NOTIFICATION_SERVICE );
        return mManager;
    }
    
    final void stopAlarm()
    {
        if( alarm != null )
        {
            // The notification id is the alarm id plus 500, so alarm 3 cancels notification 503;
            // StopReceiver uses the same offset.
            getNotificationManager().cancel( alarm.id + 500 );
        }
        finish();
    }
    
    @Override
    public void finish()
    {
        super.finish();
    }

    @Override
    public boolean dispatchKeyEvent( KeyEvent e )
    {
        // Camera and focus keys are consumed on both down and up but act only on up; every other
        // key goes to the default dispatch, whose result is returned.
        boolean handled = true;
        boolean up = e.getAction() == KeyEvent.ACTION_UP;

        switch( e.getKeyCode() )
        {
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_FOCUS:
            {
                if( up )
                {
                    stopAlarm();
                    MojiLog.debug( TAG, "dispatchKeyEvent" );
                    PlayerUtil.stopPlay();

                }
            }
                break;
            default:
                handled = super.dispatchKeyEvent( e );

        }
        return handled;
    }

    private void startVoicePlayback()
    {
        // The listener holds this activity so it can call stopAlarm once the voice finishes.
        VoicePlayer.OnVoiceFinishedListener voiceFinishedListener = new VoiceFinishedListener( this );

        PlayerUtil.startPlay( this, voiceFinishedListener );
    }
    
    private void registerStopReceiver()
    {
        MojiLog.debug( TAG, "registerDelReciever" );
        stopReceiver = new StopReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction( "com.dradenix.tcl.stop_play_voice" );
        registerReceiver( stopReceiver, intentFilter );
    }
    
    /**
     * Ends the alert when the "com.dradenix.tcl.stop_play_voice" broadcast arrives, without calling
     * PlayerUtil.stopPlay.
     */
    private class StopReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive( Context context, Intent intent )
        {
            MojiLog.debug( TAG, "action=" + intent.getAction() );
            if( intent.getAction().equals( "com.dradenix.tcl.stop_play_voice" ) )
            {
                // Same notification offset as stopAlarm: alarm id plus 500.
                if( alarm != null )
                {
                    getNotificationManager().cancel( alarm.id + 500 );
                }
                finish();
            }
        }
    }

}

/*
 * Callback run when alarm voice playback ends: it marks the player as not playing, releases the
 * player and the alarm wake lock, and then has the alert activity cancel its notification and
 * finish, so a finished voice also ends the alert.
 */
package com.dradenix.tcl.activity.voiceclock;

import com.dradenix.tcl.util.alarm.AlarmAlertWakeLock;
import com.dradenix.tcl.util.log.MojiLog;
import com.dradenix.tcl.voice.PlayerUtil;
import com.dradenix.tcl.voice.VoicePlayer;

class VoiceFinishedListener implements VoicePlayer.OnVoiceFinishedListener
{
    final AlarmAlertFullScreenActivity activity;
    
    VoiceFinishedListener( AlarmAlertFullScreenActivity activity )
    {
        this.activity = activity;
    }
    
    @Override
    public void onFinished()
    {
        MojiLog.debug( AlarmAlertFullScreenActivity.TAG, "onVoiceFinished" );
        PlayerUtil.setPlaying( false );
        PlayerUtil.release();
        AlarmAlertWakeLock.release();
        activity.stopAlarm();
    }
}

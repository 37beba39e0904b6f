/*
 * Handles the custom voice-alarm broadcast by rebuilding an AlarmData from marshalled Parcel bytes
 * and then updating the alarm schedule. Three checks follow, each of which can skip the alert:
 * playback already running, more than 30 minutes late, or no voice resource. An alert acquires
 * AlarmAlertWakeLock, closes system dialogs and posts a notification. On API levels above 9 that
 * notification carries a full-screen intent; on older ones the alert activity is started directly.
 * Half a second after the notification is posted, a WakeLockReleaseTask releases the lock.
 */
package com.dradenix.tcl.receiver;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Parcel;

import com.dradenix.tcl.R;
import com.dradenix.tcl.activity.voiceclock.AlarmAlertActivity;
import com.dradenix.tcl.activity.voiceclock.AlarmAlertFullScreenActivity;
import com.dradenix.tcl.service.VoicePlayAlarmService;
import com.dradenix.tcl.util.alarm.AlarmAlertWakeLock;
import com.dradenix.tcl.util.alarm.AlarmData;
import com.dradenix.tcl.util.alarm.AlarmsData;
import com.dradenix.tcl.util.log.MojiLog;
import com.dradenix.tcl.voice.PlayerUtil;

public class AlarmReceiver extends BroadcastReceiver {
	private static final String className = AlarmReceiver.class.getSimpleName();

    @Override
    @SuppressLint("NewApi")
    public void onReceive(Context context, Intent intent) {
 
        MojiLog.debug(className,
            "AlarmData Receiver Action = " + intent.getAction());

        // Any other action is ignored; this receiver reacts to one custom action only.
        if (!"com.dradenix.tcl.VOICE_ALARM_ALERT".equals(intent.getAction())) {
            return;
        }
        AlarmData alarm = null;
        // The alarm arrives as raw parcel bytes: they are unmarshalled into a pooled Parcel,
        // rewound to position 0 so CREATOR reads from the start, and the Parcel is recycled once
        // the object is built.
        byte[] data = intent.getByteArrayExtra("intent.extra.alarm_raw");
        if (data != null) {
            Parcel in = Parcel.obtain();
            in.unmarshall(data, 0, data.length);
            in.setDataPosition(0);
            alarm = AlarmData.CREATOR.createFromParcel(in);
            in.recycle();
        }
        // Without alarm data nothing can be shown, so only the next alert is rescheduled.
        if (alarm == null) {
        	MojiLog.debug(className,"data null set next alarm");
            AlarmsData.setNextAlert(context);
            return;
        }

        // A one-shot alarm is disabled after firing; a repeating one stays enabled and its next
        // occurrence is scheduled. Both happen before the checks below, so a skipped alert still
        // updates the schedule.
        if (alarm.daysOfWeek.isNotRepeating()) {
        	MojiLog.debug(className,"!alarm.daysOfWeek.isRepeatSet()");
            AlarmsData.enableAlarm(context, alarm.id, false);
        } else {
        	MojiLog.debug(className,"alarm.daysOfWeek.isRepeatSet()");
            AlarmsData.setNextAlert(context);
        }

        // While PlayerUtil reports playback, the alert is dropped once the schedule is updated.
        if (PlayerUtil.isPlaying()) {
            return;
        }

        // alarms more than 30 minutes late are not shown
        if (System.currentTimeMillis() > 1800000L
                + alarm.time) {
            return;
        }

        // Without voice data there is nothing to play: VoicePlayAlarmService offers the download.
        if (!PlayerUtil.hasVoiceResource()) {
            context.startService(new Intent(context, VoicePlayAlarmService.class).putExtra("intent.extra.alarm", alarm));
            return;
        }

        // Held from here until WakeLockReleaseTask runs, which is posted at the very end of this
        // method.
        AlarmAlertWakeLock.acquire(context);
        
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        Class cls = AlarmAlertActivity.class;
        // While the keyguard restricts input, the full-screen activity variant is chosen for the
        // full-screen intent only.
        if (((KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()) {
            cls = AlarmAlertFullScreenActivity.class;
        }
        
        Intent alarmIntent = new Intent(context,
        		AlarmAlertActivity.class);

        alarmIntent.putExtra("intent.extra.alarm", alarm);
        // Request code alarm.id keeps PendingIntents of different alarms apart. With flags 0, an
        // existing matching PendingIntent is returned unchanged, extras included.
        PendingIntent sender = PendingIntent.getActivity(context,
                alarm.id, alarmIntent, 0);

        String label = alarm.getLabel(context);

        Intent fullScreenIntent = new Intent(context, cls);
        fullScreenIntent.putExtra("intent.extra.alarm", alarm);
        // NEW_TASK is required because the activity is launched from a receiver context, not from
        // an activity.
        fullScreenIntent
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        
        Notification.Builder builder = new Notification.Builder(context)
				     	.setContentIntent(sender) 
				     	.setTicker(label)       
				     	.setWhen(alarm.time)        
				     	.setSmallIcon(R.drawable.icon_ali)
				     	.setContentTitle(context.getString(R.string.app_name))    
				     	.setContentText(label)   
				     	.setAutoCancel(false);   

		Notification n = builder.build();
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		// Level 9 itself takes the else branch, because the test is strictly greater than 9.
		if (Build.VERSION.SDK_INT>9) {
				MojiLog.debug(className,"API9以上：Build.VERSION.SDK_INT+"+Build.VERSION.SDK_INT);
			n.fullScreenIntent=PendingIntent.getActivity(context, alarm.id, fullScreenIntent, 0);
		}else{
			MojiLog.debug("coco","API9以下：Build.VERSION.SDK_INT+"+Build.VERSION.SDK_INT);
		    context.startActivity(fullScreenIntent);  
		}
		
		if (alarm.vibrate) {
	        n.defaults |= Notification.DEFAULT_VIBRATE;
	    }

	    // Example: alarm id 3 gives notification id 503, kept in the static
	    // PlayerUtil.notificationId field.
	    PlayerUtil.notificationId = alarm.id + 500;
	    getNotificationManager(context).notify(PlayerUtil.notificationId, n);
	    // The handler posts to the looper of the thread running onReceive, so the wake lock is
	    // released about 500 ms after notify.
	    new Handler().postDelayed(new WakeLockReleaseTask(this), 500L);
    }

	private NotificationManager getNotificationManager(Context context) {
        return (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}

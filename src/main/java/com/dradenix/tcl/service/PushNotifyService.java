/*
 * Handles push intents: each start points the intent at the main activity class, hands it to
 * NotificationMgr, then stops the service. The background check only logs and does not change what
 * is handed over.
 */
package com.dradenix.tcl.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.util.NotificationMgr;
import com.dradenix.tcl.util.log.MojiLog;

import java.util.List;

public class PushNotifyService extends Service{
	private static final String TAG = PushNotifyService.class.getSimpleName();
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent skips handling, but the service still stops itself.
		if(null != intent){
			if(isAppInBackground()){
				MojiLog.debug(TAG, "MainActivityRunningBackground!");
			}
			intent.setClass(Gl.getAppContext(), Gl.getMainActivityClass());
			NotificationMgr.getInstance().handlePushIntent(intent);
		}
		stopSelf();
		return super.onStartCommand(intent, flags, startId);
	}
	//判斷app 是否处于后台
	private boolean isAppInBackground(){
		// Returns true only if the process named com.dradenix.tcl is found and is either neither
		// foreground nor visible, or behind a keyguard that restricts input. A missing process or
		// activity manager gives false.
		boolean flag = false;
		ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		
		if(null != activityManager){
			List<RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
			if(null != list){
		    	for(RunningAppProcessInfo ar : list){
					if(ar.processName.equals("com.dradenix.tcl")){
						boolean running = (ar.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND) && (ar.importance != RunningAppProcessInfo.IMPORTANCE_VISIBLE);
						boolean lockscreen = mKeyguardManager.inKeyguardRestrictedInputMode();
						if(running || lockscreen){
							flag = true;
						}
						// Stops at the first matching process.
						break;
					}
		    	}
			}
		}
		return flag;
	}
}

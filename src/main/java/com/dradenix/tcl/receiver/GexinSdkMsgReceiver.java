/*
 * Receives push SDK broadcasts that are told apart by an int "action" extra. A message broadcast
 * reports receipt through EventManager and decodes the payload as UTF-8. If the text is non-empty
 * and push messages are enabled, it is handed to a NotificationThread. A client-id broadcast
 * stores the id and uploads subscription info when the daily task is due.
 */
package com.dradenix.tcl.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.event.EVENT_RECEIVER;
import com.dradenix.tcl.event.EVENT_TAG;
import com.dradenix.tcl.event.EventManager;
import com.dradenix.tcl.event.EventParams;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.log.MojiLog;
import com.dradenix.tcl.util.log.UserLog;

import java.nio.charset.Charset;

public class GexinSdkMsgReceiver extends BroadcastReceiver {
	private static final String className = GexinSdkMsgReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		int action = bundle.getInt("action");
	    MojiLog.info(className,"onReceive() action=" + action);
		// 10001: push message payload, 10002: client id
		switch (bundle.getInt("action")) {
			case 10001:
				String taskid = bundle.getString("taskid");
				String messageid = bundle.getString("messageid");
				
				// Receipt is reported before the payload is checked, so empty or disabled messages
				// still send their messageid.
				EventManager.getInstance().send(EVENT_TAG.PUSH_RECEIVED, "", 
                new EventParams().setParams(EVENT_RECEIVER.SERVER,messageid));
				
				byte[] payload = bundle.getByteArray("payload");
				String data = null;
				if (payload != null) {
					try {
						// If decoding fails, the exception is logged and data stays null, so the
						// check below returns.
						data = new String(payload, Charset.forName("UTF-8"));
						UserLog.debug(className,"got push:" + data);
					} catch (Exception e) {
						MojiLog.debug(className, "", e);
					}
				}				
				// Null or empty text, or push messages switched off, ends handling here without a
				// notification.
				if (!Util.isNotEmpty(data)||!Gl.isPushMessageEnabled()) 
					return;
				// handlePushMessage runs on this new thread, not on the receiver's thread.
				new NotificationThread(this, context, data, taskid, messageid).start();

				break;

			case 10002:
				final String cid = bundle.getString("clientid");
				if (Util.isNotEmpty(cid)) {
					Gl.setPushClientId(cid);
					// The client id is saved every time; the upload runs only when the
					// "push_daily" task is reported due.
					if (Util.isDailyTaskDue("push_daily")) {
						Gl.uploadSubscribeInfo();
					}
				}
				break;
		}
	}
}

/*
 * IntentService that, on its worker thread, reads the EventEntity from the "event" extra and, for
 * each receiver the tag lists in mNodes, creates a new handler instance and calls handle on it in
 * list order.
 */
package com.dradenix.tcl.event;

import android.app.IntentService;
import android.content.Intent;

/**
 * 事件统一处理异步服务
 * 
 */
public class EventService extends IntentService {


	public EventService() {
		super("EventService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
				EventEntity entity = (EventEntity) intent.getSerializableExtra("event");
				try {
				  // Handler classes need an accessible no-argument constructor; a failure to
				  // instantiate one stops the remaining receivers for this event.
				  for(EVENT_RECEIVER receiver : entity.mEventTag.mNodes){
				    receiver.mReceiverClz.newInstance().handle(entity);
          }
				} catch (InstantiationException e) {
				  e.printStackTrace();
				} catch (IllegalAccessException e) {
				  e.printStackTrace();
				}
			}
	}
	
}

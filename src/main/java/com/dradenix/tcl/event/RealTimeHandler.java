/*
 * Sends an event's real-time payload from toRTJSONObject through AdAsyncClient.sendStat; events
 * without an RT_SERVER entry are skipped and any exception is swallowed.
 */
package com.dradenix.tcl.event;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.network.AdAsyncClient;
import com.dradenix.tcl.util.log.MojiLog;

import org.json.JSONObject;

class RealTimeHandler implements EventHandler{

	@Override
	public void handle(EventEntity event) {
	  try {
	    JSONObject json = event.toRTJSONObject();
	    if(json != null){
	      MojiLog.noop(json.toString());
	      AdAsyncClient.sendStat(Gl.getAppContext(), json, null);
	    }
    } catch (Exception ignored) {

    }
	}
}

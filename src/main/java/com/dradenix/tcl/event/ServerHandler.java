/*
 * Passes the JSON from toServerString, carrying the SERVER receiver's entry, to
 * MojiLogUtil.onEvent.
 */
package com.dradenix.tcl.event;

import com.dradenix.tcl.util.log.MojiLog;
import com.dradenix.tcl.util.log.MojiLogUtil;

class ServerHandler implements EventHandler{
	
	@Override
	public void handle(EventEntity event) {
		String data = event.toServerString();
		MojiLog.noop(data);
		MojiLogUtil.getInstance().onEvent(data);	
		
	}



}

/*
 * Lists the receivers of statistics events, each linked to the EventHandler subclass that its
 * events are routed to.
 */
package com.dradenix.tcl.event;

/**
 * 统计事件的接收节点
 */
public enum EVENT_RECEIVER {
	SERVER(ServerHandler.class),
	RT_SERVER(RealTimeHandler.class),
	;

	public Class<? extends EventHandler> mReceiverClz;


	EVENT_RECEIVER(Class<? extends EventHandler> clz) {
		this.mReceiverClz = clz;
	}

}

/*
 * Callback each receiver type implements to process one delivered EventEntity.
 */
package com.dradenix.tcl.event;

/**
 * 用户行为处理器
 * 
 */
interface EventHandler {

	void handle(EventEntity event);


}

/*
 * Lazily created singleton that wraps a tag and its parameters into an EventEntity and hands it to
 * EventService by Intent, so handlers run on the service's worker thread rather than the caller's.
 * Every send overload logs the tag, dispatches, and returns the singleton so calls can be chained.
 */
package com.dradenix.tcl.event;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dradenix.tcl.Gl;

import org.json.JSONObject;

/**
 * 用户行为统计事件管理
 * 
 */
public class EventManager {
	public static String TAG = EventManager.class.getSimpleName();
	
	private static EventManager sInstance;
	
	private EventManager(){}
	
	/**
	 * Synchronized so concurrent first calls still create a single instance.
	 */
	public static synchronized EventManager getInstance() {
		if (sInstance == null){
			sInstance = new EventManager();
		}
		return sInstance;
	}
	
	/**
	 * 此方法没有非空判断，tag 不能为空
	 * @param tag
	 */
	public EventManager send(EVENT_TAG tag){
		// tag.toString() throws NullPointerException on a null tag before anything is dispatched.
		Log.d(TAG, tag.toString());
		dispatch(new EventEntity(tag));
		return sInstance;
	}

  /**发出带参数的事件，参数发给该事件的所有接收者
   * 
   * @param tag
   */
  public EventManager send(EVENT_TAG tag,String  param){
    Log.d(TAG, tag.toString());
    dispatch(new EventEntity(tag,param));
    return sInstance;
  }
	
	public EventManager send(EVENT_TAG tag, String  param, EventParams params){
		Log.d(TAG, tag.toString());
		dispatch(new EventEntity(tag,param,params));
		return sInstance;
	}
	
  public EventManager send(EVENT_TAG tag, String  param, JSONObject other){
    Log.d(TAG, tag.toString());
    dispatch(new EventEntity(tag,param,other));
    return sInstance;
  }
	
	/**
	 * 统一事件分发
	 */
	private void dispatch(EventEntity entity) {
    
	  Context context = Gl.getAppContext();
		Intent intent = new Intent(context, EventService.class);
		// EventService reads this same "event" key, so the two must stay in step.
		intent.putExtra("event", entity);
		try {
		  // Any exception from starting the service is printed and the event is dropped.
		  context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

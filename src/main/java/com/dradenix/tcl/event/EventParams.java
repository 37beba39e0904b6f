/*
 * Maps each receiver to its own parameter string, usually JSON text, so one event can carry
 * different data to each handler. Handlers read their entry through getServerParam,
 * getRTServerParam or getParam, each returning "" when absent. toString renders the whole map as a
 * JSON array of single-key objects.
 */
package com.dradenix.tcl.event;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户动作所以参的参数
 * 
 */
public class EventParams implements Serializable{

	
  private static final long serialVersionUID = -8218679565564514290L;
  
  /**
   * One string per receiver; a HashMap, so toString's array order is not fixed.
   */
  private Map<EVENT_RECEIVER, String> receiverWithParamPairs;
	public EventParams() {
		receiverWithParamPairs = new HashMap<EVENT_RECEIVER, String>();
	}
	
	protected Map<EVENT_RECEIVER, String> getParaMap() {
		return receiverWithParamPairs;
	}
	
	public boolean contains(EVENT_RECEIVER receiver){
		return receiverWithParamPairs.containsKey(receiver);
	}
	
	/**
	 * Replaces any earlier value for the same receiver and returns this for chaining.
	 */
	public EventParams setParams(EVENT_RECEIVER type, String jsonParams){
		receiverWithParamPairs.put(type, jsonParams);
		return this;
	}
	
	public void setParams(EventParams params){
	  // Copies every entry of params into this map, overwriting receivers present in both; params
	  // itself is not changed.
	  for(EVENT_RECEIVER type : params.getParaMap().keySet()){
	    this.setParams(type, params.receiverWithParamPairs.get(type));
	  }
	}
	
  /**
   * Stores the real-time stat under RT_SERVER, replacing any earlier value. Example: (0, 12,
   * CLICK, 1) yields an object with ad_index 0, ad_id 12, stat_type 2 and stat_value 1.
   */
  public EventParams setRTParams(int ad_index, long ad_id, RT_EVENT_TYPE stat_type, int stat_value) {
    JSONObject json = new JSONObject();
    try {
      json.put("ad_index", ad_index);
      json.put("ad_id", ad_id);
      json.put("stat_type", stat_type.mValue);
      json.put("stat_value", stat_value);
    } catch (Exception ignored) {

    }

    receiverWithParamPairs.put(EVENT_RECEIVER.RT_SERVER, json.toString());

    return this;
  }
	
	public String getRTServerParam(){
    String params = receiverWithParamPairs.get(EVENT_RECEIVER.RT_SERVER);
    return params == null ? "" : params;
  }
  public String getServerParam(){
    String params = receiverWithParamPairs.get(EVENT_RECEIVER.SERVER);
    return params == null ? "" : params;
  }
	public String getParam(EVENT_RECEIVER type){
	  String params = receiverWithParamPairs.get(type);
		return params == null ? "" : params;
	}
	
	@Override
	public String toString() {
		String paramSet = "";
		// An empty map gives "" rather than "[]".
		if(receiverWithParamPairs.isEmpty()){
			return paramSet;
		}
		JSONArray array = new JSONArray();
		for (EVENT_RECEIVER type : receiverWithParamPairs.keySet()) {
			String param = receiverWithParamPairs.get(type);
			JSONObject jsonParam = new JSONObject();
			try {
				// Each entry becomes its own object, e.g. SERVER "a" gives {"SERVER":"a"}.
				jsonParam.put(type.name(), param);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(jsonParam);
		}
		paramSet = array.toString();
		return paramSet;
	}

}

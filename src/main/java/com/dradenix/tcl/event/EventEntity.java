/*
 * Serializable event record holding a tag, per-receiver parameter strings, a du string and
 * optional extra JSON text, which the service's handlers turn into JSON payloads. toString and
 * toServerString both build {"common", "event":{key, value, du}, "properties"} and differ only in
 * value: toString renders every receiver's entry, toServerString only the SERVER entry.
 * toRTJSONObject instead builds {"common", "params"} from the RT_SERVER entry and returns null
 * when that entry is empty. All three read the shared static common body at call time.
 */
package com.dradenix.tcl.event;

import android.text.TextUtils;

import com.dradenix.tcl.util.log.MojiLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件发送实体
 */
public class EventEntity  implements Serializable {

	
    private static final long serialVersionUID = -8218679565375814290L;
    
		public EVENT_TAG mEventTag;
		public EventParams mEventParams;
		public String mDu = ""; //清晰事件上传数据单元 
		public String extra; // 扩展属性，JSON 格式字符串
		
		/**
		 * Static, so one body is shared by every entity and is not written when an entity is
		 * serialized into the service Intent.
		 */
		public static final EventCommBody common = new EventCommBody();
		
		public EventEntity(EVENT_TAG tag){
			this.mEventTag = tag;
		}
		
		public EventEntity(EVENT_TAG tag, String param){
			this(tag);
			this.mEventParams = new EventParams();
			// The same param string is stored under every receiver the tag lists in mNodes, so
			// each handler finds it under its own key.
			for(EVENT_RECEIVER type : tag.mNodes){
			    
			    this.mEventParams.setParams(type, param);	    
       }
		}
		
		/**
		 * 带参数的事件实体
		 * @param tag
		 * @param params
		 */
		public EventEntity(EVENT_TAG tag,EventParams params){
			this(tag);
			this.mEventParams = params;
		}

		
		public EventEntity(EVENT_TAG tag, String  param, EventParams params) {
		    this(tag,param);
		    
      // Merged after the constructor has filled every receiver with param, so entries in params
      // win for any receiver both name.
      this.mEventParams.setParams(params);
    }

    public EventEntity(EVENT_TAG tag, EventParams params, JSONObject properties){
			this(tag,params);
			// properties must be non-null; it is kept as text and parsed again in each serializer.
			this.extra = properties.toString();
		}
		
		public EventEntity(EVENT_TAG tag, String  param, JSONObject properties) {
      this(tag,param);
      this.extra = properties.toString();
    }

		@Override
		public String toString(){
			JSONObject comm = null;
			JSONObject entity = new JSONObject();;
			try {
				comm = common.getJsonObject();
				entity.put("common", comm);
				JSONObject jsonEvent = new JSONObject();
				jsonEvent.put("key", mEventTag.name());
				// For a map holding only SERVER "a", value becomes the string [{"SERVER":"a"}];
				// with no params it is "".
				jsonEvent.put("value", mEventParams != null ? mEventParams.toString() : "");
				jsonEvent.put("du", mDu);
				entity.put("event", jsonEvent);
				
				//扩展属性
				if(extra != null) {
				  JSONObject jsonExtra= new JSONObject(extra);
	        entity.put("properties",jsonExtra);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return entity.toString();
		}
		
		public String toServerString(){
      JSONObject comm = null;
      JSONObject entity = new JSONObject();;
      try {
        comm = common.getJsonObject();
        entity.put("common", comm);
        JSONObject jsonEvent = new JSONObject();
        jsonEvent.put("key", mEventTag.name());
        jsonEvent.put("value", mEventParams != null ? mEventParams.getServerParam() : "");
        jsonEvent.put("du", mDu);
        entity.put("event", jsonEvent);
        
        //扩展属性
        if(extra != null) {
          JSONObject jsonExtra= new JSONObject(extra);
          entity.put("properties",jsonExtra);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return entity.toString();
    }
		
		public JSONObject toRTJSONObject(){
			
			JSONObject comm = null;
			JSONObject entity = new JSONObject();;
			String  params = "";
			try {
				comm = common.getJsonObject();
				entity.put("common", comm);
				params = mEventParams != null ? mEventParams.getRTServerParam() : "";
				// Null here tells RealTimeHandler to send nothing for this event.
				if(TextUtils.isEmpty(params)) return null;
				entity.put("params", new JSONObject(params));
				
			} catch (JSONException e) {			
				// On a parse failure the tag name is appended to the raw params string so the log
				// shows which event held it.
				params += " = " + mEventTag.name();
				MojiLog.debug("toRTJSONObject", params);
				e.printStackTrace();
			}
			return entity;
		}
		
}

/*
 * Two user calls: IMEI validation as a GET with common query fields added, and terminal sync as a
 * JSON POST that supplies the application context, so callers need no Context.
 */
package com.dradenix.tcl.network;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dradenix.tcl.Gl;
import com.dradenix.tcl.util.http.MojiRequestParams;

import org.json.JSONObject;

public class UserAsynClient extends BaseAsynClient {

	public static void validateImei(MojiRequestParams params, JsonHttpResponseHandler handler){
		sendGet("http://register.weatherapp2.example", "/weather/shuMengValidImei", params, handler);
	}

	public static void syncTerminal(JSONObject params, TextHttpResponseHandler handler){
		sendPostJson(Gl.getAppContext(), "http://pc.weatherapp.example/", "push/json/push/sync_terminal", params, handler);
	}
}

/*
 * Tide brief and detail lookups. Each is a JSON POST to one weather host through the shared base
 * helper, which adds common device fields and skips the request when offline.
 */
package com.dradenix.tcl.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

public class TideAsyncClient extends BaseAsynClient {
	private static String getBaseUrl() {
		return "http://weather.weatherapp.example/";
	}

	public static void getTideBrief(Context context,JSONObject params, AsyncHttpResponseHandler handler) {
		String url = "tide/json/tidebrief";
		sendPostJson(context, getBaseUrl(), url, params, handler);
	}

	public static void getTideDetail(Context context,JSONObject params, AsyncHttpResponseHandler handler) {
		String url = "tide/json/tidedetail";
		sendPostJson(context, getBaseUrl(), url, params, handler);
	}
}

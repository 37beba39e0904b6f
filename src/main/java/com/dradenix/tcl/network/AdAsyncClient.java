/*
 * Posts ad statistics as a JSON POST through the shared base-class helper, which wraps the params
 * with common device fields.
 */
package com.dradenix.tcl.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

public class AdAsyncClient extends BaseAsynClient {
	private static String getBaseUrl() {
		return "http://api.weatherapp.example/";
	}

	public static void sendStat(Context context, JSONObject params, AsyncHttpResponseHandler handler) {
		String url = "assist/ad/moji/stat";
		sendPostJson(context, getBaseUrl(), url, params, handler);
	}
}

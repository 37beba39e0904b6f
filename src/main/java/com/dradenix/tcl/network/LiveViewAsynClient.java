/*
 * Feedback calls for fetching feedback, posting new feedback and checking unread items. Each is a
 * JSON POST to one host through the shared base helper, so the body is wrapped with common device
 * fields, and nothing is sent while offline.
 */
package com.dradenix.tcl.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

public class LiveViewAsynClient extends BaseAsynClient {
	private static String getBaseUrl() {
		return "http://ugc.weatherapp2.example/";
	}

	public static void getFeedback(Context context,JSONObject params, AsyncHttpResponseHandler handler) {
		String url = "sns/json/feedback/get";
		sendPostJson(context, getBaseUrl(), url, params, handler);
	}

	public static void sendNewFeedback(Context context,JSONObject params, AsyncHttpResponseHandler handler) {
		String url = "sns/json/feedback/new_feedback";
		sendPostJson(context, getBaseUrl(), url, params, handler);
	}

	public static void getUnread(Context context,JSONObject params, AsyncHttpResponseHandler handler) {
		String url = "sns/json/feedback/unread";
		sendPostJson(context, getBaseUrl(), url, params, handler);
	}
}

/*
 * Shared machinery for the asynchronous HTTP clients: subclasses pass a base URL, path and params,
 * and these static helpers check connectivity, pick an HTTP client, add device and session fields,
 * then start the request. GET requests carry the common fields as query params, while JSON POSTs
 * wrap the caller's object as {"common": ..., "params": ...}. All state here is static and shared
 * by every subclass.
 */
package com.dradenix.tcl.network;

import android.content.Context;
import android.os.Build;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dradenix.tcl.Gl;
import com.dradenix.tcl.util.CheckApnUtil;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.http.MojiJsonHttpResponseHandler;
import com.dradenix.tcl.util.http.MojiRequestParams;
import com.dradenix.tcl.util.log.MojiLog;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAsynClient {
	protected static final String tag = BaseAsynClient.class.getSimpleName();

	protected static final AsyncHttpClient defaultClient = new AsyncHttpClient();
	/**
	 * Created lazily by getClient the first time a WAP access point is seen, then reused; guarded
	 * by getClient's class lock.
	 */
	protected static AsyncHttpClient devClient;

	/**
	 * Decides on every call, so a change of access point takes effect on the next request;
	 * synchronized so two threads cannot both create devClient.
	 */
	protected synchronized static AsyncHttpClient getClient() {
		// WAP access points need the carrier proxy
		if (CheckApnUtil.needsWapProxy(Gl.getAppContext())) {
			if (devClient == null) {
				devClient = new AsyncHttpClient();
				devClient.setProxy("10.0.0.172", 80);
			}
			return devClient;
		}
		return defaultClient;
	}

	public static int requestCount;
	public static int failureCount;
	public static String lastResponse;

	/**
	 * 重置计数与最后响应
	 */
	public static void reset() {
		lastResponse = "";
		requestCount = 0;
		failureCount = 0;
	}

	/**
	 * Null params become an empty set so the common fields can still be added; a non-null params
	 * object is modified in place by addCommonParams.
	 */
	public static void sendGet(String baseUrl, String url, MojiRequestParams params, AsyncHttpResponseHandler handler) {
		if (params == null) {
			params = new MojiRequestParams();
		}

		// With no network, only handlers of the MojiJsonHttpResponseHandler type are told through
		// onNoNetwork; any other handler gets no callback, and no request is made.
		if (!Util.isNetworkAvailable(Gl.getAppContext())) {
			if (handler instanceof MojiJsonHttpResponseHandler) {
				((MojiJsonHttpResponseHandler) handler).onNoNetwork();
			}
			return;
		}

		AsyncHttpClient client = getClient();
		addCommonParams(params);
		MojiLog.debug(tag, "url = " + baseUrl + url + ";params =" + params);
		client.get(baseUrl + url, params, handler);
	}

	public static void sendPostJson(Context context, String baseUrl, String url, JSONObject jsonObject,
	                                AsyncHttpResponseHandler handler) {
		if (!Util.isNetworkAvailable(Gl.getAppContext())) {
			if (handler instanceof MojiJsonHttpResponseHandler) {
				((MojiJsonHttpResponseHandler) handler).onNoNetwork();
			}
			return;
		}

		AsyncHttpClient client = getClient();
		// A null entity means building the body failed and the handler has already been sent a
		// failure message, so nothing is posted.
		HttpEntity entitity = buildJsonEntity(jsonObject, handler);
		if (entitity != null) {
			MojiLog.debug(tag, "url = " + baseUrl + url + ";params =" + jsonObject);
			client.post(context, baseUrl + url, entitity, "application/json; charset=utf-8", handler);
		}
	}

	/**
	 * Returns null instead of throwing: any error while building the JSON or the UTF-8 entity is
	 * logged and passed to handler.sendFailureMessage with status 0.
	 */
	private static HttpEntity buildJsonEntity(JSONObject jsonObject, AsyncHttpResponseHandler handler) {
		StringEntity entity = null;
		try {
			JSONObject common = new JSONObject();
			common.put("common", buildCommonParams());
			common.put("params", jsonObject);

			MojiLog.debug(tag, "jsonObject.toString() = " + common.toString());
			entity = new StringEntity(common.toString(), "UTF-8");
		} catch (Exception e) {
			MojiLog.error(tag, "", e);
			handler.sendFailureMessage(0, null, null, e);
		}
		return entity;
	}

	public static JSONObject buildCommonParams() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("identifier", Util.getDeviceIdentifier(Gl.getAppContext()));
		jsonObject.put("app_version", "10057202");
		jsonObject.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
		jsonObject.put("device", Build.MODEL);
		jsonObject.put("platform", "Android");
		jsonObject.put("pid", Gl.getAppVersionName());
		// English is sent as "EN"; every other language is sent as its enum name unchanged.
		if (Gl.getCurrentLanguage(false).name().equals("ENGLISH")) {
			jsonObject.put("language", "EN");
		} else {
			jsonObject.put("language", Gl.getCurrentLanguage(false).name());
		}
		jsonObject.put("uid", Gl.getUserRegisteredCode());
		jsonObject.put("width", Util.getScreenWidth());
		jsonObject.put("height", Util.getScreenHeight());

		// format: "snsid,sid"
		String sns = Gl.getSnsIdForLogin();

		// For example, "12,ab" yields snsid "12" and sid "ab"; an empty value, or one that does
		// not split into exactly two parts, adds neither key.
		if (!Util.isEmpty(sns)) {
			String[] strings = sns.split(",");
			if (strings.length == 2) {
				jsonObject.put("sid", strings[1]);
				jsonObject.put("snsid", strings[0]);
			}
		}
		// Runs after the split, so an existing session id overwrites the sid taken from the login
		// string.
		if (Gl.hasSessionId()) {
			jsonObject.put("sid", Gl.getSessionId());
		}

		return jsonObject;
	}

	/**
	 * Uses different, hyphenated keys from buildCommonParams and sends the raw language name
	 * without the English mapping; the session id goes under both sessionId and session-id.
	 */
	public static void addCommonParams(MojiRequestParams params) {
		params.put("identifier", Util.getDeviceIdentifier(Gl.getAppContext()));
		params.put("platform", "Android");
		params.put("push-id", Gl.getPushClientId());
		params.put("app-version", "10057202");
		params.put("os-version", "" + Build.VERSION.SDK_INT);
		params.put("model", Build.MODEL);
		params.put("device", "phone");
		params.put("lang", Gl.getCurrentLanguage(false).name());
		params.put("userId", Gl.getUserRegisteredCode());
		if (Gl.hasSessionId()) {
			params.put("sessionId", Gl.getSessionId());
			params.put("session-id", Gl.getSessionId());
		}
	}
}

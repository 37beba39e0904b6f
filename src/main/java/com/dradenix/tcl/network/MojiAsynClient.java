/*
 * Weather-specific requests. Detail and location lookups run synchronously through HttpUtil and
 * retry once against a backup host. The AQI, city search, background and auth calls go through the
 * base class's asynchronous JSON POST. The detail body tells the server which festival and splash
 * data the app already holds and which units and language to use.
 */
package com.dradenix.tcl.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dradenix.tcl.Gl;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.util.http.HttpUtil;
import com.dradenix.tcl.util.log.MojiLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class MojiAsynClient extends BaseAsynClient {
	/**
	 * Builds a single city entry from the given id and timestamp, adds cache times and display
	 * settings, then posts the object together with the uuids.
	 */
	public static HttpUtil.RequestResult getWeatherDetail(int cityId, long weatherTimestamp, JSONObject uuids) throws Exception {

		JSONObject jsonObject = new JSONObject();
		JSONArray jsonCities = new JSONArray();
		for (int i = 0; i < 1; i++) {
			JSONObject city = new JSONObject();
			city.put("id", cityId);
			city.put("ts", 0);
			city.put("avatarId", 2);
			city.put("cr", 1);
			city.put("ts", weatherTimestamp);
			jsonCities.put(i, city);
		}
		jsonObject.put("city", jsonCities);
		// When no festival data is cached, 0 is sent in its place; splash data below follows the
		// same rule.
		if (null != WeatherData.festivalData) {
			jsonObject.put("fst", WeatherData.festivalData.updateTime);
		} else {
			jsonObject.put("fst", 0);
		}
		if (null != WeatherData.splashData) {
			jsonObject.put("sst", WeatherData.splashData.updateTime);
		} else {
			jsonObject.put("sst", 0);
		}
		jsonObject.put("tu", Gl.getTempUnit().getHttpTag());
		jsonObject.put("wu", Gl.getSpeedUnit().getHttpTag());
		jsonObject.put("lang", Gl.getCurrentLanguage(false).name());

		// try the primary host first, fall back to the backup host
		try {
			HttpUtil.RequestResult requestResult = HttpUtil.postJsonWithUuids("weather.weatherapp.example/weather/pb/detail", jsonObject, uuids);
			// Any exception, a null result or any status other than 200 falls through to the
			// backup host; errors from the backup call reach the caller.
			if (null != requestResult) {
				if (requestResult.statusCode == 200) {
					return requestResult;
				}
			}
		} catch (Exception e) {
			MojiLog.error(tag, e);
		}

		return HttpUtil.postJsonWithUuids("api.weatherapp3.example/weather/pb/detail", jsonObject, uuids);
	}

	/**
	 * Same primary-then-backup pattern as getWeatherDetail, but without uuids and with the
	 * caller's JSON sent as is.
	 */
	public static HttpUtil.RequestResult queryLocation(JSONObject json) throws Exception {

		try {
			HttpUtil.RequestResult requestResult = HttpUtil.postJson("lbs.weatherapp.example/location/json/query", json);

			if (null != requestResult) {
				if (requestResult.statusCode == 200) {
					return requestResult;
				}
			}
		} catch (Exception e) {
			MojiLog.error(tag, e);
		}

		return HttpUtil.postJson("api.weatherapp3.example/location/json/query", json);
	}


	public static void getAqiDetail(Context context,JSONObject params, AsyncHttpResponseHandler handler) {
		sendPostJson(context, "http://weather.weatherapp.example/", "aqi/json/detail", params, handler);
	}

	/**
	 * 城市搜索
	 */
	public static void searchCity(Context context,JSONObject params, AsyncHttpResponseHandler handler) {
		sendPostJson(context, "http://ugc.weatherapp2.example/sns/", "json/weather/city/search", params, handler);
	}

	/**
	 * 获取背景图
	 */
	public static void getCityBackground(Context context,JSONObject params, AsyncHttpResponseHandler handler) {
		sendPostJson(context, "http://ugc.weatherapp2.example/sns/", "json/weather/city/get_background", params, handler);
	}

	/**
	 * 使用appid鉴权
	 */
	public static void authByAppId(Context context,JSONObject params, AsyncHttpResponseHandler handler) {
		// Unlike the other calls, the path starts with a slash and the base URL has none, so the
		// joined URL contains exactly one.
		sendPostJson(context, "http://h5.weatherapp.example", "/index/appjs/authbyappid", params, handler);
	}

}

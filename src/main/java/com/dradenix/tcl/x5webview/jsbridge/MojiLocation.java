/*
 * Builds JSON strings describing a city for the JS bridge, shaped {code, data:{city_id,
 * internal_id, city_name, position:{lon, lat}}}. With isNeedEncrypted each value goes through
 * DESUtil.encrypt. getUserLocation reads the city at index Gl.getLastForceCityIndex() and leaves
 * position empty. getAutoLocation scans all city weathers for entries with m_cityID -99, fills
 * position from Gl.getLongitude() and Gl.getLatitude(), and adds Gl.cachedMessage as time.
 */
package com.dradenix.tcl.x5webview.jsbridge;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.util.DESUtil;
import com.dradenix.tcl.util.log.MojiLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MojiLocation {
	/**
	 * city_id and both position fields are always empty strings here. Only internal_id and
	 * city_name come from the city entry, and code 1 marks success.
	 */
	public static String getUserLocation(Boolean isNeedEncrypted) {
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			CityWeatherInfo cityInfo = WeatherData.getCityInfo(Gl.getLastForceCityIndex());
			if (isNeedEncrypted) {
				data.put("city_id", "");
				data.put("internal_id", DESUtil.encrypt("" + cityInfo.getCityID()));
				data.put("city_name", DESUtil.encrypt(cityInfo.mCityName));
				JSONObject position = new JSONObject();
				position.put("lon", "");
				position.put("lat", "");
				data.put("position", position);
				MojiLog.debug("LQDEBUG","location:"+json.toString());
			} else {
				data.put("city_id", "");
				data.put("internal_id", cityInfo.getCityID());
				data.put("city_name", cityInfo.mCityName);
				JSONObject position = new JSONObject();
				position.put("lon", "");
				position.put("lat", "");
				data.put("position", position);
				MojiLog.debug("LQDEBUG","location:"+json.toString());
			}
			json.put("code", 1);
			json.put("data", data);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				json.put("data", data);
				json.put("code", 0);
				json.put("msg", "无法获得您想要的信息");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return "";
	}

	//android 获取用户自动地址信息
	public static String getAutoLocation(Boolean isNeedEncrypted) {
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			if (isNeedEncrypted) {
				List<CityWeatherInfo> list = WeatherData.getAllCityWeathers();
				int i = 0;
				// Each entry with m_cityID -99 overwrites the same data keys, so with several such
				// entries the last one wins. With none, data stays empty yet code is still 1.
				while (i < list.size()) {
					CityWeatherInfo cityInfo = list.get(i);
					if (cityInfo.m_cityID == -99) {
						data.put("city_id", "");
						data.put("internal_id", DESUtil.encrypt("" + cityInfo.getCityID()));
						data.put("city_name", DESUtil.encrypt(cityInfo.mCityName));
						JSONObject position = new JSONObject();
						position.put("lon", DESUtil.encrypt(Gl.getLongitude()));
						position.put("lat", DESUtil.encrypt(Gl.getLatitude()));
						data.put("position", position);
						MojiLog.debug("LQDEBUG","autolocation:"+json.toString());
					}
					i++;
				}
			} else {
				List<CityWeatherInfo> list = WeatherData.getAllCityWeathers();
				int i = 0;
				while (i < list.size()) {
					CityWeatherInfo cityInfo = list.get(i);
					if (cityInfo.m_cityID == -99) {
						data.put("city_id", "");
						data.put("internal_id", cityInfo.getCityID());
						data.put("city_name", cityInfo.mCityName);
						JSONObject position = new JSONObject();
						position.put("lon", Gl.getLongitude());
						position.put("lat", Gl.getLatitude());
						data.put("position", position);
						MojiLog.debug("LQDEBUG","autolocation:"+json.toString());
					}
					i++;
				}

			}
			json.put("code", 1);
			json.put("data", data);
			json.put("time", Gl.cachedMessage);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				json.put("data", data);
				json.put("code", 0);
				json.put("msg", "无法获得您想要的信息");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		// Unlike getUserLocation, a failure returns json carrying code 0 and the msg.
		return json.toString();
	}
}

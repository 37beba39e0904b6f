/*
 * Tracks scheduled and shown splash ids, persisting them as JSON in the SharedPreferences file
 * KeepSplashShowData under the key SplashShowData. The static splashShowData starts empty:
 * loadSplashShowData reads the saved JSON into it, or sets it to null when nothing was saved, and
 * consumeSplashId and updateSplashs change it and then save it back. updateSplashs also downloads
 * missing images into Constants.PATH_PUSH_SPLASH, and isSplashReady looks for those files by name
 * within the splash's time window. The two ratio helpers read or strip a "?ratio=" suffix on an
 * image URL.
 */
package com.dradenix.tcl.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.data.Constants;
import com.dradenix.tcl.data.SplashShowData;
import com.dradenix.tcl.data.weather.SplashData;
import com.dradenix.tcl.util.log.MojiLog;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashShowUtil {
	private static SharedPreferences prefs;

	private static SplashShowData splashShowData = new SplashShowData();

	/**
	 * Returns -65535 while splashShowData is null, which is the case after loadSplashShowData
	 * finds no saved string.
	 */
	public static long getCurrentId() {
		return splashShowData == null ?
				-65535L : splashShowData.getCurrentId();
	}

	/**
	 * When no data is loaded, the id is neither consumed nor saved.
	 */
	public static void consumeSplashId(long splashId) {
		if (splashShowData != null) {
			splashShowData.consumeSplashId(splashId);
			saveSplashShowData(splashShowData);
		}
	}

	private static void saveSplashShowData(SplashShowData splashShowData) {
		if (prefs == null) {
			prefs = Gl.getAppContext().getSharedPreferences("KeepSplashShowData",
					Context.MODE_APPEND);
		}
		String splashShowDataStr = "";

		if (splashShowData != null) {
			splashShowDataStr = JSONHelper.toJson(splashShowData);
		}

		// A null argument saves an empty string, which loadSplashShowData later treats as no data.
		prefs.edit().putString("SplashShowData", splashShowDataStr).apply();
	}

	public static void loadSplashShowData() {
		if (prefs == null) {
			prefs = Gl.getAppContext().getSharedPreferences("KeepSplashShowData",
					Context.MODE_APPEND);
		}
		String jsonString = prefs.getString("SplashShowData", "");

		// An empty saved string nulls the data, so getCurrentId returns -65535 and consumeSplashId
		// does nothing until updateSplashs creates a fresh object.
		if (jsonString.equals("")) {
			splashShowData = null;
		} else {
			parseSplashShowData(splashShowData, jsonString);
		}
	}

	/**
	 * Expects mCurrentId as a long, and mSplashIds and mRemainderIds as strings holding JSON
	 * arrays of longs; each id is appended to the object's existing list. A JSONException stops
	 * parsing partway and keeps whatever was already set.
	 */
	public static void parseSplashShowData(SplashShowData splashShowData, String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			splashShowData.setMCurrentId(jsonObject.getLong("mCurrentId"));
			JSONArray jsonArray = new JSONArray(jsonObject.getString("mSplashIds"));

			for (int index = 0; index < jsonArray.length(); index++) {
				splashShowData.getMSplashIds().add(jsonArray.getLong(index));
			}

			JSONArray jsonArray1 = new JSONArray(jsonObject.getString("mRemainderIds"));

			for (int index = 0; index < jsonArray1.length(); index++) {
				splashShowData.getMRemainderIds().add(jsonArray1.getLong(index));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recreates the data if a load had nulled it, merges the new list and saves before any
	 * download starts.
	 */
	public static void updateSplashs(List<SplashData.Splash> splashList) {
		if (splashShowData == null) {
			splashShowData = new SplashShowData();
		}
		splashShowData.updateBySplashs(splashList);
		saveSplashShowData(splashShowData);
		// 下载还没有的开屏图片到PATH_PUSH_SPLASH(isSplashReady和PushSplashActivity按url的文件名读取)
		for (int i = 0; splashList != null && i < splashList.size(); i++) {
			SplashData.Splash splash = splashList.get(i);
			if (splash.image != null && !Util.isEmpty(splash.image.image)
					&& !new File(Constants.PATH_PUSH_SPLASH + new File(splash.image.image).getName()).exists()) {
				new DownLoadFile(splash.image.image, Constants.PATH_PUSH_SPLASH, "", null).start();
			}
		}
	}

	/**
	 * Returns true only when the image file is already under PATH_PUSH_SPLASH and
	 * Util.isInTimeRange accepts the splash's start and end. A null splash, null image, empty URL
	 * or any exception gives false.
	 */
	public static boolean isSplashReady(SplashData.Splash splash) {
		boolean isSplashReady = false;

		if (splash != null && splash.image != null && !Util.isEmpty(splash.image.image)) {
			try {
				File uri = new File(splash.image.image);
				File file = new File(Constants.PATH_PUSH_SPLASH + uri.getName());

				if (file.exists()
						&& Util.isInTimeRange(splash.timeStart, splash.timeEnd)) {
					isSplashReady = true;
				}
			} catch (Exception e) {
				MojiLog.info("Splash", "check Splash file ERROR", e);
			}
		}
		return isSplashReady;
	}

	public static String stripRatioSuffix(String url) {
		String result;
		if (Util.isEmpty(url)) {
			result = "";
		} else {
			if (url.contains("?ratio=")) {
				// Cuts from the last "?ratio=" onward, so "a.jpg?ratio=80&x=1" becomes "a.jpg";
				// empty or null input gives "".
				result = url.substring(0, url.lastIndexOf("?ratio="));
			} else {
				result = url;
			}
		}
		return result;
	}

	/**
	 * Defaults to 70. The number runs to the first "&" after "?ratio=" or the end of the url, e.g.
	 * "a.jpg?ratio=80&x=1" gives 80. A non-numeric value keeps 70.
	 */
	public static int parseRatio(String url) {
		int ratio = 70;
		if (Util.isEmpty(url)
				|| !url.contains("?ratio=")) {
			return ratio;
		}

		int numStart = url.indexOf("?ratio=") + "?ratio=".length();
		int ampIndex = url.indexOf("&", numStart);
		// With "a.jpg?ratio=80&x=1", numStart is 13 and the "&" sits at 15, so substring(13, 15)
		// is "80"; with no "&", indexOf returns -1 and the number runs to the end.
		int numEnd = ampIndex <= 0 ? url.length() : ampIndex;

		String numStr = url.substring(numStart, numEnd);

		try {
			ratio = Integer.parseInt(numStr);
		} catch (NumberFormatException e) {
		}
		return ratio;
	}
}

/*
 * Builds the app's storage paths once, when the class is first loaded. Folders under the moji
 * directory on external storage hold caches, backgrounds, drafts and downloads. Folders under the
 * app's private files directory hold push splash and weather ad assets. Those last paths call
 * Gl.getAppContext() during class initialization, so that context must already be available.
 */
package com.dradenix.tcl.data;

import android.os.Environment;

import com.dradenix.tcl.Gl;

public final class Constants {
	/**
	 * sd卡路径
	 */
	public static final String sSdcardDir = Environment.getExternalStorageDirectory()
			.toString();

	/**
	 * 数据保存路径
	 */
	public static final String sMojiDir = sSdcardDir + "/moji/";

	/**
	 * 天气背景
	 */
	public static String sWeatherBg = sSdcardDir + "/moji/weatherbg/";

	/**
	 * 天气原始背景
	 */
	public static String sWeatherBgOrg = sSdcardDir + "/moji/weatherbg/org/";

	/**
	 * 图片缓存数据路径
	 */
	public static final String sImgCacheDir = sSdcardDir + "/moji/imgCache/";
    
    /**
	 * 不删除的图片缓存数据路径
	 */
	public static final String sImgNotDeleteCacheDir = sSdcardDir + "/moji/imgNotDeleteCache/";

	public static final String sLifeImgCacheDir = sSdcardDir + "/moji/imgLifeCache/";

	public static final String sUgcImgCacheDir = sSdcardDir + "/moji/ugcImgCache/";
	/**
	 * 草稿箱路径
	 */
	public static final String sUgcDraftBox = sSdcardDir + "/moji/ugcDraftBox/";

	public static final String PATH_SD_DOWNLOAD_FILE = Environment.getExternalStorageDirectory()
			+ "/moji/mojiDownload/";


	public static final String PATH_PUSH_SPLASH = Gl.getAppContext().getFilesDir() + "/PushSplashActivity/";

	/**
	 * Unlike its neighbours this path is not final, so other code may reassign it at runtime.
	 */
	public static String WEATHER_AD_BG = Gl.getAppContext().getFilesDir() + "/WeatherBg/";
	public static final String WEATHER_AD_SPRITE = Gl.getAppContext().getFilesDir() + "/sprite/";
	public static final String WEATHER_AD_COUPON = Gl.getAppContext().getFilesDir() + "/coupon/";
}

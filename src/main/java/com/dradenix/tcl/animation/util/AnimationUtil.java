/*
 * Holds process-wide static state for the weather animation: bitmap and background bitmap caches,
 * scene data lookups, pending actor and scene id lists, scene timing values and a lazily read
 * screen size. clearAll empties all of it under one shared lock, recycling cached bitmaps before
 * their maps are cleared. The current weather id comes from the city at Gl.getLastForceCityIndex,
 * mapped through UiUtil together with a day or night flag.
 */
package com.dradenix.tcl.animation.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 天气动画相关工具类
 */
public final class AnimationUtil {
	
	// 用于log的TAG
	private static final String TAG = AnimationUtil.class.getName();
	
	//图片缓存
	public static HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
	
	//背景图片缓存
	public static HashMap<String, Bitmap> backgroundBitmapCache = new HashMap<String, Bitmap>();
	
	/**
	 * Left null until assigned elsewhere, which is why clearAll checks each list for null before
	 * clearing it.
	 */
	public static	ArrayList<Integer>	pendingActorIds;
	public static	ArrayList<Integer>	pendingSceneIds;
	
	// 记录场景创建时间
	private static long	sceneStartMillis;
	// 记录上一次更新时间
	private static long	lastRefreshMillis;
	// 屏幕宽度
	private static int screenWidth = 0;
	// 屏幕高度
	private static int screenHeight = 0;
	
	//场景数据缓存
	public static final	SparseArray<XMLSceneData>	sceneDataById   = new SparseArray<XMLSceneData>();
	public static final SparseArray<XMLSceneData>	sceneDataByTag   = new SparseArray<XMLSceneData>();
	public static SparseArray<XMLSceneData> sceneDataCache = new SparseArray<XMLSceneData>();
	
	public static boolean initialized = false;
	private static final Object lock = new Object();
	
	private static boolean paused = false;
	
	/**
	 * 清除记录的id、场景数据和所有图片缓存
	 */
	public static void clearAll() {
		// All clearing steps run under lock, so two calls to clearAll cannot interleave.
		synchronized (lock) {
			if(pendingActorIds != null){
				pendingActorIds.clear();
			}
			if(pendingSceneIds != null){
				pendingSceneIds.clear();
			}
			// 清除场景动画数据
			clearSceneData();
			clearBackgroundBitmapCache();
			clearBitmapCache();
		}
	}
	
	/**
	 * 清空背景图片缓存
	 * 
	 */
	private static void clearBackgroundBitmapCache() {
		if (!backgroundBitmapCache.isEmpty()) {
			// 回收图片
			Bitmap bitmap;
			for (String key : backgroundBitmapCache.keySet()) {
				
				bitmap = backgroundBitmapCache.get(key);
				// Recycling frees the pixel memory at once, so any view still holding one of these
				// bitmaps must not draw it afterwards. Entries that are already recycled are
				// skipped.
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			
			// 清空缓存
			backgroundBitmapCache.clear();
		}
	}
	
	/**
	 * 清空天气动画使用的图片缓存
	 * 
	 */
	public static void clearBitmapCache() {
		if (!bitmapCache.isEmpty()) {
			// 回收图片
			Bitmap bitmap;
			for (String key : bitmapCache.keySet()) {
				
				bitmap = bitmapCache.get(key);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			
			// 清空缓存
			bitmapCache.clear();
		}
	}
	/**
	 * 从天气动画缓存中清除场景数据
	 * 
	 */
	public static void clearSceneData() {
		// Empties all three scene data maps and leaves the bitmaps alone.
		sceneDataById.clear();
		sceneDataByTag.clear();
		sceneDataCache.clear();
	}
	/**
	 * 获取当前城市的天气状态码
	 * 
	 * @return 天气状态码
	 */
	public static int getCurrentWeatherState() {
		final CityWeatherInfo	cityWeatherInfo = WeatherData.getCityInfo(Gl.getLastForceCityIndex());
		
		// The day or night flag changes which icon index UiUtil returns for the same weather id.
		final boolean	isDay = UiUtil.isDay(cityWeatherInfo);
		
		return UiUtil.getWeatherIconIndex(cityWeatherInfo.mWeatherMainInfo.mWeatherId, isDay);
	}
	
	/**
	 * 获取当前城市的天气场景id (1..40), 没有城市时为 NA 的 40
	 * 
	 * @return 天气场景id
	 */
	public static int getCurrentWeatherId() {
		// With no city stored at the index, 40 is returned instead of calling
		// getCurrentWeatherState, which reads fields of the city info.
		if (WeatherData.getCityInfo(Gl.getLastForceCityIndex()) == null) {
			return 40;
		}
		return getCurrentWeatherState();
	}
	
	/**
	 * 获取屏幕宽度
	 * 
	 * @param context
	 *            界面上下文
	 * @return 屏幕宽度（px）
	 */
	public static int getScreenWidth(Context context) {
		// Zero means not read yet. The first context's display metrics are kept in the static
		// field and reused by all later calls.
		if (screenWidth == 0) {
			screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		}
		return screenWidth;
	}
	
	/**
	 * 获取屏幕高度
	 * 
	 * @param context
	 *            界面上下文
	 * @return 屏幕高度（px）
	 */
	public static int getScreenHeight(Context context) {
		if (screenHeight == 0) {
			screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		}
		return screenHeight;
	}
	
	/**
	 * A plain stored value that nothing in this class reads except the getter.
	 */
	public static void setSceneStartMillis(long sceneStartMillis) {
		AnimationUtil.sceneStartMillis = sceneStartMillis;
	}
	
	public static long getSceneStartMillis() {
		return sceneStartMillis;
	}
	
	public static void setLastRefreshMillis(long lastRefreshMillis) {
		AnimationUtil.lastRefreshMillis = lastRefreshMillis;
	}
	
	public static long getLastRefreshMillis() {
		return lastRefreshMillis;
	}
}

/*
 * Base widget receiver for a single widget size, which each subclass names through getWidgetSize.
 * A static set of size names, shared by every subclass in the process, records which sizes sit on
 * the home screen. It is seeded when the class loads, from the 4x1 flag in Gl and from JSON stored
 * under "using_widgets" in WidgetSharedPref. The enable, update and disable callbacks change the
 * set, and enable and disable write it back as JSON. Lifecycle callbacks and time or unlock
 * broadcasts queue background refreshes through MJWidgetManager, while actions under the widget
 * prefix go to handleWidgetAction.
 */
package com.dradenix.tcl.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.data.skin.SkinInfo;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.service.ScreenService;
import com.dradenix.tcl.util.log.MojiLog;
import com.dradenix.tcl.util.weather.WeatherUpdater;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 天气widget界面(4*1)的接收器
 * 
 */
public abstract class MJAppWidgetProvider extends AppWidgetProvider {

	// 安装过的小部件集合
	private static Set<String> usingWidgets = new HashSet<String>();

	static {
		// 加锁初始化桌面安装的小部件集合; a host that loads receivers before Application.onCreate
		// (Robolectric registers the manifest's receivers first) finds the preferences not yet set.
		if (Gl.getWeatherPrefs() != null) synchronized (usingWidgets) {
			// 4*1
			if (Gl.isUseWidget(SkinInfo.SkinType.ST_4x1)) {
				usingWidgets.add(EWidgetSize.ST_4x1.name());
			}

			// 读取已经安装的小部件集合
			String jsonString = WidgetSharedPref.getInstance().getValue(
					"using_widgets", "");
			// An empty string, the default when the key is absent, skips parsing, so a first run
			// keeps only the entry from the 4x1 flag.
			if (!TextUtils.isEmpty(jsonString)) {
				Gson gson = new Gson();
				// The stored JSON array is parsed as a HashSet and merged in, so a name already
				// present is kept only once.
				usingWidgets.addAll(gson.fromJson(jsonString,
						usingWidgets.getClass()));
			}
		}
	}

	// 获得当前处于安装桌面的小部件集合
	public static Set<String> getUsingWidgets() {
		// The returned view is read-only but live, so later additions and removals by the
		// callbacks show through it.
		return Collections.unmodifiableSet(usingWidgets);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);

		synchronized (usingWidgets) {
			usingWidgets.add(getWidgetSize().name());
		}

		// Persisting here and in onDisabled lets the static initializer rebuild the set when the
		// class next loads.
		WidgetSharedPref.getInstance().putValue("using_widgets",
				new Gson().toJson(usingWidgets));

		// Queues a background refresh of only this size, with mode 4, on MJWidgetManager's shared
		// pool.
		MJWidgetManager.scheduleUpdateForSize(context, 4,
				getWidgetSize());

		// 没有城市时补充一个定位城市
		ensureLocationCity(context);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		synchronized (usingWidgets) {
			usingWidgets.remove(getWidgetSize().name());
		}
		MojiLog.debug("MJAppWidgetProvider", "onDisabled:"
				+ getWidgetSize().name());
		// Saving after the removal keeps the stored JSON from bringing this size back on the next
		// class load.
		WidgetSharedPref.getInstance().putValue("using_widgets",
				new Gson().toJson(usingWidgets));
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		synchronized (usingWidgets) {
			// Only the in-memory set changes here, so what the next load reads is decided by
			// onEnabled and onDisabled alone.
			usingWidgets.add(getWidgetSize().name());
		}
		MojiLog.debug("MJAppWidgetProvider", "onUpdate:" + getWidgetSize().name());
        // A failure to start ScreenService is logged and does not stop the refresh scheduled
        // below.
        try {
            // 启动ScreenService
            context.startService(new Intent(context, ScreenService.class));
        } catch (Exception e) {
            MojiLog.error("MJAppWidgetProvider", e);
        }
		MJWidgetManager.scheduleUpdateForSize(context, 4,
				getWidgetSize());
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		String action = intent.getAction();
		// super.onReceive has already sent the standard widget broadcasts to the callbacks above;
		// these checks add handling for system time changes, unlock and the app's own actions.
		if (Intent.ACTION_TIME_CHANGED.equals(action)
				|| Intent.ACTION_DATE_CHANGED.equals(action)
				|| Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
			// 时间变化时,只在该尺寸已启用的时候进行更新
			if (usingWidgets.contains(getWidgetSize().name())) {
				MJWidgetManager.scheduleUpdateForSize(context,
						0, getWidgetSize());
			}
		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			// 屏幕解锁后只由4*1的接收器处理
			if (EWidgetSize.ST_4x1 == getWidgetSize()) {
				try {
					// 在屏幕解锁后启动ScreenService
					context.startService(new Intent(context,
							ScreenService.class));
				} catch (Exception e) {
					MojiLog.error("MJAppWidgetProvider", e);
				}
				// 只有在桌面上有小部件的情况下才更新
				if (!usingWidgets.isEmpty())
					MJWidgetManager.scheduleUpdate(context, 0);
			}
		} else if (action.startsWith("com.dradenix.mjweather.widget")) {
			// Broadcasts with the com.dradenix.mjweather.widget prefix are handed to the subclass.
			handleWidgetAction(context, action);
		}
	}

	/**
	 * 没有城市时添加一个定位城市并开始更新
	 * 
	 * @param context
	 */
	private void ensureLocationCity(Context context) {
		// Only an empty city list gets the placeholder; its id -99 is the value
		// ViewRemoteViews.fillContent checks to show the location icon.
		if (WeatherData.getCityCount() == 0) {
			CityWeatherInfo cityInfo = new CityWeatherInfo();
			cityInfo.m_cityID = -99;
			cityInfo.mCityName = context.getString(R.string.location);
			cityInfo.mShowType = CityWeatherInfo.ShowType.ST_LOCATIONING;
			WeatherData.addCityWeather(cityInfo);

			// 定位并更新
			WeatherUpdater.newInstance().startCityUpdate(0, true);
		}
	}

	protected abstract EWidgetSize getWidgetSize();

	// 处理小部件自定义的广播
	abstract protected void handleWidgetAction(Context context, String action);
}

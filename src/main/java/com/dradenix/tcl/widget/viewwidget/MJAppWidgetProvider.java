/*
 * Base widget receiver for one widget size, which the subclass supplies through getWidgetSize. A
 * static set of size names, shared across subclasses, tracks which sizes are on the home screen.
 * Class initialization seeds it from the 4x1 flag in Gl and from the JSON stored under
 * "using_widgets"; the callbacks add or remove this size, and onEnabled and onDisabled save it
 * back. Updates and time changes queue refreshes on MJWidgetManager's pool, unlock starts
 * ScreenService and refreshes all sizes, and prefixed custom actions go to handleWidgetAction.
 */
package com.dradenix.tcl.widget.viewwidget;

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
import com.dradenix.tcl.util.weather.WeatherUpdater;
import com.dradenix.tcl.widget.EWidgetSize;
import com.dradenix.tcl.widget.MJWidgetManager;
import com.dradenix.tcl.widget.WidgetSharedPref;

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
		// 加锁初始化桌面安装的小部件集合
		synchronized (usingWidgets) {
			// 4*1
			if (Gl.isUseWidget(SkinInfo.SkinType.ST_4x1)) {
				usingWidgets.add(EWidgetSize.ST_4x1.name());
			}

			// 读取已经安装的小部件集合
			String jsonString = WidgetSharedPref.getInstance().getValue(
					"using_widgets", "");
			// A missing key returns the empty default and skips parsing, leaving only what the 4x1
			// flag added.
			if (!TextUtils.isEmpty(jsonString)) {
				Gson gson = new Gson();
				// Parsed as a HashSet and merged in; because a set holds no duplicates, names
				// already present stay once.
				usingWidgets.addAll(gson.fromJson(jsonString,
						usingWidgets.getClass()));
			}
		}
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);

		synchronized (usingWidgets) {
			usingWidgets.add(getWidgetSize().name());
		}

		// Only onEnabled and onDisabled persist the set, so the additions made in onUpdate stay in
		// memory and are not seen by the next class load.
		WidgetSharedPref.getInstance().putValue("using_widgets",
				new Gson().toJson(usingWidgets));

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
		WidgetSharedPref.getInstance().putValue("using_widgets",
				new Gson().toJson(usingWidgets));
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		synchronized (usingWidgets) {
			usingWidgets.add(getWidgetSize().name());
		}
        // Any failure to start ScreenService is swallowed so that the refresh below is still
        // queued.
        try {
            // 启动ScreenService
            context.startService(new Intent(context, ScreenService.class));
        } catch (Exception ignored) {
        }
		// Queues a WidgetUpdateService task for this size with mode 4; it runs on the shared pool,
		// not on the broadcast thread.
		MJWidgetManager.scheduleUpdateForSize(context, 4,
				getWidgetSize());
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		String action = intent.getAction();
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
				// Restricting unlock handling to the 4x1 receiver keeps receivers of other sizes
				// from repeating the service start and the all-size refresh.
				try {
					// 在屏幕解锁后启动ScreenService
					context.startService(new Intent(context,
							ScreenService.class));
				} catch (Exception ignored) {
				}
				// 只有在桌面上有小部件的情况下才更新
				if (!usingWidgets.isEmpty())
					MJWidgetManager.scheduleUpdate(context, 0);
			}
		} else if (action.startsWith("com.dradenix.mjweather.widget")) {
			// Actions with the com.dradenix.mjweather.widget prefix go to the subclass.
			handleWidgetAction(context, action);
		}
	}

	/**
	 * 没有城市时添加一个定位城市并开始更新
	 * 
	 * @param context
	 */
	private void ensureLocationCity(Context context) {
		// The -99 id marks this placeholder, and ViewRemoteViews.fillContent shows the location
		// icon for it.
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

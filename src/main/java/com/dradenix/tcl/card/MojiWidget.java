/*
 * Home-screen weather widget that draws the city at Gl.getLastForceCityIndex into RemoteViews.
 * Every redraw goes through buildRemoteViews, which picks a loading, normal or no-data layout from
 * the city's show type. The normal layout fills in current conditions, tomorrow and a today
 * forecast that depends on day or night, over a solid background colour chosen from the animation
 * weather state. Tapping the update area broadcasts TYPE.Widget_Action_WeatherUpdate back to this
 * provider, whose onReceive redraws with the updating indicator and then starts a refresh. When no
 * city exists yet, a placeholder location city is added first and its own update is started
 * instead.
 */
package com.dradenix.tcl.card;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.activity.main.MainActivity;
import com.dradenix.tcl.animation.util.AnimationUtil;
import com.dradenix.tcl.data.enumdata.UNIT_SPEED;
import com.dradenix.tcl.data.enumdata.UNIT_TEMP;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.data.weather.WeatherTrendInfo;
import com.dradenix.tcl.service.WeatherUpdateService;
import com.dradenix.tcl.util.ResUtil;
import com.dradenix.tcl.util.UiUtil;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.log.MojiLog;
import com.dradenix.tcl.util.weather.WeatherUpdater;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 应用的桌面插件
 * 
 */
public class MojiWidget extends AppWidgetProvider {

	/**
	 * Beyond the framework dispatch in super.onReceive, only the two TYPE actions are handled; any
	 * other action is ignored here.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		MojiLog.debug(this, "onReceive action" + intent.getAction());
		if (Util.isNotEmpty(intent.getAction())
				&& intent.getAction().equals(TYPE.Widget_Action_WeatherUpdate)) {
			// Without network only a toast is shown, and the widget is neither redrawn nor
			// refreshed.
			if (!Util.isNetworkAvailable(context)) {
				Toast.makeText(context, R.string.network_exception,
						Toast.LENGTH_LONG).show();
			} else {
				String cityName = WeatherData.getCityInfo(
						Gl.getLastForceCityIndex()).mCityName;
				Toast.makeText(
						Gl.getAppContext(),
						Gl.getAppContext().getResources()
								.getString(R.string.Toast_updating)
								+ cityName
								+ Gl.getAppContext()
										.getResources()
										.getString(R.string.please_wating),
						Toast.LENGTH_SHORT).show();
				ComponentName mojiWidget = new ComponentName(context,
						MojiWidget.class);
				AppWidgetManager manager = AppWidgetManager.getInstance(context);
				// Redraws every instance with isUpdating true, so the updating indicator replaces
				// the update button before the refresh begins.
				manager.updateAppWidget(mojiWidget, buildRemoteViews(context, true));
				// A true result means a placeholder location city was just added and its update
				// already started, so the service update is skipped. With existing cities the
				// service refresh runs.
				if (!initLocationCityIfNeeded(context)) {
					WeatherUpdateService.startUpdate(true);
				}
			}
		} else if (Util.isNotEmpty(intent.getAction())
				&& intent.getAction().equals(TYPE.Widget_Action_UI_Update)) {
			ComponentName mojiWidget = new ComponentName(context,
					MojiWidget.class);
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			// A UI update redraws all instances with the update button shown and starts no
			// refresh.
			manager.updateAppWidget(mojiWidget, buildRemoteViews(context, false));
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
						 int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		MojiLog.debug(this, "onUpdate");
		// Only the instance ids passed by the framework are redrawn, and without the updating
		// indicator.
		appWidgetManager.updateAppWidget(appWidgetIds, buildRemoteViews(context, false));
	}

	/**
	 * 创建在加载天气信息时的RemoteViews
	 * 
	 * @param context
	 *            界面上下文
	 * @return 首次加载插件的RemoteViews
	 */
	private RemoteViews buildLoadingViews(Context context) {
		// Used while the city is still being located. It only shows the info frame with the
		// loading text, ignores the updating flag and sets no click targets.
		MojiLog.debug(this, "getFirstUpdateRemoteViews");
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget);
		remoteViews.setViewVisibility(R.id.fl_info, View.VISIBLE);
		remoteViews.setTextViewText(R.id.tv_info,
				context.getString(R.string.loading));
		return remoteViews;
	}

	/**
	 * 获取没有可显示天气时的界面
	 * 
	 * @param context
	 *            界面上下文
	 * @param isUpdating
	 *            是否在更新天气
	 * @return 异常情况的RemoteViews
	 */
	private RemoteViews buildNoSetViews(Context context, boolean isUpdating) {
		MojiLog.debug(this, "getNosetRemoteViews");
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget);

		// Shows the failure frame and hides both the info frame and the normal weather layout,
		// leaving only the retry area visible.
		remoteViews.setViewVisibility(R.id.fl_fail, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.fl_info, View.GONE);
		remoteViews.setViewVisibility(R.id.widgetLayout, View.GONE);
		remoteViews
				.setImageViewBitmap(R.id.iv_fail_back, createBackgroundBitmap());

		// isUpdating swaps the progress view and the tappable update view, so exactly one of the
		// two is visible.
		if (isUpdating) {
			remoteViews.setViewVisibility(R.id.ll_updating, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.ll_update, View.GONE);
		} else {
			remoteViews.setViewVisibility(R.id.ll_updating, View.GONE);
			remoteViews.setViewVisibility(R.id.ll_update, View.VISIBLE);
		}
		Intent intent = new Intent(context, MojiWidget.class);
		intent.setAction(TYPE.Widget_Action_WeatherUpdate);
		// Uses request code 0 and no flags. A tap sends the weather update action back to this
		// provider's onReceive.
		PendingIntent pendingintent = PendingIntent.getBroadcast(context, 0,
				intent, 0);
		remoteViews.setOnClickPendingIntent(R.id.ll_update, pendingintent);
		return remoteViews;
	}

	/**
	 * 获取正常天气信息的界面
	 * 
	 * @param context
	 *            Context
	 * @param isUpdating
	 *            是否正在更新天气
	 * @return 正常天气信息的RemoteViews
	 */
	private RemoteViews buildNormalViews(Context context, boolean isUpdating) {
		MojiLog.debug(this, "getNormalRemoteViews : " + isUpdating);
		// Read once and used for every field below. This layout is only built when
		// buildRemoteViews saw ST_OK for the same index.
		CityWeatherInfo mWeatherInfo = WeatherData.getCityInfo(Gl
				.getLastForceCityIndex());

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget);
		remoteViews.setViewVisibility(R.id.widgetLayout, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.fl_info, View.GONE);
		remoteViews.setViewVisibility(R.id.fl_fail, View.GONE);
		// One background bitmap is shared by the normal layout's background and the info frame's
		// background.
		Bitmap bitmap = createBackgroundBitmap();

		remoteViews.setImageViewBitmap(R.id.iv_background, bitmap);
		remoteViews.setImageViewBitmap(R.id.iv_info_back, bitmap);
		// city
		if (mWeatherInfo.m_cityID == -99) {
			// City id -99 marks the placeholder location city created by initLocationCityIfNeeded,
			// which gets the location drawable to the left of its name. Other cities show only the
			// name.
			remoteViews.setTextViewText(R.id.tv_city_name,
					mWeatherInfo.mCityName);
			remoteViews.setTextViewCompoundDrawables(R.id.tv_city_name,
					R.drawable.city_item_location, 0, 0, 0);
		} else {
			remoteViews.setTextViewText(R.id.tv_city_name,
					mWeatherInfo.mCityName);
		}
		// updatetime
		String string = Util.getPublishTimeText(
				mWeatherInfo.mWeatherMainInfo.mUpdateTimeMillis,
				mWeatherInfo.mWeatherMainInfo.mTimezone);
		// An empty or null publish text leaves tv_update_time unchanged. The ago_publish_out text
		// is shown alone in red. Any other text is shown in the white_50p colour with the publish
		// suffix, separated by a space only in English.
		if (string != null && string.length() > 0) {
			if (string.equals(ResUtil.getString2(R.string.ago_publish_out))) {
				remoteViews.setTextColor(R.id.tv_update_time, Color.RED);
				remoteViews.setTextViewText(R.id.tv_update_time, string);
			} else {
				remoteViews
						.setTextColor(
								R.id.tv_update_time,
								Gl.getAppContext().getResources()
										.getColor(R.color.white_50p));
				remoteViews.setTextViewText(R.id.tv_update_time, string
						+ (Gl.isEnglishLanguage() ? " " : "")
						+ ResUtil.getString2(R.string.publish));
			}
		}
		// temp
		if (mWeatherInfo.mWeatherMainInfo.mCurrentTemperature != -100) {
			// A current temperature of -100 skips this step and leaves tv_temp with the layout's
			// text.
			remoteViews
					.setTextViewText(
							R.id.tv_temp,
							UNIT_TEMP
									.getValueStringByCurrentUnitTemp(
											mWeatherInfo.mWeatherMainInfo.mCurrentTemperature,
											false) + "°");
		}
		// discribe
		remoteViews.setTextViewText(R.id.tv_discribe,
				mWeatherInfo.mWeatherMainInfo.mWeatherDescription);
		// wind
		remoteViews
				.setTextViewText(
						R.id.tv_wind,
						UNIT_SPEED
								.getWindDescription(
										mWeatherInfo.mWeatherMainInfo.mWindLevel,
										mWeatherInfo.mWeatherMainInfo.mWindSpeeds));
		// humidity
		remoteViews
				.setTextViewText(
						R.id.tv_humidity,
						((int) mWeatherInfo.mWeatherMainInfo.mHumidity + "%"));
		// wind icon
		bindWindIcon(mWeatherInfo, context, remoteViews);

		// forecast
		List<WeatherTrendInfo> weatherTrend = mWeatherInfo.mWeatherTrendInfoList;
		// Finds today's entry by formatting the current time as yyyy/MM/dd in the city's time zone
		// and comparing it with each mDate. The last match wins, and index stays 0 when nothing
		// matches. Example: dates [yesterday, today, tomorrow] give index 1, so tomorrow is entry
		// 2.
		if (weatherTrend != null) {
			int index = 0;
			for (int i = 0; i < weatherTrend.size(); i++) {
				WeatherTrendInfo info = weatherTrend.get(i);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd",
						Locale.getDefault());
				sdf.setTimeZone(TimeZone
						.getTimeZone(mWeatherInfo.mWeatherMainInfo.mTimezone));
				if (sdf.format(new Date()).equals(info.mDate)) {
					index = i;
				}
			}
			// tomorrow
			if (index < weatherTrend.size() - 1) {
				// Entered only when an entry exists after today. If today is the last entry, or
				// the list is empty, neither today's nor tomorrow's views are filled. When the
				// high and low descriptions are equal they are shown once; otherwise they are
				// joined by the to string.
				if (!weatherTrend.get(index + 1).mHighTempDes
						.equals(weatherTrend.get(index + 1).mLowTempDes)) {
					remoteViews.setTextViewText(
							R.id.tv_tomorrow_des,
							weatherTrend.get(index + 1).mHighTempDes
									+ context.getString(R.string.to)
									+ weatherTrend.get(index + 1).mLowTempDes);
				} else {
					remoteViews.setTextViewText(R.id.tv_tomorrow_des,
							weatherTrend.get(index + 1).mHighTempDes);
				}
				remoteViews
						.setImageViewBitmap(
								R.id.iv_tomorrow,
								ResUtil.decodeRawResourceSampled(UiUtil
										.getWeatherIcon(
												weatherTrend.get(index + 1).mHightWeatherID,
												true), 2));

				// today
				Date sunRise = new Date(
						mWeatherInfo.mWeatherMainInfo.mSunRise);
				Date sunSet = new Date(mWeatherInfo.mWeatherMainInfo.mSunSet);

				Calendar calendar = Calendar.getInstance(TimeZone
						.getTimeZone(mWeatherInfo.mWeatherMainInfo.mTimezone));
				// Sunrise and sunset are compared as epoch milliseconds, which the Calendar's time
				// zone does not change. Between them, today shows high/low, the combined
				// description and the day icon of the high weather id. Otherwise it shows the
				// lowest-temperature label, the low description and the night icon of the low
				// weather id.
				if (calendar.getTimeInMillis() > sunRise.getTime()
						&& calendar.getTimeInMillis() < sunSet.getTime()) {
					remoteViews
							.setTextViewText(
									R.id.tv_today,
									UNIT_TEMP
											.getValueStringByCurrentUnitTemp(
													weatherTrend
															.get(index).mHighTemperature,
													false)
											+ "/"
											+ UNIT_TEMP
													.getValueStringByCurrentUnitTemp(
															weatherTrend
																	.get(index).mLowTemperature,
															true));
					// description
					if (!weatherTrend.get(index).mHighTempDes
							.equals(weatherTrend.get(index).mLowTempDes)) {
						remoteViews
								.setTextViewText(
										R.id.tv_today_des,
										weatherTrend.get(index).mHighTempDes
												+ context
														.getString(R.string.to)
												+ weatherTrend.get(index).mLowTempDes);
					} else {
						remoteViews.setTextViewText(R.id.tv_today_des,
								weatherTrend.get(index).mHighTempDes);
					}
					remoteViews
							.setImageViewBitmap(
									R.id.iv_today,
									ResUtil.decodeRawResourceSampled(
											UiUtil.getWeatherIcon(
													weatherTrend.get(index).mHightWeatherID,
													true), 2));
				} else {
					remoteViews
							.setTextViewText(
									R.id.tv_today,
									context.getString(R.string.lowest_temp)
											+ UNIT_TEMP
													.getValueStringByCurrentUnitTemp(
															weatherTrend
																	.get(index).mLowTemperature,
															true));
					remoteViews.setTextViewText(R.id.tv_today_des,
							weatherTrend.get(index).mLowTempDes);
					remoteViews
							.setImageViewBitmap(
									R.id.iv_today,
									ResUtil.decodeRawResourceSampled(
											UiUtil.getWeatherIcon(
													weatherTrend.get(index).mLowWeatherID,
													false), 2));
				}

				// If building tomorrow's high/low text fails, the error is printed and tv_tomorrow
				// keeps its layout text, so the rest of the widget still renders.
				try {
					remoteViews
							.setTextViewText(
									R.id.tv_tomorrow,
									UNIT_TEMP
											.getValueStringByCurrentUnitTemp(
													weatherTrend.get(index + 1).mHighTemperature,
													false)
											+ "/"
											+ UNIT_TEMP
													.getValueStringByCurrentUnitTemp(
															weatherTrend.get(index + 1).mLowTemperature,
															true));
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		}
		// The same indicator swap as in the no-data layout.
		if (isUpdating) {
			remoteViews.setViewVisibility(R.id.ll_updating, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.ll_update, View.GONE);
		} else {
			remoteViews.setViewVisibility(R.id.ll_updating, View.GONE);
			remoteViews.setViewVisibility(R.id.ll_update, View.VISIBLE);
		}

		// Tapping anywhere on the weather layout opens MainActivity with close_big_card set to
		// true.
		Intent openIntent = new Intent(context, MainActivity.class);
		openIntent.putExtra("close_big_card", true);
		PendingIntent pendintent = PendingIntent.getActivity(context, 0,
				openIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.widgetLayout, pendintent);

		// The same update broadcast as in the no-data layout, bound here to the update area inside
		// the weather layout.
		Intent intent = new Intent(context, MojiWidget.class);
		intent.setAction(TYPE.Widget_Action_WeatherUpdate);
		PendingIntent pendingintent = PendingIntent.getBroadcast(context, 0,
				intent, 0);
		remoteViews.setOnClickPendingIntent(R.id.ll_update, pendingintent);
		return remoteViews;
	}

	/**
	 * Builds a new 10x10 bitmap filled with one opaque colour, picked from the weather state and
	 * from day or night.
	 */
	private Bitmap createBackgroundBitmap() {
		int weatherIndex = AnimationUtil.getCurrentWeatherState();
		CityWeatherInfo info = WeatherData.getCityInfo(Gl
				.getLastForceCityIndex());
		boolean isDay = UiUtil.isDay(info);
		int colorResId;
		// colorResId holds an ARGB colour value, not a resource id. Most weather states have a day
		// colour and a night colour. States 31, 32 and 40 ignore day or night, and any unlisted
		// state, such as 11 or 12, uses the same value as 40. Example: state 5 at night gives
		// Color.rgb(10, 20, 59).
		switch (weatherIndex) {
		case 1:
		case 2:
			colorResId = isDay ? Color.rgb(47, 115, 187) : Color.rgb(7, 19,
					71);
			break;
		case 3:
		case 4:

			colorResId = isDay ? Color.rgb(47, 115, 187) : 0xFF060C23;
			break;
		case 5:
			colorResId = isDay ? Color.rgb(49, 71, 114) : Color.rgb(10, 20,
					59);
			break;
		case 6:
		case 7:

			colorResId = isDay ? Color.rgb(66, 66, 115) : Color.rgb(28, 23,
					67);
			break;
		case 8:

			colorResId = isDay ? Color.rgb(66, 66, 115) : Color.rgb(28, 23,
					67);
			break;

		case 9:
		case 10:

			colorResId = isDay ? Color.rgb(61, 100, 167) : Color.rgb(32, 40,
					82);
			break;
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:

			colorResId = isDay ? Color.rgb(66, 66, 115) : Color.rgb(28, 23,
					67);
			break;
		case 19:
		case 20:

			colorResId = isDay ? Color.rgb(61, 100, 167) : Color.rgb(32, 40,
					82);
			break;
		case 21:
		case 22:
			colorResId = isDay ? Color.rgb(61, 100, 167) : Color.rgb(32, 40,
					82);
			break;
		case 23:
		case 24:
		case 25:
		case 26:
			colorResId = isDay ? Color.rgb(61, 100, 167) : Color.rgb(32, 40,
					82);
			break;
		case 27:
		case 28:
			colorResId = isDay ? Color.rgb(70, 111, 153) : Color.rgb(33, 37,
					58);
			break;
		case 29:
		case 30:
			colorResId = isDay ? Color.rgb(66, 66, 115) : Color.rgb(28, 23,
					67);
			break;
		case 31:
			colorResId = 0xFF846F41;
			break;
		case 32:
			colorResId = 0xFF636C77;
			break;
		case 40:
			colorResId = 0xFF2F73BB;
			break;
		default:
			colorResId = 0xFF2F73BB;
		}

		Bitmap bitmap = Bitmap.createBitmap(10, 10, Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(colorResId);
		// Filling the whole 10x10 area leaves no transparent pixels.
		canvas.drawRect(0, 0, 10, 10, paint);

		return bitmap;
	}

	/**
	 * Picks the layout from the city's show type. ST_LOCATIONING gives the loading view, ST_OK
	 * gives the full weather view, and ST_NOSET or any other type gives the no-data view.
	 */
	private RemoteViews buildRemoteViews(Context context,
										 boolean isUpdating) {
		CityWeatherInfo mWeatherInfo = WeatherData.getCityInfo(Gl
				.getLastForceCityIndex());
		MojiLog.debug(this,
				"getRemoteViews ： " + mWeatherInfo.mShowType);
		RemoteViews remoteViews;
		switch (mWeatherInfo.mShowType) {
		case ST_LOCATIONING:
			remoteViews = buildLoadingViews(context);
			break;
		case ST_OK:
			remoteViews = buildNormalViews(context, isUpdating);
			break;
		case ST_NOSET:
			remoteViews = buildNoSetViews(context, isUpdating);
			break;
		default:
			remoteViews = buildNoSetViews(context, isUpdating);
			break;
		}
		return remoteViews;
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		MojiLog.debug(this, "onEnabled");
		// Runs when the first instance is placed, so an empty city list gets a location
		// placeholder.
		initLocationCityIfNeeded(context);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onRestored(Context context, int[] oldWidgetIds,
						   int[] newWidgetIds) {
		super.onRestored(context, oldWidgetIds, newWidgetIds);
	}

	/**
	 * 绑定风向的Icon
	 * 
	 * @param info
	 *            天气数据对象
	 * @param context
	 *            界面上下文
	 * @param remoteViews
	 *            需要操作的RemoteViews
	 */
	private void bindWindIcon(CityWeatherInfo info, Context context,
			RemoteViews remoteViews) {
		// 无风 or 微风
		if (info.mWeatherMainInfo != null
				&& (context.getResources().getString(R.string.trend_wind_breeze)
						.equals(info.mWeatherMainInfo.mWindDirection) || context
						.getResources().getString(R.string.trend_wind_nofixd)
						.equals(info.mWeatherMainInfo.mWindDirection))) {
			// A breeze or non-fixed direction, matched against localized strings, uses the plain
			// wind icon. A rotating direction uses the rotate icon.
			remoteViews.setImageViewResource(R.id.iv_wind,
					R.drawable.main_icon_wind);
		} else if (info.mWeatherMainInfo != null && context.getResources().getString(R.string.trend_wind_rotate)
				.equals(info.mWeatherMainInfo.mWindDirection)) {
			remoteViews.setImageViewResource(R.id.iv_wind,
					R.drawable.main_icon_wind_rotate);
		} else if (!Util.useDefaultWindIcon()) {
			// When directional icons are enabled, missing main info shows the no-wind icon, and
			// otherwise the direction is mapped through getWindIconResource. When they are
			// disabled, the plain icon is used.
			if (info.mWeatherMainInfo != null) {
				remoteViews.setImageViewResource(R.id.iv_wind,
						getWindIconResource(info
								.mWeatherMainInfo.mWindDirection, context));
			} else {
				remoteViews.setImageViewResource(R.id.iv_wind,
						R.drawable.main_icon_wind_no);
			}
		} else {
			remoteViews.setImageViewResource(R.id.iv_wind,
					R.drawable.main_icon_wind);
		}
	}

	/**
	 * An enum with no constants, used only to hold the two action strings that onReceive compares
	 * and the update broadcast intents carry.
	 */
	public static enum TYPE {
		;
		public static final String Widget_Action_WeatherUpdate = "com.dradenix.mjweather.widget.update.weather";
		public static final String Widget_Action_UI_Update = "com.dradenix.mjweather.widget.update";

	};

	/**
	 * Compares the direction against eight localized strings in order and returns the matching
	 * drawable. An empty or null text, or no match, gives trend_wind_1.
	 */
	private int getWindIconResource(String string, Context context) {
		if (!Util.isNotEmpty(string)
				|| string.equals(ResUtil.getString2(R.string.trend_wind_1))) {
			return R.drawable.trend_wind_1;
		} else if (string.equals(ResUtil.getString2(R.string.trend_wind_2))) {
			return R.drawable.trend_wind_2;
		} else if (string.equals(ResUtil.getString2(R.string.trend_wind_3))) {
			return R.drawable.trend_wind_3;
		} else if (string.equals(ResUtil.getString2(R.string.trend_wind_4))) {
			return R.drawable.trend_wind_4;
		} else if (string.equals(ResUtil.getString2(R.string.trend_wind_5))) {
			return R.drawable.trend_wind_5;
		} else if (string.equals(ResUtil.getString2(R.string.trend_wind_6))) {
			return R.drawable.trend_wind_6;
		} else if (string.equals(ResUtil.getString2(R.string.trend_wind_7))) {
			return R.drawable.trend_wind_7;
		} else if (string.equals(ResUtil.getString2(R.string.trend_wind_8))) {
			return R.drawable.trend_wind_8;
		}
		return R.drawable.trend_wind_1;
	}

	/**
	 * Only acts when no city is stored. It adds a placeholder with id -99, the localized location
	 * name and ST_LOCATIONING, so buildRemoteViews shows the loading view, then starts an update
	 * through WeatherUpdater. It returns whether the placeholder was added; onEnabled ignores the
	 * result, and onReceive uses it to avoid a second refresh.
	 */
	private boolean initLocationCityIfNeeded(Context context) {
		boolean locationCityInitialized;
		if(WeatherData.getCityCount() == 0){
			CityWeatherInfo mWeatherInfo = new CityWeatherInfo();
			mWeatherInfo.m_cityID = -99;
			mWeatherInfo.mCityName = context.getString(R.string.location);
			mWeatherInfo.mShowType = CityWeatherInfo.ShowType.ST_LOCATIONING;
			WeatherData.addCityWeather(mWeatherInfo);
			WeatherUpdater.newInstance().startCityUpdate(0x00, true);
			locationCityInitialized = true;
		}else{
			locationCityInitialized = false;
		}
		return locationCityInitialized;
	}

}

/*
 * Builds and posts the app's ongoing weather notification for the current city.
 * showResidentNotification picks the city's weather info and a small icon and ticker. It then asks
 * buildWeatherViews for a collapsed and an expanded RemoteViews, chosen by the info's show type
 * among updating, needs-update, no-city and full-weather layouts. On API 16 and up with extended
 * notifications enabled, it posts a Builder notification whose big view gets three forecast cells
 * from fillForecastItem; otherwise it posts a plain ongoing one. applyTextColorAndBackground tints
 * views from the saved color settings, and posts use id 100, so each call replaces the previous
 * notification.
 */
package com.dradenix.tcl.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.data.enumdata.UNIT_SPEED;
import com.dradenix.tcl.data.enumdata.UNIT_TEMP;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.CityWeatherInfo.ShowType;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.data.weather.WeatherDayDetailInfo;
import com.dradenix.tcl.data.weather.WeatherTrendInfo;
import com.dradenix.tcl.util.ImmersiveStatusBar;
import com.dradenix.tcl.util.ResUtil;
import com.dradenix.tcl.util.SmartBarUtils;
import com.dradenix.tcl.util.UiUtil;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.log.MojiLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知栏显示的service
 */
public class NotifyService extends Service {

	// 当前手机的SDK版本
	public static final int sdkVersion = Build.VERSION.SDK_INT;

	/**
	 * Ordinals index the layout lists built in showResidentNotification: Normal (0) holds the
	 * layout used from API 9 up, LowLevel (1) the one for older versions.
	 */
	public static enum NotifyPhone {
		Normal,
		LowLevel,
		end,
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * The service is only started, never bound, so binding yields no interface.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Posts the notification and stops itself only when the notification setting is on; otherwise
	 * nothing is posted and stopSelf is not called.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (Gl.isNotifyCheckbox()) {
			showResidentNotification(this);
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Creates views for a layout in the app's own package, taking the package name from the
	 * application context rather than from the caller.
	 */
	private static RemoteViews buildRemoteViews(int layoutID) {
		Context application = Gl.getAppContext();
		return new RemoteViews(application.getPackageName(), layoutID);
	}

	/**
	 * NewApi is suppressed because the Builder path runs only after an explicit SDK check.
	 */
	@SuppressLint("NewApi")
	public static void showResidentNotification(final Context context) {
		Gl.getAppContext();
		NotificationManager notification = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
		List<RemoteViews> listViewCollapse = new ArrayList<>();
		// Screens wider than 320, as UiUtil measures them, get the wide collapsed layout; 320 or
		// less gets the narrow one.
		boolean Normalok = UiUtil.getScreenWidth() > 320;
		if (Normalok == true) {
			// Adding by ordinal works only in this order: ArrayList.add(index, ...) needs the
			// index to be no larger than the current size, so Normal (0) must go in before
			// LowLevel (1).
			listViewCollapse.add(NotifyPhone.Normal.ordinal(), buildRemoteViews(R.layout.notification_view1_new));
		} else {
			listViewCollapse.add(NotifyPhone.Normal.ordinal(), buildRemoteViews(R.layout.notification_view1_narrow));
		}

		listViewCollapse.add(NotifyPhone.LowLevel.ordinal(), buildRemoteViews(R.layout.notification_view_new));

		List<RemoteViews> listViewExpand = new ArrayList<>();
		listViewExpand.add(NotifyPhone.Normal.ordinal(), buildRemoteViews(R.layout.notification_view1_expand_new));
		listViewExpand.add(NotifyPhone.LowLevel.ordinal(), buildRemoteViews(R.layout.notification_view_expand_new));

		MojiLog.debug("NotifyService", "showResidentNotification");
		CityWeatherInfo weatherInfo;
		// With no cities saved, a blank info marked ST_NOSET makes buildWeatherViews pick the
		// no-city layout.
		if (WeatherData.getCityCount() == 0) {
			weatherInfo = new CityWeatherInfo();
			weatherInfo.mShowType = ShowType.ST_NOSET;
		} else {
			weatherInfo = WeatherData.getCityInfo(Gl.getLastForceCityIndex());
		}
		// 默认的icon
		int iconResId = R.drawable.wna;
		// The ticker stays empty and the icon stays wna unless the info is updating (icon only) or
		// has displayable data (icon and current temperature).
		String tickerText = "";
		if (weatherInfo.mShowType == ShowType.ST_UPDATING) {
			iconResId = UiUtil.getWeatherIconRes(weatherInfo.mWeatherMainInfo.mWeatherId, UiUtil.isDay(weatherInfo));
		} else if ((weatherInfo.mShowType == ShowType.ST_OK || (weatherInfo.mShowType == ShowType.ST_NEED_BE_UPDATE))
				&& (Gl.isVersionChanged() || weatherInfo.mWeatherMainInfo.mLastUpdateTime.length() > 0)) {

			int temp = weatherInfo.mWeatherMainInfo.mCurrentTemperature;
			// -100 marks a missing current temperature and leaves the ticker empty.
			tickerText = temp == -100 ? "" : UNIT_TEMP.getValueStringByCurrentUnitTemp(temp, true);
			iconResId = UiUtil.getWeatherIconRes(weatherInfo.mWeatherMainInfo.mWeatherId, UiUtil.isDay(weatherInfo));
		}

		// Each call takes views from its own list, so the collapsed and expanded views are
		// separate objects. Both are null for an ST_OK info with no update time and no version
		// change, because no branch of buildWeatherViews matches that case.
		RemoteViews remoteViewsCollapse = buildWeatherViews(weatherInfo, listViewCollapse);
		RemoteViews remotViewsExpand = buildWeatherViews(weatherInfo, listViewExpand);

		// The big content view needs API 16; older versions, or a disabled extend setting, fall
		// back to a single collapsed view.
		if ((sdkVersion >= 16) && Gl.isExtendNotification()) {

			Notification notify = new Notification.Builder(context).setSmallIcon(iconResId).setAutoCancel(false).setOngoing(true)
					.setWhen(System.currentTimeMillis()).setTicker(tickerText).setPriority(Notification.PRIORITY_MAX).build();
			notify.contentIntent = createContentIntent(context);
			notify.contentView = remoteViewsCollapse;
			notify.bigContentView = remotViewsExpand;
			// Forecast cells are filled only on the expanded view, from trend entries 2 to 4.
			if (remotViewsExpand != null) {
				fillForecastItem(weatherInfo, remotViewsExpand, 2);
				fillForecastItem(weatherInfo, remotViewsExpand, 3);
				fillForecastItem(weatherInfo, remotViewsExpand, 4);
			}
			try {
				// The fixed id 100 makes a repeat post replace the same ongoing notification
				// instead of adding another.
				notification.notify(100, notify);
			} catch (Exception e) {
				MojiLog.warn("NotifyService", "NOTIFY ERROR:", e);
			}
		} else {
			// Pre-16 path: the deprecated constructor with a null ticker, made sticky by setting
			// the flags by hand.
			@SuppressWarnings("deprecation")
			Notification androidNotify = new Notification(iconResId, null, System.currentTimeMillis());

			/* 设置点击跳转*/
			androidNotify.contentIntent = createContentIntent(context);
			androidNotify.contentView = remoteViewsCollapse;
			// 设置发出通知并常驻通知栏
			androidNotify.flags |= Notification.FLAG_NO_CLEAR;
			androidNotify.flags |= Notification.FLAG_ONGOING_EVENT;
			try {
				// 发出通知并常驻通知栏
				notification.notify(100, androidNotify);
			} catch (Exception e) {
				MojiLog.error("NotifyService", "", e);
			}
		}

	}

	/**
	 * Opens the main activity from the notification, with extras marking the notification as the
	 * source.
	 */
	private static PendingIntent createContentIntent(Context context) {
		/* 设置点击跳转*/
		Intent intent = new Intent();
		// A data URI that is new on each call makes every Intent differ under Intent.filterEquals.
		// PendingIntent.getActivity, with request code 0 and no flags, therefore builds a new
		// PendingIntent instead of returning an existing one that carries older extras.
		intent.setData(Uri.parse("custom://" + SystemClock.elapsedRealtime()));
		intent.setClass(context, Gl.getMainActivityClass());
		intent.putExtra("isNeedCheckNotify", false);
		intent.putExtra("where_for_cs", "notify");
		intent.putExtra("Intent_From", "notify");
		return PendingIntent.getActivity(context, 0, intent, 0);
	}

	/**
	 * Fills one of the three forecast cells in the expanded view: idx 2, 3 and 4 map to cells 1, 2
	 * and 3, and any other idx leaves all three ids at 0.
	 */
	private static void fillForecastItem(CityWeatherInfo weatherData, RemoteViews views, int idx) {

		int textWeekId = 0, imageId = 0, textTemId = 0;
		switch (idx) {
			case 2:
				textWeekId = R.id.tv_weekday_1;
				imageId = R.id.iv_weather_icon_1;
				textTemId = R.id.tv_temp_range_1;
				break;
			case 3:
				textWeekId = R.id.tv_weekday_2;
				imageId = R.id.iv_weather_icon_2;
				textTemId = R.id.tv_temp_range_2;
				break;
			case 4:
				textWeekId = R.id.tv_weekday_3;
				imageId = R.id.iv_weather_icon_3;
				textTemId = R.id.tv_temp_range_3;
				break;

			default:
				break;
		}

		// Null data or a null trend list leaves the cells as they are.
		if ((weatherData == null) || (weatherData.mWeatherTrendInfoList == null)) {
			return;
		}
		List<WeatherTrendInfo> infoItem = weatherData.mWeatherTrendInfoList;
		if (infoItem.size() > idx) {
			// Reads trend entry idx directly, so idx 2 shows the third entry; a shorter list leaves
			// the cell as it is.
			WeatherTrendInfo info = infoItem.get(idx);
			applyTextColorAndBackground(views, textWeekId, textTemId);
			views.setImageViewResource(imageId, UiUtil.getWeatherIconRes(info.mHightWeatherID, true));
			// mWeek is 1-based: a value of 1 picks element 0 of week_array.
			views.setTextViewText(textWeekId, Gl.getAppContext().getResources().getStringArray(R.array.week_array)[info.mWeek - 1]);
			// 100 marks a missing high or low and shows as "--"; the cell reads low/high, for
			// example "--/" plus the high when only the low is missing.
			String temp1 = info.mHighTemperature == 100 ? "--" : UNIT_TEMP.getValueStringByCurrentUnitTemp(info.mHighTemperature,
					true);
			String temp0 = info.mLowTemperature == 100 ? "--" : UNIT_TEMP.getValueStringByCurrentUnitTemp(info.mLowTemperature,
					true);
			views.setTextViewText(textTemId, temp0 + "/" + temp1);
		}
	}

	/**
	 * Picks the layout by show type, checked in this order: updating; needs update with no update
	 * time yet; any type other than OK or needs update (no city); then full weather when the
	 * version changed or an update time exists. ST_OK matching none of these returns null. Only
	 * the full-weather branch takes views from listViews; the other branches build fresh views.
	 */
	private static RemoteViews buildWeatherViews(CityWeatherInfo weatherData, List<RemoteViews> listViews) {
		RemoteViews remoteView = null;
		// Color index 0 on API below 9 selects the plain no-data and no-city layouts; every other
		// case gets the variant ending in 1.
		int color = Gl.getNotifyColorIndex();
		String updateTime = "";
		if (weatherData.mShowType == ShowType.ST_UPDATING) {
			int WeatherID = 0;
			// Day or night comes from the stored info of the last force city, not from
			// weatherData.
			CityWeatherInfo cityInfo = WeatherData.getCityInfo(Gl.getLastForceCityIndex());
			boolean isDay = UiUtil.isDay(cityInfo);
			WeatherID = weatherData.mWeatherMainInfo.mWeatherId;
			int drawableId = UiUtil.getWeatherIconRes(WeatherID, isDay);

			int id = ((sdkVersion < 9) && (color == 0)) ? R.layout.notification_no_data : R.layout.notification_no_data1;// 无图标背景色
			remoteView = new RemoteViews(Gl.getAppContext().getPackageName(), id);
			// On special ROMs, or status bars that support translucency or immersion, the icon
			// background becomes a transparent drawable.
			if (Util.isSpecialRom() || ImmersiveStatusBar.isTranslucentSupported() || ImmersiveStatusBar.isImmersiveSupported()) {
				remoteView.setImageViewResource(R.id.iv_no_data_icon_bg, R.drawable.notif_icon_bg_transparent);
			}
			applyTextColorAndBackground(remoteView, R.id.tv_no_data_city_name, R.id.tv_update_state_str, R.id.tv_no_net_update);
			String cityName = weatherData.mCityName;
			remoteView.setImageViewResource(R.id.iv_no_data_icon, drawableId);
			remoteView.setTextViewText(R.id.tv_no_data_city_name, cityName);
			remoteView.setTextViewText(R.id.tv_update_state_str, Gl.getAppContext().getResources().getString(R.string.weather_updating));
		}
		else if ((weatherData.mShowType == ShowType.ST_NEED_BE_UPDATE) && (weatherData.mWeatherMainInfo.mLastUpdateTime.length() == 0)) {

			// Reached for needs-update info that was never updated: the city name and an update
			// prompt are shown, with no weather icon.
			int id = ((sdkVersion < 9) && (color == 0)) ? R.layout.notification_no_data : R.layout.notification_no_data1;// 无图标背景色
			remoteView = new RemoteViews(Gl.getAppContext().getPackageName(), id);
			if (Util.isSpecialRom() || ImmersiveStatusBar.isTranslucentSupported() || ImmersiveStatusBar.isImmersiveSupported()) {
				remoteView.setImageViewResource(R.id.iv_no_data_icon_bg, R.drawable.notif_icon_bg_transparent);
			}
			applyTextColorAndBackground(remoteView, R.id.tv_no_data_city_name, R.id.tv_update_state_str, R.id.tv_no_net_update);
			String city = weatherData.mCityName;
			remoteView.setTextViewText(R.id.tv_no_data_city_name, city);
			remoteView.setTextViewText(R.id.tv_update_state_str, Gl.getAppContext().getResources().getString(R.string.notification_enter_update));
		} else if ((weatherData.mShowType != ShowType.ST_OK) && (weatherData.mShowType != ShowType.ST_NEED_BE_UPDATE)) {
			int id = ((sdkVersion < 9) && (color == 0)) ? R.layout.notification_no_city : R.layout.notification_no_city1;// 无图标背景色
			remoteView = new RemoteViews(Gl.getAppContext().getPackageName(), id);
			applyTextColorAndBackground(remoteView, R.id.tv_no_city);
			if (Util.isSpecialRom() || ImmersiveStatusBar.isTranslucentSupported() || ImmersiveStatusBar.isImmersiveSupported()) {
				remoteView.setImageViewResource(R.id.iv_no_city_icon_bg, R.drawable.notif_icon_bg_transparent);
			}
		} else if (Gl.isVersionChanged() || (weatherData.mWeatherMainInfo.mLastUpdateTime.length() > 0)) {
			// Full-weather branch.
			String cityName = weatherData.mWeatherMainInfo.mCityName;
			int temp = weatherData.mWeatherMainInfo.mCurrentTemperature;
			// Sentinels: -100 for the current temperature, -274 for the low and 100 for the high
			// each become an empty string. The current value passes true to the unit formatter and
			// the range values pass false; the short unit is appended to the range values when
			// they are shown.
			String currTmprt = temp == -100 ? "" : UNIT_TEMP.getValueStringByCurrentUnitTemp(temp, true);

			temp = weatherData.mWeatherMainInfo.mLowTemperature;
			String lowTmp = temp == -274 ? "" : UNIT_TEMP.getValueStringByCurrentUnitTemp(temp, false);

			temp = weatherData.mWeatherMainInfo.mHighTemperature;
			String highTmp = temp == 100 ? "" : UNIT_TEMP.getValueStringByCurrentUnitTemp(temp, false);

			String weatherDesc = weatherData.mWeatherMainInfo.mWeatherDescription;

			String SolarDate = weatherData.mWeatherMainInfo.mSolarUpdateDate;
			String updateTimes = weatherData.mWeatherMainInfo.mLastUpdateTime;
			String timezone = weatherData.mWeatherMainInfo.mTimezone;
			// The publish time is shown only when the solar date, update time and timezone are all
			// non-empty; otherwise updateTime stays empty.
			if ((SolarDate != null) && (updateTimes != null) && (timezone != null) && (SolarDate.length() > 0)
					&& (updateTimes.length() > 0) && timezone.length() > 0) {
				// Tries the stored update millis first. If that gives empty text, it rebuilds a
				// timestamp from the solar date, with '/' turned into '-', then a space, then the
				// update time.
				String vlue = Util.getPublishTimeText(weatherData.mWeatherMainInfo.mUpdateTimeMillis, timezone);
				if (vlue.length() == 0) {
					String update = SolarDate.replace("/", "-") + " " + updateTimes;
					vlue = Util.getPublishTimeByDate(update, timezone);
				}

				// The ago_publish_out text is shown alone. Any other text gets the publish suffix,
				// separated by a space only in English.
				if (vlue.equals(ResUtil.getString2(R.string.ago_publish_out))) {
					updateTime = vlue;
				} else {
					String vive = "";
					if (Gl.isEnglishLanguage()) {
						vive = " ";
					} else {
						vive = "";
					}
					updateTime = vlue + vive + Gl.getAppContext().getResources().getString(R.string.publish);
				}
			}
			String speclimit = "";
			if (!weatherData.mWeatherDayDetailInfoList.isEmpty()) {
				speclimit = getLimitText(weatherData);
			}

			String pmDesc = weatherData.mPMInfo.mAqiGrade;
			String pmQuality = weatherData.mPMInfo.mQualityDescribe;
			String windDir = weatherData.mWeatherMainInfo.mWindDirection;
			String windLevel = weatherData.mWeatherMainInfo.mWindLevel;
			// Concatenation turns the numeric quality index into display text.
			String pmValue = weatherData.mPMInfo.mQualityIndex + "";
			CityWeatherInfo cityInfo = WeatherData.getCityInfo(Gl.getLastForceCityIndex());
			boolean isDay = UiUtil.isDay(cityInfo);

			int WeatherID = weatherData.mWeatherMainInfo.mWeatherId;
			int iconResId = UiUtil.getWeatherIconRes(WeatherID, isDay);
			// API below 9 uses the LowLevel layout and later versions use Normal; in the collapsed
			// list, the Normal entry is already wide or narrow by screen width.
			if (sdkVersion < 9) {
				remoteView = listViews.get(NotifyPhone.LowLevel.ordinal());
				MojiLog.debug("NotifyService", "API<9");
			} else {
				remoteView = listViews.get(NotifyPhone.Normal.ordinal());
			}

			applyTextColorAndBackground(remoteView, R.id.tv_curr_city, R.id.tv_curr_tmp, R.id.tv_tmp_publish_time, R.id.tv_curr_describe,
					R.id.tx_air_pollution3, R.id.tx_air_pollution2, R.id.tv_curr_tmp_high, R.id.tv_curr_tmp_low, R.id.tv_special_weather);
			// Devices with a smart bar, or a translucent or immersive status bar, get a
			// transparent icon background.
			if (SmartBarUtils.hasSmartBar() || ImmersiveStatusBar.isTranslucentSupported() || ImmersiveStatusBar.isImmersiveSupported()) {

				MojiLog.debug("code", "小米机型Build.DEVICE+" + Build.DEVICE + ",Build.MODEL+" + Build.MODEL + ",Build.BRAND+" + Build.BRAND);
				remoteView.setImageViewResource(R.id.iv_view_icon_bg, R.drawable.notif_icon_bg_transparent);
			}

			remoteView.setImageViewResource(R.id.iv_curr_icon, iconResId);
			remoteView.setTextViewText(R.id.tv_curr_city, cityName);
			// Special weather hides the temperature range and shows the part of mTips before the
			// first "||", so "A||B" shows "A". An empty first part leaves the layout's own text.
			if (weatherData.mWeatherMainInfo.mIsSpecialWeather) {
				remoteView.setViewVisibility(R.id.ll_curr_tmp_range, View.GONE);
				remoteView.setViewVisibility(R.id.tv_special_weather, View.VISIBLE);
				String[] cur = weatherData.mWeatherMainInfo.mTips.split("\\|\\|");
				if (!"".equals(cur[0])) {
					remoteView.setTextViewText(R.id.tv_special_weather, cur[0]);
				}
			} else {
				remoteView.setViewVisibility(R.id.ll_curr_tmp_range, View.VISIBLE);
				remoteView.setViewVisibility(R.id.tv_special_weather, View.GONE);
				remoteView.setViewVisibility(R.id.tv_curr_tmp_high, View.VISIBLE);
				remoteView.setViewVisibility(R.id.tv_curr_tmp_low, View.VISIBLE);
				remoteView.setTextViewText(R.id.tv_curr_tmp_high, highTmp + ResUtil.getString2(R.string.tempurature_unit_short));
				remoteView.setTextViewText(R.id.tv_curr_tmp_low, lowTmp + ResUtil.getString2(R.string.tempurature_unit_short));
			}

			remoteView.setTextViewText(R.id.tv_tmp_publish_time, updateTime);
			remoteView.setTextViewText(R.id.tv_curr_describe, weatherDesc + " " + currTmprt);

			// With air-quality text present, the level image, index and quality text replace the
			// wind texts; without it, the reverse.
			if ((pmQuality != null) && (pmQuality.length() != 0)) {
				remoteView.setViewVisibility(R.id.notification_air_level_img, View.VISIBLE);
				remoteView.setViewVisibility(R.id.tx_air_pollution2, View.GONE);
				remoteView.setViewVisibility(R.id.tx_air_pollution3, View.GONE);

				remoteView.setViewVisibility(R.id.tx_air_pollution0, View.VISIBLE);
				remoteView.setViewVisibility(R.id.tx_air_pollution1, View.VISIBLE);
				remoteView.setTextViewText(R.id.tx_air_pollution1, pmValue);
				int position = 0;
				// mAqiGrade becomes the level only when it is numeric; a non-numeric grade or a
				// parse failure leaves 0.
				if (Util.isNumeric(pmDesc)) {
					try {
						position = Integer.parseInt(pmDesc);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Levels 1 to 5 pick images level1 to level5, 6 reuses level5, and any other
				// value, including 0, picks level7. The image changes only outside English, while
				// the quality text is set in every case.
				if (position == 1) {
					MojiLog.debug("NotifyService", pmQuality + "...." + position);
					if (!(Gl.isEnglishLanguage())) {
						remoteView.setImageViewResource(R.id.notification_air_level_img, R.drawable.notif_level1);
					}

					remoteView.setTextViewText(R.id.tx_air_pollution0, pmQuality);
				}

				else if (position == 2) {
					MojiLog.debug("NotifyService", pmQuality + "...." + position);
					if (!(Gl.isEnglishLanguage())) {
						remoteView.setImageViewResource(R.id.notification_air_level_img, R.drawable.notif_level2);
					}

					remoteView.setTextViewText(R.id.tx_air_pollution0, pmQuality);
				} else if (position == 3) {
					MojiLog.debug("NotifyService", pmQuality + "...." + position);
					if (!(Gl.isEnglishLanguage())) {
						remoteView.setImageViewResource(R.id.notification_air_level_img, R.drawable.notif_level3);
					}

					remoteView.setTextViewText(R.id.tx_air_pollution0, pmQuality);
				}

				else if (position == 4) {
					MojiLog.debug("NotifyService", pmQuality + "...." + position);
					if (!(Gl.isEnglishLanguage())) {
						remoteView.setImageViewResource(R.id.notification_air_level_img, R.drawable.notif_level4);
					}

					remoteView.setTextViewText(R.id.tx_air_pollution0, pmQuality);
				}

				else if (position == 5) {
					MojiLog.debug("NotifyService", pmQuality + "...." + position);
					if (!(Gl.isEnglishLanguage())) {
						remoteView.setImageViewResource(R.id.notification_air_level_img, R.drawable.notif_level5);
					}

					remoteView.setTextViewText(R.id.tx_air_pollution0, pmQuality);
				}

				else if (position == 6) {
					MojiLog.debug("NotifyService", pmQuality + "...." + position);
					if (!(Gl.isEnglishLanguage())) {
						remoteView.setImageViewResource(R.id.notification_air_level_img, R.drawable.notif_level5);
					}

					remoteView.setTextViewText(R.id.tx_air_pollution0, pmQuality);
				} else {
					MojiLog.debug("NotifyService", pmQuality + "...." + position);
					if (!(Gl.isEnglishLanguage())) {
						remoteView.setImageViewResource(R.id.notification_air_level_img, R.drawable.notif_level7);
					}

					remoteView.setTextViewText(R.id.tx_air_pollution0, pmQuality);
				}
			} else {
				// The level image is made INVISIBLE rather than GONE, so it keeps its space while
				// the wind direction and wind description show.
				remoteView.setViewVisibility(R.id.notification_air_level_img, View.INVISIBLE);
				remoteView.setViewVisibility(R.id.tx_air_pollution2, View.VISIBLE);
				remoteView.setViewVisibility(R.id.tx_air_pollution3, View.VISIBLE);
				remoteView.setViewVisibility(R.id.tx_air_pollution0, View.GONE);
				remoteView.setViewVisibility(R.id.tx_air_pollution1, View.GONE);
				// An empty wind direction leaves the layout's own text.
				if ((windDir != null) && (windDir.length() != 0)) {
					remoteView.setTextViewText(R.id.tx_air_pollution2, windDir);
				}

				remoteView.setTextViewText(R.id.tx_air_pollution3, UNIT_SPEED.getWindDescription(windLevel, weatherData.mWeatherMainInfo.mWindSpeeds));
			}
		}

		return remoteView;
	}

	/**
	 * Only today's day-detail entry (the second: the list starts with yesterday) is used, in this
	 * order: other info, limit tail numbers, car limit, then the no-limit text when mLimit is "1".
	 */
	private static String getLimitText(CityWeatherInfo texvalue) {
		WeatherDayDetailInfo weatherData = texvalue.mWeatherDayDetailInfoList.get(1);
		String text = "";
		if (!Util.isEmpty(weatherData.mOtherInfo)) {
			// Without a full-width colon, indexOf gives -1 and substring(0) keeps the whole text;
			// otherwise only the text after the first colon remains.
			int p = weatherData.mOtherInfo.indexOf("：");
			text = weatherData.mOtherInfo.substring(p + 1);
		}
		else if (!Util.isEmpty(weatherData.mLimitTn)) {
			// Trims, then keeps the first comma-separated item, so "1,6" gives "1".
			text = weatherData.mLimitTn.trim().split(",")[0];
		}
		else if (!Util.isEmpty(weatherData.mCarLimit)) {
			text = weatherData.mCarLimit;
		}
		else if ((texvalue.mWeatherMainInfo != null) && "1".equals(texvalue.mWeatherMainInfo.mLimit)) {
			text = ResUtil.getString2(R.string.no_limit_number);
		}
		return text;

	}

	/**
	 * Maps a text color index to a resolved color value: 1 gray, 2 gold, 3 green. Any other index
	 * gives 0.
	 */
	private static int getNotifyColor(int color) {
		int resId = 0;
		switch (color) {
		case 1: {
			resId = Gl.getAppContext().getResources().getColor(R.color.notify_gray);
			break;
		}

		case 2: {
			resId = Gl.getAppContext().getResources().getColor(R.color.notify_gold);
			break;
		}

		case 3: {
			resId = Gl.getAppContext().getResources().getColor(R.color.notify_green);
			break;
		}

		}
		return resId;
	}

	/**
	 * Applies the saved text color to each given text view id and the saved background to the
	 * layout's background images. When both settings are 0, the layout keeps its own look.
	 */
	private static void applyTextColorAndBackground(RemoteViews view, int... resId) {
		int textColor = Gl.getNotifyColorIndex();
		int textBackground = Gl.getNotifyBackColor();
		// When the bottom background is hidden, only the top background image is changed.
		boolean flag = Util.isBottomBackgroundHidden();
		if ((textColor == 0) && (textBackground == 0)) {
			return;
		}

		// The null check comes after the settings check, so callers may pass a missing view.
		if (view == null) {
			return;
		}

		if (textColor != 0) {
			int color = getNotifyColor(textColor);
			for (int id : resId) {
				// Each id is tinted inside its own try, so a failure on one id is logged and the
				// remaining ids are still tinted.
				try {
					view.setTextColor(id, color);
				} catch (Exception e) {
					MojiLog.error("NotifyService", "", e);
				}
			}
		}
		// Background 0 is reached only with a nonzero text color, because both values at 0
		// returned early. Indices 0 to 3 give black, gray, white top and bottom, or transparent;
		// any other value leaves the images as they are.
		if (textBackground == 0) {
			view.setImageViewResource(R.id.iv_bakcground, R.color.black);
			if (!flag) {
				view.setImageViewResource(R.id.iv_bakcground_bottom, R.color.black);
			}
		}

		else if (textBackground == 1) {
			view.setImageViewResource(R.id.iv_bakcground, R.color.notify_back_color_gray_top);
			if (!flag) {
				view.setImageViewResource(R.id.iv_bakcground_bottom, R.color.notify_back_color_gray_top);
			}
		}

		else if (textBackground == 2) {
			view.setImageViewResource(R.id.iv_bakcground, R.color.notify_back_color_white_top);
			if (!flag) {
				view.setImageViewResource(R.id.iv_bakcground_bottom, R.color.notify_back_color_white_bottom);
			}
		}

		else if (textBackground == 3) {
			view.setImageViewResource(R.id.iv_bakcground, R.color.transparent);
			if (!flag) {
				view.setImageViewResource(R.id.iv_bakcground_bottom, R.color.transparent);
			}
		}

	}

}

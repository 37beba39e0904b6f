/*
 * Shows the tide detail page for one city and day: moon rise, set and phase, then one block per
 * observation port with a sea-level label, a range chart, a scrollable 24-hour curve and a
 * floating marker. Intent extras fill the title bar. applyStatusBarStyle sends the tide detail
 * request, and parseTideResponse turns the returned JSON into tideDataList and moonInfo. It then
 * calls insertTideExtremes, then updateMoonInfo, which calls populateTideViews to inflate the port
 * blocks. EventBus scroll events use an index into tideLayouts, which lines up with tideDataList
 * because both are filled in the same loop order.
 */
package com.dradenix.tcl.activity.main;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.activity.BaseFragmentActivity;
import com.dradenix.tcl.data.enumdata.TIDE_CITY_STAT;
import com.dradenix.tcl.data.event.CurveScrollEvent;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.MoonInfo;
import com.dradenix.tcl.data.weather.TideData;
import com.dradenix.tcl.data.weather.TideRangeData;
import com.dradenix.tcl.data.weather.TideTrend24Hour;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.event.EVENT_TAG;
import com.dradenix.tcl.event.EventManager;
import com.dradenix.tcl.network.TideAsyncClient;
import com.dradenix.tcl.util.MojiDateUtil;
import com.dradenix.tcl.util.ResUtil;
import com.dradenix.tcl.util.UiUtil;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.draw.CurveDrawer;
import com.dradenix.tcl.util.draw.DataPointsConvertor;
import com.dradenix.tcl.util.log.MojiLog;
import com.dradenix.tcl.view.TideCurveView;
import com.dradenix.tcl.view.TideFloatView;
import com.dradenix.tcl.view.TideTrendView;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TideDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
	private final String tag = TideDetailActivity.class.getSimpleName();

	/** 顶部menu **/
	private TextView dateTitleView;
	/**
	 * Moon name and one-word caption arrays are read once, when the activity is built;
	 * updateMoonInfo picks from them with moon phase minus one.
	 */
	private final String[] moonNames = Gl.getAppContext().getResources().getStringArray(R.array.moon_name_array);
	private final String[] moonOneWords = Gl.getAppContext().getResources().getStringArray(R.array.moon_one_word_array);
	private TextView moonRiseView;
	private TextView moonSetView;
	private ImageView moonImageView;
	private TextView moonNameView;
	private TextView moonOneWordView;
	private LinearLayout moonLayout;
	private LinearLayout dataContainer;
	LinearLayout loadLayout, refreshLayout, contentLayout;
	private LinearLayout rootLayout;

	private LinearLayout noMoonPhaseLayout;
	LinearLayout noTideDataLayout;

	private FrameLayout frameLayout;

	private ScrollView scrollView;

	private MoonInfo moonInfo = new MoonInfo();
	/**
	 * One entry per port in the response's details array, in response order; views and scroll
	 * events look it up by the same index.
	 */
	List<TideData> tideDataList = new ArrayList<TideData>();
	/**
	 * Inflated port blocks, added in the same order as tideDataList, so index i here is port i
	 * there.
	 */
	List<LinearLayout> tideLayouts = new ArrayList<LinearLayout>();

	private List<RelativeLayout> trendLayouts = new ArrayList<RelativeLayout>();

	int cityId;
	private long time;

	private String date;
	private String week;
	private String cityName;

	private final int indexZero = 0;
	private final int indexOne = 1;

	float baseline;

	Handler handler = new TideScrollHandler(this);

	@Override
	protected void initEvents() {
		// The share menu is inflated into the title bar first. The default title view is then
		// removed and replaced by a custom bar pinned to the bottom, so titleName must be looked
		// up again after the new bar is added.
		findTitleViews();
		View rightView = LayoutInflater.from(this).inflate(R.layout.pm_index_menu, titleBar, false);
		ImageButton moreIB = (ImageButton) rightView.findViewById(R.id.btn_share);
		moreIB.setOnClickListener(this);
		addTitleBarView(rightView);

		titleBar.setBackgroundResource(R.drawable.clear);
		titleName = (TextView) findViewById(R.id.tv_title_name);
		titleBar.removeView(titleName);
		//增加titlebar

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.title_bar_height));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

		View view = LayoutInflater.from(this).inflate(R.layout.tide_detail_title_bar, null);
		titleBar.addView(view, layoutParams);


		dateTitleView = (TextView) findViewById(R.id.tv_title_date);
		titleName = (TextView) findViewById(R.id.tv_title_name);
		titleName.setTextColor(ResUtil.getColor2(R.color.white));
		// vivo 机型单独设置标题字号

		if ("vivo".equalsIgnoreCase(Build.BRAND.trim())) {
			titleName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
		}
		titleName.setSelected(true);
		// Missing extras fall back to null strings and zero numbers. time is treated as epoch
		// milliseconds and passed straight to Date.
		Intent intent = getIntent();
		date = intent.getStringExtra("date");
		cityName = intent.getStringExtra("city");
		week = intent.getStringExtra("week");
		time = intent.getLongExtra("time", 0);
		cityId = intent.getIntExtra("cityId", 0);
		titleName.setText(cityName);
		Date dateday = new Date(time);
		// English shows the abbreviated month and day, other languages the Chinese month-day
		// pattern; the weekday from the intent is appended after a space in both.
		if (Gl.isEnglishLanguage()) {
			dateTitleView.setText(MojiDateUtil.formatDate(dateday, "MMM dd") + " " + week);
		} else {
			dateTitleView.setText(MojiDateUtil.formatDate(dateday, "M月d日") + " " + week);
		}
		backButton = (ImageView) findViewById(R.id.iv_title_back);
		backButton.setOnClickListener(this);
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_tide_details);
	}

	@Override
	protected void initViews() {
		super.initViews();

	}

	@Override
	protected void initWindow() {
		// Apart from the window style call, this step only caches the moon, loading, content and
		// container views that later methods fill or toggle.
		Util.initWindowStyle(this);
		moonRiseView = (TextView) findViewById(R.id.moon_rise_time);
		moonSetView = (TextView) findViewById(R.id.moon_set_time);
		moonImageView = (ImageView) findViewById(R.id.tide_detail_moon_iv);
		moonNameView = (TextView) findViewById(R.id.tide_detail_moon_name);
		moonOneWordView = (TextView) findViewById(R.id.tide_detail_one_word);
		moonLayout = (LinearLayout) findViewById(R.id.tide_detail_moon_ll);
		noMoonPhaseLayout = (LinearLayout) findViewById(R.id.tide_detail_null_moonPhase_ll);

		dataContainer = (LinearLayout) findViewById(R.id.tide_detail_data_container_ll);
		loadLayout = (LinearLayout) findViewById(R.id.tide_detail_layout_load);
		refreshLayout = (LinearLayout) findViewById(R.id.tide_detail_layout_refresh);
		contentLayout = (LinearLayout) findViewById(R.id.tide_detail_content);

		frameLayout = (FrameLayout) findViewById(R.id.tide_detail_fl);
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		rootLayout = (LinearLayout) findViewById(R.id.tide_detail_ll);
		noTideDataLayout = (LinearLayout) findViewById(R.id.tide_detail_no_tide_data_ll);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initListeners() {
		// Three taps or touches are wired here: the no-data panel, the refresh panel and scrolling
		// on the outer scroll view, each to a listener that holds this activity.
		noTideDataLayout.setOnClickListener(new TideShowListener(this));
		refreshLayout.setOnClickListener(new TideBackListener(this));
		scrollView.setOnTouchListener(new TideSlideTouchListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A page-show event is sent with the city's stat index as its value and the city id as a
		// JSON attribute. If putting the id fails, the event still goes out with an empty
		// attributes object.
		int pgeIndex = TIDE_CITY_STAT.getIndexByCityId(cityId);
		JSONObject attributes = new JSONObject();
		try {
			attributes.put("cityid", cityId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		EventManager.getInstance().send(EVENT_TAG.WEATHER_TTIDE_PAGE_SHOW, "" + pgeIndex, attributes);
		// Registering here and unregistering in onDestroy keeps onEventMainThread active only
		// while the activity exists.
		EventBus.getDefault().register(this);
		// The loading panel stays visible and the content hidden until the response handling
		// switches them.
		loadLayout.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.INVISIBLE);
		applyStatusBarStyle();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventManager.getInstance().send(EVENT_TAG.WEATHER_TTIDE_PAGE_CLOSE, "" + cityId);
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Despite its name, this builds the tide detail request and sends it through TideAsyncClient
	 * with a response handler that holds this activity. Any exception, such as a missing city
	 * entry, is logged and no request is sent.
	 */
	final void applyStatusBarStyle() {
		try {
			JSONObject param = new JSONObject();
			CityWeatherInfo mCityWeatherInfo = WeatherData.getCityInfo(Gl.getLastForceCityIndex());
			// The intent date has its slashes replaced with dashes; a null or empty date is sent
			// as null.
			param.put("date", formatDateString(date));
			param.put("cityId", mCityWeatherInfo.getCityID());
			// Missing coordinates are sent as the string "0.0" rather than left out.
			if (Util.isEmpty(Gl.longitude)) {
				param.put("longitude", "0.0");
			} else {
				param.put("longitude", Gl.longitude);
			}
			if (Util.isEmpty(Gl.latitude)) {
				param.put("latitude", "0.0");
			} else {
				param.put("latitude", Gl.latitude);
			}
			TideAsyncClient.getTideDetail(this, param, new TideDataResponseHandler(this, this));

		} catch (Exception e) {
			MojiLog.debug("LQDEBUG", e.getMessage());
		}

	}

	/**
	 * Reads the optional moonInfo object and each port in details into TideData objects, then
	 * inserts high and low points and refreshes all views. An exception anywhere in the outer
	 * block is logged and the rest of the parse, including the view update, is skipped.
	 */
	void parseTideResponse(JSONObject response) {
		try {

			JSONArray details = response.optJSONArray("details");
			JSONObject moon = response.optJSONObject("moonInfo");
			int moonphase;
			String moonRiseString;
			String moonSetString;
			if (moon != null) {
				moonphase = moon.optInt("moonPhase");
				moonRiseString = moon.optString("moonRise");
				moonSetString = moon.optString("moonSet");
				// Raw moon times are cut down to hour and minute by extractMoonTime, which falls
				// back to the "no time" string when the text cannot be cut.
				moonRiseString = extractMoonTime(moonRiseString);
				moonSetString = extractMoonTime(moonSetString);
				moonInfo.setMoonPhase(moonphase);
				moonInfo.setMoonRise(moonRiseString);
				moonInfo.setMoonSet(moonSetString);
			}

			// An empty or missing details array adds nothing, so updateMoonInfo later shows the
			// no-data panel.
			if (details == null || details.length() == 0) {
			} else {

				for (int i = 0; i < details.length(); i++) {
					JSONObject detail = details.optJSONObject(i);
					JSONArray tidehours = detail.optJSONArray("tidehours");
					JSONArray tideranges = detail.optJSONArray("tideranges");
					JSONObject port = detail.optJSONObject("port");
					String portname = port.optString("name");
					String seaLevel = port.optString("seaLevel");
					// A port without a baseline keeps -1000, which becomes -100000 after the
					// times-100 scaling below. populateTideViews treats any value not above -666
					// as no baseline, so a real baseline of 1.25 m stored as 125 passes that test.
					double baselineDouble = -1000;//塞一个系统绝对未出现过的值，该值只会在是否有基准值时用来判断
					if (port.has("baseline")) {
						baselineDouble = port.optDouble("baseline");
					}
					TideData tideData = new TideData();
					tideData.setPortName(portname);// 观测点名
					tideData.setSeaLevel(seaLevel);//海平面高度
					tideData.setBaseline((int) (baselineDouble * 100f));
					for (int k = 0; k < tidehours.length(); k++) {
						TideTrend24Hour trend = new TideTrend24Hour();
						JSONObject hour = tidehours.optJSONObject(k);
						int houtString = hour.optInt("hour");
						int level = hour.optInt("level");
						long time = hour.optLong("timestamp");
						trend.setTime(time);
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(time);
						trend.setDate(MojiDateUtil.formatMonthDay(time * 1000L));
						// Hours 0 to 9 get a leading zero, so hour 7 becomes "07" plus the short
						// hour suffix, and 14 becomes "14" plus the suffix.
						if (houtString >= 0 && houtString <= 9) {
							trend.setHour("0" + houtString + getString(R.string.short_hour));
						} else {
							trend.setHour(houtString + getString(R.string.short_hour));
						}
						trend.setLevel(level);
						// Each hourly point carries the port baseline back in metres, the scaled
						// integer divided by 100.
						trend.setSeaLevel((float) tideData.getBaseline() / 100f);
						tideData.tideTrends.add(trend);
					}

					// Each high or low point keeps its hour and minute text in the port's city
					// time zone, such as "06:15", plus a yyyy-MM-dd day string. insertTideExtremes
					// later splits the hour out of that time text.
					for (int m = 0; m < tideranges.length(); m++) {
						TideRangeData tideRangeData = new TideRangeData();
						JSONObject objRange = tideranges.optJSONObject(m);
						int level = objRange.optInt("level");
						long timeTamp = objRange.optLong("timestamp");
						tideRangeData.setTime(timeTamp);
						String displayValue = formatTideTime(timeTamp);
						String displayDate = formatTideDate(timeTamp);
						tideRangeData.setDate(displayValue);
						tideRangeData.setLevel(level);
						tideRangeData.setDayDate(displayDate);
						tideData.tideRanges.add(tideRangeData);
					}
					tideDataList.add(tideData);

				}

			}
			// Inserting extremes has its own catch so that a failure there still lets the moon and
			// tide views be updated.
			try {
				insertTideExtremes();//插入高低潮
			} catch (Exception e) {
				MojiLog.debug("LQDEBUG", e.getMessage());
			}

			updateMoonInfo();//更新月相信息
		} catch (Exception e) {
			MojiLog.debug("LQDEBUG", e.getMessage());
		}
	}


	/**
	 * Returns the index of the trend point whose timestamp is nearest the current clock, or -1 for
	 * a null or empty list. Timestamps are stored in seconds, so each is scaled to milliseconds
	 * before the absolute difference is taken. On ties, the earlier index wins because only a
	 * strictly smaller gap replaces it.
	 */
	private static int findClosestTrendIndex(ArrayList<TideTrend24Hour> trends) {
		int index = -1;
		if (trends == null || trends.size() == 0) {
			return index;
		}
		long closestDate = -1;
		for (int j = 0; j < trends.size(); j++) {
			TideTrend24Hour trend = trends.get(j);
			long ts = trend.getTime() * 1000L;
			Date myDate = new Date();
			long interval = Math.abs(myDate.getTime() - ts);
			if (closestDate < 0 || interval < closestDate) {
				closestDate = interval;
				index = j;
			}
		}
		return index;
	}

	/**
	 * 将高低潮点插入24小时曲线数据
	 */
	private void insertTideExtremes() {
		for (int i = 0; i < tideDataList.size(); i++) {
			TideData tideData = tideDataList.get(i);
			ArrayList<TideRangeData> ranges = tideData.tideRanges;
			ArrayList<TideTrend24Hour> trends = tideData.tideTrends;
			int baseline = tideData.getBaseline();
			// Each range point is placed right after the first hourly point with the same hour.
			// For example, a 06:15 low goes after the "06" hour entry. The break stops a second
			// insert, and the insert only shifts entries after k, so the scan for that range ends
			// cleanly.
			for (int j = 0; j < ranges.size(); j++) {
				TideRangeData range = ranges.get(j);
				int level = range.getLevel();
				String rangeHour = range.getDate();
				int hour = Integer.parseInt(rangeHour.substring(0, rangeHour.indexOf(":")));
				long rangeTimeStamp = range.getTime();
				for (int k = 0; k < trends.size(); k++) {
					TideTrend24Hour trend = trends.get(k);
					int trendHour = Integer.parseInt(trend.getHour().substring(0, rangeHour.indexOf(":")));
					if (hour == trendHour) {
						TideTrend24Hour insertTideTrend = new TideTrend24Hour();
						insertTideTrend.setTime(rangeTimeStamp);
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(rangeTimeStamp);
						insertTideTrend.setDate(MojiDateUtil.formatMonthDay(rangeTimeStamp * 1000L));
						insertTideTrend.setHour(rangeHour);
						insertTideTrend.setLevel(level);
						// High or low is chosen by comparing the level with the baseline in the
						// same scaled units. For example, with a baseline of 125 a level of 180 is
						// labelled high and a level of 90 low. A port with the -100000 sentinel
						// labels every point high.
						if (level > baseline) {
							insertTideTrend.setContent(ResUtil.getString2(R.string.high_tide));
						} else {
							insertTideTrend.setContent(ResUtil.getString2(R.string.low_tide));
						}
						insertTideTrend.setSeaLevel((float) tideData.getBaseline() / 100f);
						trends.add(k + 1, insertTideTrend);
						break;
					}
				}
			}
		}

		// After insertion, the point nearest now is relabelled with the "now" string, but only if
		// its timestamp falls on today. scrollToNow later looks up that same label in the float
		// view's data points.
		for (int i = 0; i < tideDataList.size(); i++) {
			ArrayList<TideTrend24Hour> trends = tideDataList.get(i).tideTrends;
			int nowDataIndex = findClosestTrendIndex(trends);
			TideTrend24Hour trend = trends.get(nowDataIndex);
			long ts = trend.getTime();
			Date now = new Date(ts * 1000L);
			if (MojiDateUtil.isToday(now)) {
				trend.setHour(ResUtil.getString2(R.string.now));
			}

		}
	}

	/**
	 * The moon fields are named sunRise and sunSet locally but hold the moon rise and set strings.
	 * Empty values show the "no time" string.
	 */
	private void updateMoonInfo() {
		int phase = moonInfo.getMoonPhase();
		String sunRise = moonInfo.getMoonRise();
		String sunSet = moonInfo.getMoonSet();
		if (Util.isEmpty(sunRise)) {//设为无
			moonRiseView.setText(ResUtil.getString2(R.string.moon_time_null));
		} else {
			moonRiseView.setText(sunRise);
		}
		if (Util.isEmpty(sunSet)) {//设为无
			moonSetView.setText(ResUtil.getString2(R.string.moon_time_null));
		} else {
			moonSetView.setText(sunSet);
		}
		// Phases 1 to 8 map to array positions 0 to 7. Any other value, including the default when
		// the response has no moonInfo, hides the moon image, name and caption and centers the
		// remaining layout.
		if (phase < 1 || phase > 8) {//没有月相，隐藏月相视图，自然居中

			moonImageView.setVisibility(View.GONE);
			moonOneWordView.setVisibility(View.GONE);
			moonNameView.setVisibility(View.GONE);
			noMoonPhaseLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		} else {
			TypedArray moonImageArray = Gl.getAppContext().getResources().obtainTypedArray(R.array.moon_image_array);
			moonNameView.setText(moonNames[phase - 1]);
			int moonResId = moonImageArray.getResourceId(phase - 1, 0);
			moonImageView.setBackgroundResource(moonResId);
			moonOneWordView.setText(moonOneWords[phase - 1]);
			// The typed array is recycled right after its one resource id is read.
			moonImageArray.recycle();
		}

		if (tideDataList == null || tideDataList.size() == 0) {
			noTideDataLayout.setVisibility(View.VISIBLE);
			dataContainer.setVisibility(View.GONE);

		} else {
			populateTideViews();
		}
	}



	/**
	 * Builds one port block per TideData and adds it to dataContainer. A null entry, or a block
	 * whose curve view is missing, returns at once, so later ports are not shown and tideLayouts
	 * ends up shorter than tideDataList.
	 */
	private void populateTideViews() {
		if (tideDataList == null || tideDataList.size() == 0) {
		} else {
			for (int i = 0; i < tideDataList.size(); i++) {
				TideData tideData = tideDataList.get(i);
				if (tideData == null) {
					return;
				}
				TideCurveView curveView;
				LinearLayout contentView = (LinearLayout) getLayoutInflater().inflate(R.layout.tide_detail_watch_point_layout, null);
				TextView portName = (TextView) contentView.findViewById(R.id.tide_detail_port_name);
				TextView seaLevel = (TextView) contentView.findViewById(R.id.tide_detail_sea_level);
				curveView = (TideCurveView) contentView.findViewById(R.id.tide_curve_view);
				TideFloatView tideFloatView = (TideFloatView) contentView.findViewById(R.id.tide_float_view);
				HorizontalScrollView horizontalScrollView = (HorizontalScrollView) contentView.findViewById(R.id.scrollview_trend);
				RelativeLayout trendLayout = (RelativeLayout) contentView.findViewById(R.id.tide_detail_24hour_trend);

				LinearLayout tideDetailTrendLayout = (LinearLayout) contentView.findViewById(R.id.tide_detail_trend);


				TideTrendView trendView = (TideTrendView) contentView.findViewById(R.id.tide_detail_trend_view);

				ImageView trendSwitch = (ImageView) contentView.findViewById(R.id.tide_detail_btn_switch);
				ImageView divider = (ImageView) contentView.findViewById(R.id.tide_detail_divider);
				// Only the last port block hides its bottom divider.
				if (i == tideDataList.size() - 1) {
					divider.setVisibility(View.GONE);
				}
				portName.setText(tideData.getPortName());
				int baseline = tideData.getBaseline();
				if (baseline > -666) {
					seaLevel.setText(tideData.getSeaLevel());
				} else {//没有基准值
					seaLevel.setVisibility(View.INVISIBLE);
				}


				try {
					// A failure while setting range data on the trend view is logged, and the
					// block is still built.
					trendView.setRangeData(tideData.tideRanges, baseline);
				} catch (Exception e) {
					MojiLog.debug("LQDEBUG", e.getMessage());
				}

				if (curveView == null) {
					trendLayout.setVisibility(View.GONE);
					return;
				}

				// The curve shows the current-time marker only when the intent time is yesterday;
				// with a zero time the curve keeps its default.
				if (time != 0) {
					Date date = new Date(time);
					curveView.setShowCurrentTime(MojiDateUtil.isYesterday(date));
				}

				curveView.setTideData(tideData.tideTrends);
				ViewGroup.LayoutParams layoutParams = curveView.getLayoutParams();
				// Each trend point gets 51dp of width. For example, 24 hourly points plus 4
				// inserted extremes give 28 × 51 = 1428dp, which makes the curve scroll sideways.
				layoutParams.width = tideData.tideTrends.size() * UiUtil.dpToPx(51);
				curveView.setLayoutParams(layoutParams);
				// The float view's points are built from the same trend list as the curve, so its
				// offsets line up with the curve's x positions.
				tideFloatView.setDataPoints(DataPointsConvertor.convertTideData(tideData.tideTrends));//真正的数据生成
				// The 24-hour trend section starts collapsed. The toggle listener gets the port
				// index i and the views it shows, hides or scrolls.
				trendLayout.setVisibility(View.GONE);
				horizontalScrollView.getViewTreeObserver().addOnScrollChangedListener(new TideScrollChangedListener(this, horizontalScrollView, tideFloatView));
				tideDetailTrendLayout.setOnClickListener(new TideDetailToggleListener(this, trendLayout, horizontalScrollView, trendSwitch, i));
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				tideLayouts.add(contentView);
				trendLayouts.add(trendLayout);
				dataContainer.addView(contentView, layout);
			}
		}
	}
	/**
	 * With EventBus this method runs on the main thread. Only tide-type events whose position is
	 * -1 are handled, and the event's tide index selects the port block.
	 */
	public void onEventMainThread(CurveScrollEvent event) {
		if (event.mType == CurveDrawer.TYPE.TIDE && event.mPosition == -1) {
			int index = event.getmIndexForTide();
			if (index >= 0 && index < tideLayouts.size()) {//下标越界保护
				View view = tideLayouts.get(index);
				TideCurveView curveView = (TideCurveView) view.findViewById(R.id.tide_curve_view);
				TideFloatView floatView = (TideFloatView) view.findViewById(R.id.tide_float_view);
				HorizontalScrollView horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.scrollview_trend);

				// The first hourly point decides where to scroll. If it falls today the curve
				// scrolls to the "now" point; if yesterday, to the far end; on other days nothing
				// moves.
				long firstTideTrendTime = tideDataList.get(index).tideTrends.get(0).getTime();

				Date date = new Date(firstTideTrendTime * 1000L);
				if (MojiDateUtil.isToday(date)) {
					scrollToNow(curveView, floatView, horizontalScrollView);
				} else if (MojiDateUtil.isYesterday(date)) {
					scrollToEnd(curveView, horizontalScrollView);
				}
			}
		}
	}

	/**
	 * 卷曲线到正在潮汐值
	 */
	private void scrollToNow(TideCurveView curveView, TideFloatView floatView, HorizontalScrollView scrollView) {
		if (curveView == null || floatView == null) {
			return;
		}
		try {
			// The x offset of the point labelled "now" becomes the scroll target. A missing label
			// or bad offset ends up in the catch and only logs.
			int scrollPosition = DataPointsConvertor.indexOfLabel(floatView.getDataPoints(), ResUtil.getString2(R.string.now));
			int toLeft = (int) floatView.getPointOffset(scrollPosition);
			scrollView.smoothScrollTo(toLeft, 0);
		} catch (Exception e) {
			MojiLog.error(this, e);
		}


	}

	/**
	 * 卷曲线到末尾
	 */
	private void scrollToEnd(TideCurveView curveView, HorizontalScrollView scrollView) {
		if (scrollView == null || curveView == null) {
			return;
		}
		// Scrolling to the curve's full width moves as far right as the scroll view allows.
		int curveWdith = curveView.getWidth();
		scrollView.smoothScrollTo(curveWdith, 0);
	}

	/**
	 * 卷曲线到开头
	 */
	void scrollToStart(HorizontalScrollView scrollView) {

		if (scrollView != null) {
			scrollView.smoothScrollTo(0, 0);
		}
	}

	@Override
	public void onClick(View view) {
		// Clicks are handled only when Util.canClick() allows them, which also blocks repeated
		// fast taps on back and share.
		if (Util.canClick()) {
			switch (view.getId()) {

				case R.id.iv_title_back:
					finish();
					break;

				case R.id.btn_share:
					shareTide();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Across all ports, finds the largest swing between consecutive range points. For example,
	 * levels 120, 30, 250 give swings 90 and 220, so max is 220, high 250 and low 30, shown as
	 * 0.3m, 2.5m and 2.2m. A port's swing replaces the current best only when strictly larger.
	 */
	private String buildShareText() {
		if (tideDataList == null || tideDataList.size() == 0) {
			return ResUtil.getString2(R.string.mojitalk) + cityName + "," + week + "," + ResUtil.getString2(R.string.no_tide_date);
		}
		int lowTide = -1, highTide = -1, max = 0;
		for (int i = 0; i < tideDataList.size(); i++) {
			ArrayList<TideRangeData> ranges = tideDataList.get(i).tideRanges;
			for (int j = 0; j < ranges.size() - 1; j++) {
				int first = ranges.get(j).getLevel();
				int second = ranges.get(j + 1).getLevel();
				int count = Math.abs(first - second);
				if (count > max) {
					max = count;
					if (first > second) {
						highTide = first;
						lowTide = second;
					} else {
						highTide = second;
						lowTide = first;
					}
				}
			}
		}
		MojiLog.debug("LQDEBUG", "maxTide:" + highTide + "minTide:" + lowTide + "max:" + max);
		// Both values stay -1 when no port has two range points, or when every swing is zero; the
		// text then ends after the weekday.
		if (highTide == -1 && lowTide == -1) {
			return ResUtil.getString2(R.string.mojitalk) + cityName + "," + week + ","  ;
		} else {
			return ResUtil.getString2(R.string.mojitalk) + cityName + "," + week
					+ "," + ResUtil.getString2(R.string.share_low_tide) + Double.valueOf(lowTide / 100d) + "m" +
					"," + ResUtil.getString2(R.string.share_high_tide) + Double.valueOf(highTide / 100d) + "m" +
					"," + ResUtil.getString2(R.string.share_tide_range) + Double.valueOf(max / 100d) + "m。";
		}
	}

	/**
	 * 分享潮汐都用于系统分享机制
	 */
	private void shareTide() {

		String shareText = buildShareText();
		String shareTitle = getString(R.string.app_name);
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		// Plain text is shared through the system chooser, titled with the app name; the new-task
		// flag is set on the send intent.
		sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.app_name)));
	}

	/**
	 * Formats an epoch-seconds timestamp as HH:mm in the time zone of the last forced city. If
	 * that lookup or formatting throws, "--:--" is returned.
	 */
	private String formatTideTime(long seconds) {

		String value = "--:--";
		try {
			CityWeatherInfo mCityWeatherInfo = WeatherData.getCityInfo(Gl.getLastForceCityIndex());
			SimpleDateFormat simp = new SimpleDateFormat("HH:mm");
			simp.setTimeZone(TimeZone.getTimeZone(mCityWeatherInfo.mWeatherMainInfo.mTimezone));
			Date date = new Date(seconds * 1000L);
			value = simp.format(date);
		} catch (Exception e) {
			MojiLog.debug(tag, e.getMessage());
		}


		return value;
	}

	/**
	 * Same time-zone handling as formatTideTime, but as yyyy-MM-dd, with an empty string on
	 * failure.
	 */
	private String formatTideDate(long seconds) {
		String value = "";
		try {
			CityWeatherInfo mCityWeatherInfo = WeatherData.getCityInfo(Gl.getLastForceCityIndex());
			SimpleDateFormat simp = new SimpleDateFormat("yyyy-MM-dd");
			simp.setTimeZone(TimeZone.getTimeZone(mCityWeatherInfo.mWeatherMainInfo.mTimezone));
			Date date = new Date(seconds * 1000L);
			value = simp.format(date);
		} catch (Exception e) {

			MojiLog.debug(tag, e.getMessage());
		}

		return value;
	}

	/**
	 * 提取月出月落的时间精确到分
	 */
	private String extractMoonTime(String result) {
		String moonTime = ResUtil.getString2(R.string.moon_time_null);
		try {
			int spaceIndex = result.indexOf(" ");
			int lastColonIndex = result.lastIndexOf(":");
			moonTime = result.substring(spaceIndex + 1, lastColonIndex);
		} catch (Exception e) {
			MojiLog.debug("LQDEBUG", e.getMessage());
		}


		return moonTime;

	}

	/**
	 * Null or empty input gives null; otherwise every slash becomes a dash, so "a/b/c" becomes
	 * "a-b-c".
	 */
	private String formatDateString(String date) {
		if (Util.isEmpty(date)) {
			return null;
		}
		return date.replace("/", "-");
	}
}

/*
 * Hosts the main weather screen: a title bar showing the city name, date and a dot indicator, over
 * a swipeable pager with one WeatherFragment page per city index taken from WeatherData.
 * onCreateView builds the layout and pager before requesting ads and registering on EventBus, and
 * onDestroy tears the views down and unregisters. Page swipes flow through PageChangeListener,
 * which updates the title and index at once, then posts delayed messages to MainHandler to refresh
 * the city and change the background. The selected city is shared through Gl.getLastForceCityIndex
 * and Gl.setLastForceCityIndex, and the static instance field lets event handlers reach the live
 * fragment.
 */
package com.dradenix.tcl.activity.main;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.data.Constants;
import com.dradenix.tcl.data.enumdata.AD_TYPE;
import com.dradenix.tcl.data.enumdata.UNIT_SPEED;
import com.dradenix.tcl.data.enumdata.UNIT_TEMP;
import com.dradenix.tcl.data.event.AdItemGotEvent;
import com.dradenix.tcl.data.event.AddCityEvent;
import com.dradenix.tcl.data.event.ChangeCityEvent;
import com.dradenix.tcl.data.event.MessageEvent;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.data.weather.WeatherDayDetailInfo;
import com.dradenix.tcl.event.EVENT_TAG;
import com.dradenix.tcl.event.EventManager;
import com.dradenix.tcl.icon.IconProvider;
import com.dradenix.tcl.util.AdEventUtil;
import com.dradenix.tcl.util.ImmersiveStatusBar;
import com.dradenix.tcl.util.MojiDateUtil;
import com.dradenix.tcl.util.ResUtil;
import com.dradenix.tcl.util.UiUtil;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.log.MojiLog;
import com.dradenix.tcl.view.BadgeView;
import com.dradenix.tcl.view.CityIndexControlView;
import com.dradenix.tcl.view.MyViewPager;
import com.dradenix.tcl.view.TitleBarLayout;
import com.dradenix.tcl.widget.MJWidgetManager;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The fragment is the click listener for the back button, the share button and the city area of
 * the title bar, with all three routed through onClick.
 */
public class MainFragment extends Fragment implements View.OnClickListener {
	/**
	 * Created in initPager and set to null in onDestroy, so methods that run after destruction
	 * must check it, as selectPage does.
	 */
	public MyViewPager pager;
	public MainPagerAdapter pagerAdapter;

	public TitleBarLayout titleBarBackground;
	public RelativeLayout titleBar;
	private ImageView backButton;
	public TextView titleName;
	private TextView titleDate;
	private BadgeView alarmBadge;
	private ImageButton shareButton;

	public CityIndexControlView cityIndexControl;

	private MainHandler handler = null;
	/**
	 * Set in onCreateView and cleared in onDestroy, so it is non-null only while a view exists;
	 * the AddCityEvent handler checks it before adding a page.
	 */
	public static MainFragment instance;

	public boolean dataLoaded = true;
	public boolean animating = true;

	/**
	 * Position of the last selected page, starting at 0; onPageSelected compares the new position
	 * with it to report the swipe direction.
	 */
	private int currentPage;
	private View rootView;

	/**
	 * The order matters: setupLayout creates pagerAdapter, which initAds reads through refreshAds,
	 * and EventBus registration comes last so no event arrives before the views exist.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MainFragment.instance = this;
		rootView = inflater.inflate(R.layout.fragment_main, container, false);
		this.setupLayout(rootView);
		this.setupViews();
		this.initAds();
		EventBus.getDefault().register(this);
		return rootView;
	}

	/**
	 * The back button is hidden whenever Gl.isFeatureEnabledStub() is true; the same check in
	 * onClick also stops the city area from opening city management.
	 */
	@Override
	public void onResume() {
		super.onResume();

		int weatherid = WeatherData.getCityInfo(Gl.getLastForceCityIndex()).mWeatherMainInfo.mWeatherId;
		if (Gl.isFeatureEnabledStub()) {
			backButton.setVisibility(View.INVISIBLE);
		} else {
			backButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Drawable callbacks are cleared and the views and adapter are released before
	 * super.onDestroy, and EventBus is unregistered after it, so handlers that use pager must not
	 * run once this has finished.
	 */
	@Override
	public void onDestroy() {

		if (titleBarBackground.getBackground() != null) {
			titleBarBackground.getBackground().setCallback(null);
			titleBarBackground.setBackgroundDrawable(null);
			titleBarBackground = null;
		}

		// The offscreen limit is cut from the 8 used in initPager down to 1 before removeAllViews
		// drops the pages.
		pager.setOffscreenPageLimit(1);
		pager.removeAllViews();
		if (pager.getBackground() != null)
			pager.getBackground().setCallback(null);

		((ViewGroup) rootView).removeAllViews();
		if (rootView.getBackground() != null)
			rootView.getBackground().setCallback(null);

		rootView = null;
		pager = null;
		pagerAdapter = null;
		MainFragment.instance = null;

		super.onDestroy();

		EventBus.getDefault().unregister(this);
	}

	/**
	 * Runs on the main thread through EventBus and moves the pager to the position the event
	 * carries.
	 */
	public void onEventMainThread(ChangeCityEvent event) {
		pager.setCurrentItem(event.position);
	}

	/**
	 * 重置所有页面的滚动状态，并切换到新增的城市
	 */
	public void onEventMainThread(AddCityEvent event) {
		// For every page that exists, scrolls its list back to the top and redoes its layout
		// sizes, so no page stays in a scrolled state when the new city is shown.
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			if (pagerAdapter.getItem(i) != null) {
				WeatherFragment fragment = (WeatherFragment) pagerAdapter.getItem(i);
				if (fragment != null && fragment.listView != null) {
					fragment.listView.setSelectionFromTop(0, 0);
					fragment.computeLayoutSizes();
					fragment.onPageScroll(1.0F);
				}
			}
		}

		// The activity's blur alpha is set to 0 only on API level 11 and up.
		if (Build.VERSION.SDK_INT >= 11) {
			MainActivity activity = (MainActivity) this.getActivity();

			activity.setBlurAlpha(0.0F);
		}

		MojiLog.debug("sss", "main page received=" + event.position);
		if (MainFragment.instance != null) {
			MainFragment.instance.addCityPage(event.position);
		}

		// The new city is stored as the last forced index before selectPage, so the page change
		// listener and the later handler message see the same index.
		Gl.setLastForceCityIndex(event.position);
		this.selectPage(event.position);
	}


	/**
	 * Passes the closed ad id to every non-null page so each can react on its own.
	 */
	public void handleAdClose(int id) {
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			if (pagerAdapter.getItem(i) != null) {
				((WeatherFragment) pagerAdapter.getItem(i)).handleAdClose(id);
			}
		}
	}

	/**
	 * In translucent status bar mode the content under the title bar gets a top margin equal to
	 * the status bar height plus the title bar height, so it starts below both bars.
	 */
	private void setupLayout(View rootView) {
		final LinearLayout markerLayout = (LinearLayout) rootView.findViewById(R.id.ll_fragment_main);
		boolean transparentMode = Gl.isMiuiV6() || Util.isTranslucentStatusBarSupported();
		if (transparentMode) {
			int marginTop = Gl.getStatusBarHeightTransparent();
			// Zero means the height has not been cached yet, so it is measured from the activity
			// once and stored in Gl for later calls.
			if (marginTop == 0) {
				marginTop = ImmersiveStatusBar.getStatusBarHeight(getActivity());
				Gl.setStatusBarHeightTransparent(marginTop);
			}
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) markerLayout.getLayoutParams();
			params.setMargins(params.leftMargin, (int)(marginTop + ResUtil.getDimension2(R.dimen.title_bar_height)), params.rightMargin, params.bottomMargin);
			if (markerLayout.getParent() != null) {
				markerLayout.getParent().requestLayout();
			}
		}

		this.initTitleBar(rootView);
		this.initPager(rootView);
	}

	/**
	 * Inflates the share menu and the title bar content, adds them to the title bar at its bottom
	 * (the menu also at the right), then wires the indicator, badge, back button and city name.
	 */
	private void initTitleBar(View rootView) {
		LayoutInflater inflator = LayoutInflater.from(this.getActivity());
		View indexMenu = inflator.inflate(R.layout.pm_index_menu, null);

		this.titleBarBackground = (TitleBarLayout) rootView.findViewById(R.id.title_bar_background);
		this.shareButton = (ImageButton) indexMenu.findViewById(R.id.btn_share);
		this.shareButton.setOnClickListener(this);

		this.titleBar = (RelativeLayout) rootView.findViewById(R.id.rl_title_bar);
		RelativeLayout.LayoutParams indexParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		indexParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		indexParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		this.titleBar.addView(indexMenu, indexParams);

		this.titleName = (TextView) rootView.findViewById(R.id.tv_title_name);
		// The old name view is removed here; the later findViewById on rootView, run after the
		// content layout is added, resolves titleName to whichever view with that id is then in
		// the tree.
		this.titleBar.removeView(this.titleName);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.title_bar_height));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		View titleBarContent = inflator.inflate(R.layout.layout_main_title_bar_content, null);
		this.titleBar.addView(titleBarContent, params);

		this.cityIndexControl = (CityIndexControlView) rootView.findViewById(R.id.city_index_control);
		this.cityIndexControl.setDotSpacing((int) (8.0f * ResUtil.getDensity()));

		LinearLayout clickView = (LinearLayout) rootView.findViewById(R.id.tv_layout_click);

		// With no cities, or no info at the current index, the indicator is left as it was; one
		// city hides it; with more, it shows one dot per city and marks the current index.
		int cityCount = WeatherData.getCityCount();
		if (null == WeatherData.getCityInfo(Gl.getLastForceCityIndex()) || cityCount == 0) {
		} else if (cityCount == 1) {
			this.cityIndexControl.setIndex(0, Gl.getLastForceCityIndex());
			this.cityIndexControl.setVisibility(View.GONE);
		} else {
			this.cityIndexControl.setIndex(cityCount, Gl.getLastForceCityIndex());
			this.cityIndexControl.setVisibility(View.VISIBLE);
		}

		this.titleDate = (TextView) rootView.findViewById(R.id.tv_title_date);
		this.alarmBadge = (BadgeView) rootView.findViewById(R.id.bv_title_back);

		this.alarmBadge.setMessageType(MessageEvent.TYPE.MESSAGE_TITLE_NEW_ALARM);
		this.alarmBadge.refresh();
		this.backButton = (ImageView) rootView.findViewById(R.id.iv_title_back);
		this.backButton.setBackgroundResource(R.drawable.city_btn_selector);

		this.titleName = (TextView) rootView.findViewById(R.id.tv_title_name);
		this.titleName.setTextColor(ResUtil.getColor2(R.color.white));
		if ("vivo".equalsIgnoreCase(android.os.Build.BRAND.trim())) {// vivo机型适配
			titleName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		}

		this.titleName.setSelected(true);
		this.titleBar = (RelativeLayout) rootView.findViewById(R.id.rl_title_bar);

		this.titleBar.setBackgroundResource(R.drawable.clear);

		this.backButton.setOnClickListener(this);
		clickView.setOnClickListener(this);
	}

	/**
	 * Refreshes only the title bar, using the city at the last forced index.
	 */
	public void refreshWeather() {
		this.updateTitleAndDate(WeatherData.getCityInfo(Gl.getLastForceCityIndex()));
	}

	/**
	 * 刷新标题栏的城市名和日期
	 * 
	 * @param info
	 *            城市信息（为null时不更新）
	 */

	public void updateTitleAndDate(CityWeatherInfo info) {
		// The date is first built in the "M月d日" pattern; on an English locale it is rebuilt as a
		// month abbreviation plus the day.
		String date = MojiDateUtil.formatDate(new Date(), "M月d日");

		// The text before "月" is the month number and the text between "月" and "日" is the day; for
		// "3月7日", year is "3" and ymd is "7", which the switch turns into "Mar. 7".
		String year = date.substring(0, date.indexOf("月"));
		String ymd = date.substring(date.indexOf("月") + 1, date.indexOf("日"));
		if (Gl.isEnglishLanguage() && !TextUtils.isEmpty(year) && !TextUtils.isEmpty(ymd)) {
			switch (Integer.parseInt(year)) {
			case 1:
				date = "Jan. " + ymd;
				break;
			case 2:
				date = "Feb. " + ymd;
				break;
			case 3:
				date = "Mar. " + ymd;
				break;
			case 4:
				date = "Apr. " + ymd;
				break;
			case 5:
				date = "May. " + ymd;
				break;
			case 6:
				date = "Jun. " + ymd;
				break;
			case 7:
				date = "Jul. " + ymd;
				break;
			case 8:
				date = "Aug. " + ymd;
				break;
			case 9:
				date = "Sep. " + ymd;
				break;
			case 10:
				date = "Oct. " + ymd;
				break;
			case 11:
				date = "Nov. " + ymd;
				break;
			case 12:
				date = "Dec. " + ymd;
				break;
			default:
				break;
			}
		}
		// The date line adds the weekday name for the current day, read from a calendar set to the
		// default time zone.
		if (info != null) {

			MojiLog.debug(this, "info.mCityName = " + info.mCityName);

			Calendar c = Calendar.getInstance();
			TimeZone timeZone = TimeZone.getDefault();
			c.setTimeZone(timeZone);
			String s = Util.getDayOfWeekName(c.get(Calendar.DAY_OF_WEEK));

			MojiDateUtil.setFormatTimeZone(timeZone, "M月d日");
			// -99 表示定位城市
			if (info.m_cityID == -99) {
				// Two leading spaces are used so the first character can be replaced by the
				// location icon span, aligned to the baseline, leaving one space between icon and
				// name.
				String tmpStr = info.mCityName;
				SpannableString ss = new SpannableString("  " + tmpStr);
				Drawable d = ResUtil.getDrawable2(R.drawable.city_item_location);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
				ss.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				this.titleName.setText(ss);
				this.titleDate.setText((Gl.isEnglishLanguage() ? date : MojiDateUtil.formatDate(new Date(), "M月d日")) + " " + s);
			} else {
				this.titleName.setText(info.mCityName);
				this.titleDate.setText((Gl.isEnglishLanguage() ? date : MojiDateUtil.formatDate(new Date(), "M月d日")) + " " + s);
			}
		}
	}

	private void setupViews() {
	}

	/**
	 * Ads are requested once when the view is created; refreshAds runs again each time an
	 * AdItemGotEvent arrives.
	 */
	private void initAds() {
		this.refreshAds();
	}

	/**
	 * Clicks take effect only when Util.canClick(1000L) allows them.
	 */
	@Override
	public void onClick(View v) {
		if (Util.canClick(1000L)) {
			switch (v.getId()) {
			// Unless the feature check breaks out, this case falls through to the back button
			// case, so tapping the city area also opens city management.
			case R.id.tv_layout_click:
				if (Gl.isFeatureEnabledStub()) {
					break;
				}
			case R.id.iv_title_back:
				EventManager.getInstance().send(EVENT_TAG.WEATHER_CLICK_CITY, "2");
				Intent intent = new Intent();
				intent.setClass(this.getActivity(), CityManageActivity.class);
				this.startActivity(intent);
				break;
			case R.id.btn_share:
				shareWeather();
				break;
			}
		}
	}

	/**
	 * Returns null when the city is not in ST_OK or when building the text throws; otherwise the
	 * text names the city, lists the next days and ends with today's date and the publish word.
	 */
	public static String buildShareText(int lastSelectIndex, int daysCount, boolean isNow) {
		String temp = null;

		CityWeatherInfo sendCity = WeatherData.getCityInfo(lastSelectIndex);
		// A null entry from getCityInfo is not checked here; the try block covers only the daily
		// list and formatting.
		if (sendCity.mShowType == CityWeatherInfo.ShowType.ST_OK) {
			temp = ResUtil.getString2(R.string.mojitalk) + " " + sendCity.mCityName + "，";
			try {
				MojiLog.debug("MainFragment", " sendCity.mWeatherDayDetailInfoList.size() " + sendCity.mWeatherDayDetailInfoList.size());
				// The loop starts at 1, so entry 0 is skipped and daysCount is capped at size - 1;
				// for a list of 3 and a request of 3 days, only entries 1 and 2 are used, while a
				// list of 5 gives entries 1 to 3.
				if (sendCity.mWeatherDayDetailInfoList.size() <= daysCount) {
					daysCount = sendCity.mWeatherDayDetailInfoList.size() - 1;
				}

				MojiLog.debug("MainFragment", "daysCount = " + daysCount);

				for (int i = 1; i <= daysCount; i++) {

					MojiLog.debug("MainFragment", " i == " + i);

					WeatherDayDetailInfo infoHourlyNext = sendCity.mWeatherDayDetailInfoList.get(i);

					// At night each day shows only the low temperature; by day it shows low~high,
					// with the unit attached only to the high value.
					if (!UiUtil.isDay(sendCity)) {
						// 夜晚
						if (isNow) {
							// 附带风力信息
							temp += Util.getDayOfWeekName(infoHourlyNext.mWeek) + ResUtil.getString2(R.string.weather_info_low_temperature) + UNIT_TEMP.getValueStringByCurrentUnitTemp(infoHourlyNext.mLowTemperature, true) + "，"
									+ infoHourlyNext.mHighWeatherDescription + "，" + (infoHourlyNext.mWindDirectionDay) + UNIT_SPEED.getWindDescription(infoHourlyNext.mWindLevelDay, infoHourlyNext.mWindSpeedDays) + "；";
						} else {
							temp += Util.getDayOfWeekName(infoHourlyNext.mWeek) + ResUtil.getString2(R.string.weather_info_low_temperature) + UNIT_TEMP.getValueStringByCurrentUnitTemp(infoHourlyNext.mLowTemperature, true) + "，"
									+ infoHourlyNext.mHighWeatherDescription + "；";
						}

					} else {
						if (isNow) {
							// 附带风力信息
							temp += Util.getDayOfWeekName(infoHourlyNext.mWeek)
									+ UNIT_TEMP.getValueStringByCurrentUnitTemp(infoHourlyNext.mLowTemperature, false) + "~" + UNIT_TEMP.getValueStringByCurrentUnitTemp(infoHourlyNext.mHighTemperature, true)
									+ "，" + infoHourlyNext.mHighWeatherDescription + "，" + (infoHourlyNext.mWindDirectionDay)
									+ UNIT_SPEED.getWindDescription(infoHourlyNext.mWindLevelDay, infoHourlyNext.mWindSpeedDays) + "；";
						} else {
							temp += Util.getDayOfWeekName(infoHourlyNext.mWeek)
									+ UNIT_TEMP.getValueStringByCurrentUnitTemp(infoHourlyNext.mLowTemperature, false) + "~" + UNIT_TEMP.getValueStringByCurrentUnitTemp(infoHourlyNext.mHighTemperature, true)
									+ "，" + infoHourlyNext.mHighWeatherDescription + "；";
						}
					}

				}
				// The closing date uses the "MMM dd" pattern with an English locale when the app
				// language is English, and "M月d日" otherwise.
				Date d = new Date();
				String date = Gl.isEnglishLanguage() ? MojiDateUtil.formatDateWithLocale(d, "MMM dd", Locale.ENGLISH) : MojiDateUtil.formatDate(d, "M月d日");
				temp += date + ResUtil.getString2(R.string.publish) + "。";
			} catch (Exception e) {
				// Any failure gives null, which shareWeather shows as a no-data toast instead of
				// sharing partial text.
				MojiLog.error("MainFragment", "get Share weather info erro", e);
				temp = null;
			}
		}

		return temp;
	}

	/**
	 * Shares three days of forecast with wind details for the last forced city through the system
	 * chooser as plain text.
	 */
	private void shareWeather() {
		String temp = buildShareText(Gl.getLastForceCityIndex(), 3, true);

		if (TextUtils.isEmpty(temp)) {
			Toast.makeText(getActivity(), R.string.tip_share_no_data, Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			intent.putExtra(Intent.EXTRA_TEXT, temp);
			// The chooser is started with FLAG_ACTIVITY_NEW_TASK set on the inner send intent.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intent, getResources().getString(R.string.app_name)));
		}

	}
	

	public void initPager(View rootView) {
		this.pager = (MyViewPager) rootView.findViewById(R.id.main_pager);
		// A limit of 8 keeps up to eight pages on each side alive, so most city pages are not
		// rebuilt while swiping.
		this.pager.setOffscreenPageLimit(8);

		// The adapter is built with the application context and the child fragment manager, so its
		// pages belong to this fragment.
		this.pagerAdapter = new MainPagerAdapter(this.getActivity().getApplicationContext(), this.getChildFragmentManager());

		// The handler keeps weak references to the activity and adapter, so delayed messages do
		// not keep them alive after the screen goes away.
		this.handler = new MainHandler((MainActivity) this.getActivity(), this.pagerAdapter);

		int count = 0;
		// Only cities not in ST_NOSET get a page; each page gets its city's own index.
		for (CityWeatherInfo info : WeatherData.getAllCityWeathers()) {
			if (info.mShowType != CityWeatherInfo.ShowType.ST_NOSET) {
				this.pagerAdapter.addItem(count);
			}
			count++;
		}

		// The listener is set before setCurrentItem, so selecting the stored city index can
		// trigger onPageSelected.
		this.pager.setAdapter(this.pagerAdapter);
		this.pager.setOnPageChangeListener(new PageChangeListener());
		this.pager.setCurrentItem(Gl.getLastForceCityIndex());
		this.refreshWeather();
	}

	/**
	 * Rebuilds every page from scratch; unlike initPager, it adds an item for each city whatever
	 * its show type. Exceptions are logged and swallowed, leaving the pager as far as it got.
	 */
	public void recreateTabs() {
		MojiLog.debug(this, "recreateTabs");
		try {
			int count;

			this.pagerAdapter.clearItems();
			this.pager.clearCheckScrollView();
			// Setting a zero-page adapter first makes the pager drop the pages it holds before the
			// real adapter is set again.
			this.pager.setAdapter(new EmptyPagerAdapter());
			this.pager.setAdapter(this.pagerAdapter);
			this.pager.setOffscreenPageLimit(8);

			count = 0;
			for (CityWeatherInfo info : WeatherData.getAllCityWeathers()) {
				this.pagerAdapter.addItem(count);
				count++;
			}

			this.pagerAdapter.notifyDataSetChanged();
			// If the stored city is missing or in ST_NOSET, the indicator falls back to index 0
			// and the background is not changed.
			CityWeatherInfo info = WeatherData.getCityInfo(Gl.getLastForceCityIndex());
			if (info != null && CityWeatherInfo.ShowType.ST_NOSET != info.mShowType) {
				((MainActivity) this.getActivity()).changeCityBg(false);
				this.updateCityIndex(Gl.getLastForceCityIndex());
			} else {
				this.updateCityIndex(0);
			}
		} catch (Exception e) {
			MojiLog.debug(this, e);
		}
	}

	/**
	 * 延迟500毫秒刷新所选城市，并更新背景
	 */
	public void scheduleCityRefresh(int index) {
		// Any failure, such as a missing city at index, is logged and no refresh is scheduled.
		try {
			CityWeatherInfo info = WeatherData.getCityInfo(index);
			// Pending messages of each kind are removed first, so after quick swipes only the
			// latest city is refreshed, 500 ms after the pager settles; arg1 carries the weather
			// id and arg2 the city index.
			this.handler.removeMessages(0);
			Message refreshMsg = this.handler.obtainMessage();
			refreshMsg.what = 0;
			refreshMsg.arg1 = info.mWeatherMainInfo.mWeatherId;
			refreshMsg.arg2 = index;
			this.handler.sendMessageDelayed(refreshMsg, 500L);
			this.handler.removeMessages(1);
			Message bgMsg = this.handler.obtainMessage();
			bgMsg.what = 1;
			bgMsg.arg1 = info.mWeatherMainInfo.mWeatherId;
			bgMsg.arg2 = index;
			this.handler.sendMessageDelayed(bgMsg, 500L);
		} catch (Exception e) {
			MojiLog.debug(this, "", e);
		}
	}

	/**
	 * Runs as soon as a page is selected: updates the indicator, the forced index and the title,
	 * then resets the page's day scroll only when index lies in the city range.
	 */
	private void onCityPageSelected(int index) {
		CityWeatherInfo info = WeatherData.getCityInfo(index);
		this.updateCityIndex(index);
		Gl.setForceCityIndex(index);
		this.updateTitleAndDate(info);
		if (index >= 0 && index < WeatherData.getCityCount()) {
			((WeatherFragment) this.pagerAdapter.getItem(index)).resetDaysScroll();
		}
	}

	/**
	 * A single page hides the indicator; any other count shows it with count dots and marks index.
	 * Nothing happens before pagerAdapter exists.
	 */
	public void updateCityIndex(int index) {
		if (this.pagerAdapter != null) {
			int count = this.pagerAdapter.getCount();
			if (count == 1) {
				this.cityIndexControl.setIndex(1, index);
				this.cityIndexControl.setVisibility(View.GONE);
			} else {
				this.cityIndexControl.setIndex(count, index);
				this.cityIndexControl.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The indicator is recomputed with the pager's current item, not the new index, because the
	 * page switch happens later in selectPage.
	 */
	public void addCityPage(int index) {
		this.pagerAdapter.addItem(index);
		this.pagerAdapter.notifyDataSetChanged();
		this.updateCityIndex(this.pager.getCurrentItem());
	}

	/**
	 * Turns pager callbacks into title updates, swipe events, widget updates and delayed
	 * refreshes, keeping lastPage so the idle state knows which city settled.
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Set on each selection and read when scrolling becomes idle.
		 */
		private int lastPage;

		/**
		 * Enables the adapter only while a swipe is between pages, that is when positionOffset is
		 * non-zero, and disables it once a page is exactly in place.
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			pagerAdapter.setEnabled(positionOffset != 0.f);
		}

		@Override
		public void onPageSelected(int pos) {
			MainFragment.this.onCityPageSelected(pos);

			this.lastPage = pos;

			// Reporting only real changes keeps re-selecting the same page from counting as a
			// slide; "1" means a move to a higher position and "2" to a lower one.
			if (pos != currentPage) {
				EventManager.getInstance().send(EVENT_TAG.WEATHER_SLIDE, pos > currentPage ? "1" : "2");
			}

			currentPage = pos;

			MJWidgetManager.scheduleUpdate(MainFragment.this.getActivity(), 3);

		}

		/**
		 * Idle triggers the delayed refresh for the settled page; dragging cancels pending refresh
		 * and background messages so a new swipe does not refresh a page being left.
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case ViewPager.SCROLL_STATE_IDLE:
				// The weather ad background folder is chosen per city index, as the files
				// directory plus "/WeatherBg", the value from Gl and a trailing slash.
				Constants.WEATHER_AD_BG = Gl.getAppContext().getFilesDir() + "/WeatherBg" + Gl.getWeatherBgAdByCityIndex(lastPage) + "/";

				MainFragment.this.scheduleCityRefresh(lastPage);
				if (lastPage >= 0 && lastPage < WeatherData.getCityCount()) {
					((WeatherFragment) MainFragment.this.pagerAdapter.getItem(lastPage)).collapseOnScroll();
				}
				// The icon provider update is guarded, so a failing content resolver only logs and
				// does not stop the page from settling.
				try {
					ContentResolver resolver = Gl.getAppContext().getContentResolver();
					ContentValues value = new ContentValues(1);
					value.put("weather_id", "1");
					resolver.update(IconProvider.getContentUri(), value, "city_id=?", new String[] { "-10000" });
				} catch (Exception e) {
					MojiLog.debug(this, "", e);
				}
				break;
			case ViewPager.SCROLL_STATE_DRAGGING:
				MainFragment.this.handler.removeMessages(0);
				MainFragment.this.handler.removeMessages(1);
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				break;
			}
		}
	}

	/**
	 * Runs the delayed steps posted by scheduleCityRefresh: message 0 stores the city index and
	 * refreshes its page, and message 1 changes the activity background.
	 */
	private static class MainHandler extends Handler {

		/**
		 * Each step checks these references and skips its work once the activity or adapter has
		 * been collected.
		 */
		private WeakReference<MainActivity> activityRef;
		private WeakReference<MainPagerAdapter> adapterRef;

		public MainHandler(MainActivity activity, MainPagerAdapter adapter) {
			this.activityRef = new WeakReference<MainActivity>(activity);
			this.adapterRef = new WeakReference<MainPagerAdapter>(adapter);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The index from arg2 becomes the last forced city before the activity is told of the
			// change, then that page refreshes only if refreshIfStale decides it is stale.
			case 0:
				int sel = msg.arg2;
				Gl.setLastForceCityIndex(sel);
				if (activityRef.get() != null) {
					Util.onCityChanged(activityRef.get());
				}

				if (adapterRef != null && adapterRef.get() != null) {
					WeatherFragment fragment = (WeatherFragment) this.adapterRef.get().getItem(sel);
					if (fragment != null) {
						fragment.refreshIfStale();
					}
				}
				break;
			// The background is switched based on arg1, the weather id at scheduling time, not on
			// the current data.
			case 1:
				int id = msg.arg1;
				// 天气类型44不切换背景
				if (id != 44 && activityRef.get() != null) {
					activityRef.get().changeCityBg(false);
				}
				break;
			}
		}
	}

	/**
	 * Has no pages and matches no view; recreateTabs only uses it to make the pager drop its
	 * pages.
	 */
	private static class EmptyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return false;
		}
	}

	/**
	 * Both ad slots are shown in the current city's page; refreshAds hides a slot once it is
	 * closed and requests it otherwise.
	 */
	private static final AD_TYPE adBottomType = AD_TYPE.AD_MAIN_BOTTOM;
	private static final AD_TYPE adMiddleType = AD_TYPE.AD_MAIN_MIDDLE;

	/**
	 * Guarded because pager is null before onCreateView and after onDestroy.
	 */
	public void selectPage(int index) {
		if (this.pager != null) {
			this.pager.setCurrentItem(index);
		}
	}

	/**
	 * A newly received ad item causes the current page's ad slots to be checked again.
	 */
	public void onEventMainThread(AdItemGotEvent event) {
		MojiLog.debug("MainFragment", "mRlPictureTaobaoAd9");
		this.refreshAds();
	}

	/**
	 * Acts only on the page at the last forced city index; if that page is not created yet, no ad
	 * is requested or hidden.
	 */
	private void refreshAds() {
		WeatherFragment fragment = (WeatherFragment) this.pagerAdapter.getItem(Gl.getLastForceCityIndex());
		if (fragment != null) {
			// A closed slot only has its layout hidden, and no new request is made for it.
			if (AdEventUtil.isAdClosed(adBottomType)) {
				if (fragment.ad2Layout2 != null) {
					fragment.ad2Layout2.setVisibility(View.GONE);
				}
			} else {
				AdEventUtil.requestAd(MainFragment.this.getActivity(), adBottomType);
			}

			if (AdEventUtil.isAdClosed(adMiddleType)) {
				if (fragment.ad1Layout != null) {
					fragment.ad1Layout.setVisibility(View.GONE);
				}
			} else {
				AdEventUtil.requestAd(MainFragment.this.getActivity(), adMiddleType);
			}
		}
	}

}

/*
 * Shows one swipeable page per forecast day for the city at Gl.getLastForceCityIndex(), with a row
 * of day tabs above the pager and a share button in the title bar. DayPagerAdapter builds each
 * page through createDayView the first time it is requested and caches it by position in dayViews.
 * hideAdViews, showAd, showBottomAd, loadTideData and applyTideViews later find pages there. The
 * activity registers with EventBus in onCreate and unregisters in onDestroy, so ad results reach
 * onEventMainThread and showBottomAd binds them to the page at currentIndex. Tide briefs parsed by
 * parseTideRanges are drawn onto every page built so far.
 */
package com.dradenix.tcl.activity.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.activity.BaseFragmentActivity;
import com.dradenix.tcl.data.ad.AdData;
import com.dradenix.tcl.data.enumdata.AD_PARTNER;
import com.dradenix.tcl.data.enumdata.AD_TYPE;
import com.dradenix.tcl.data.enumdata.UNIT_SPEED;
import com.dradenix.tcl.data.enumdata.UNIT_TEMP;
import com.dradenix.tcl.data.event.AdItemGotEvent;
import com.dradenix.tcl.data.weather.Advertisement;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.DailyTideBriefInfo;
import com.dradenix.tcl.data.weather.TideRangeData;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.data.weather.WeatherDayDetailInfo;
import com.dradenix.tcl.network.TideAsyncClient;
import com.dradenix.tcl.util.AdEventUtil;
import com.dradenix.tcl.util.MojiAsyncTask;
import com.dradenix.tcl.util.MojiDateUtil;
import com.dradenix.tcl.util.ResUtil;
import com.dradenix.tcl.util.UiUtil;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.image.BitmapDiskCache;
import com.dradenix.tcl.view.ObservableScrollView;
import com.dradenix.tcl.view.TideTrendView;
import com.dradenix.tcl.x5webview.BrowserActivity;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyDetailActivity extends BaseFragmentActivity implements
		OnClickListener {

	ViewPager viewPager;
	HorizontalScrollView titleScroll;
	/**
	 * Daily entries of the current city; its size sets both the number of tabs and the number of
	 * pages.
	 */
	List<WeatherDayDetailInfo> dayList;
	LinearLayout titleLayout;
	/**
	 * Page to open first, read from the intent under indexExtraKey, defaulting to 0.
	 */
	int initialIndex;

	/**
	 * Page whose bottom ad showAd and showBottomAd work on; it starts at initialIndex.
	 */
	int currentIndex;
	private boolean adShown;
	private PagerAdapter pagerAdapter;
	public int selectedIndex;
	/**
	 * When null, shareWeather falls back to the first day in dayList.
	 */
	WeatherDayDetailInfo selectedDay;
	String cityName;
	boolean adVisible;
	/**
	 * The N-day label of the tab that was marked at start.
	 */
	TextView currentNdayView;
	/**
	 * Holds the bitmap most recently downloaded by DressImageTask; onDestroy recycles it.
	 */
	private Bitmap windBitmap;
	/**
	 * Shared by every WindIconTask; each new task replaces it with a fresh Matrix.
	 */
	private Matrix rotateMatrix;
	boolean isPort;
	int scrollTarget;

	/**
	 * Intent extra key for the start index: the activity's simple class name, so a caller must put
	 * the index under that same name.
	 */
	private final String indexExtraKey = DailyDetailActivity.class
			.getSimpleName();

	public int shownIndex = 0;
	public boolean loaded = false;
	/**
	 * Lets onWindowFocusChanged send its delayed message only once.
	 */
	private boolean firstFocus = true;
	private final Handler windowFocusHandler = new DailyDetailScrollHandler(this);
	/**
	 * Built pages keyed by pager position; entries stay after the pager removes a page, so a
	 * revisited page reuses its view and state.
	 */
	SparseArray<ObservableScrollView> dayViews = new SparseArray<ObservableScrollView>(
			16);
	/**
	 * Receives a delayed message from onCreate when the city is a port.
	 */
	private Handler portHandler = new DailyDetailRefreshHandler(this);
	/**
	 * Parsed tide data, one entry per forecast day that the response covered.
	 */
	List<DailyTideBriefInfo> tideBriefs = new ArrayList<DailyTideBriefInfo>();
	private boolean tideLoaded = true;
	/**
	 * Stays true until showBottomAd finds the bottom ad container on screen during a non-scroll
	 * call or the first scroll call.
	 */
	private boolean adFirstShow = true;
	/**
	 * Cleared by createDayView when the own daily_0 ad is shown; while false, showBottomAd binds
	 * no partner ad on any page.
	 */
	private boolean adEnabled = true;

	/**
	 * Inflates the share menu into the title bar; its button reports to this activity's onClick,
	 * which handles only R.id.btn_share.
	 */
	@Override
	protected void initEvents() {
		findTitleViews();
		View titleMenu = LayoutInflater.from(this).inflate(
				R.layout.pm_index_menu, titleBar, false);
		final ImageButton btnShare = (ImageButton) titleMenu
				.findViewById(R.id.btn_share);
		btnShare.setOnClickListener(this);
		addTitleBarView(titleMenu);

		titleBar.setBackgroundResource(R.drawable.clear);
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_daily_details);
	}

	/**
	 * Calls findViewById, so the content view from initLayout must already be set. The tabs are
	 * built before the adapter is attached. setCurrentItem with no smooth scroll jumps straight to
	 * the start page. A missing or empty day list then closes the activity.
	 */
	@Override
	protected void initWindow() {
		Util.initWindowStyle(DailyDetailActivity.this);
		viewPager = (ViewPager) findViewById(R.id.daily_detail_viewpager);
		titleLayout = (LinearLayout) findViewById(R.id.daily_title_layout);
		titleScroll = (HorizontalScrollView) findViewById(R.id.daily_title_scroll);
		dayList = WeatherData.getCityInfo(
				Gl.getLastForceCityIndex()).mWeatherDayDetailInfoList;
		initialIndex = getIntent().getIntExtra(indexExtraKey, 0);
		currentIndex = initialIndex;
		buildTitleBar();
		pagerAdapter = new DayPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new DailyPageChangeListener(this));
		viewPager.setCurrentItem(initialIndex, false);
		if (dayList == null || dayList.size() == 0) {
			finish();
		}
	}

	@Override
	protected void initListeners() {
	}

	@Override
	protected void initData() {
		CityWeatherInfo info = WeatherData.getCityInfo(Gl
				.getLastForceCityIndex());
		cityName = info.mCityName;
		titleName.setText(info.mCityName);
		showAd();

	}

	/**
	 * Adds one tab per day to titleLayout: a weekday label, a date label, a white underline and an
	 * N-days-later label. Each child is tagged "text", "data", "line" or "nday" so it can be found
	 * by tag. The tab's view id is its day index.
	 */
	private void buildTitleBar() {
		if (dayList == null) {
			return;
		}
		final TimeZone timezone = TimeZone
				.getTimeZone(WeatherData.getCityInfo(
						Gl.getLastForceCityIndex()).mWeatherMainInfo.mTimezone);
		SimpleDateFormat sfSource = new SimpleDateFormat("yyyy/MM/dd",
				Locale.getDefault());
		SimpleDateFormat sfTarget = new SimpleDateFormat("M/d", Locale
				.getDefault());
		sfSource.setTimeZone(timezone);
		sfTarget.setTimeZone(timezone);
		for (int i = 0; i < dayList.size(); i++) {
			RelativeLayout parent = new RelativeLayout(this);
			// Tabs share the screen width, at most six per screen. On a 1080 px screen with 15
			// days each tab is 1080 / 6 = 180 px; with 4 days each tab is 1080 / 4 = 270 px.
			int width = UiUtil.getScreenWidth()
					/ (dayList.size() >= 6 ? 6 : dayList.size());
			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
					width, LayoutParams.WRAP_CONTENT);
			parent.setLayoutParams(llParams);

			LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT, UiUtil.dpToPx(30));
			TextView weekView = new TextView(this);
			weekView.setLayoutParams(params);
			weekView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			// Integer.MAX_VALUE is 0x7FFFFFFF, so the text of an unselected tab is white at about
			// half opacity.
			weekView.setTextColor(Integer.MAX_VALUE);
			weekView.setGravity(Gravity.CENTER);
			weekView.setTag("text");

			LayoutParams dateParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, UiUtil.dpToPx(30));
			dateParams.topMargin = UiUtil.dpToPx(20);
			TextView dateView = new TextView(this);
			dateView.setLayoutParams(dateParams);
			dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			dateView.setTextColor(Integer.MAX_VALUE);
			dateView.setGravity(Gravity.CENTER);
			dateView.setTag("data");

			LayoutParams lineParams = new LayoutParams(width, 1);
			lineParams.topMargin = UiUtil.dpToPx(50);
			ImageView lineView = new ImageView(this);
			lineView.setLayoutParams(lineParams);
			lineView.setImageResource(R.color.white);
			lineView.setScaleType(ScaleType.FIT_XY);
			lineView.setTag("line");
			lineView.setVisibility(View.INVISIBLE);

			LayoutParams ndayParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			ndayParams.topMargin = UiUtil.dpToPx(53);
			TextView ndayView = new TextView(this);
			ndayView.setLayoutParams(ndayParams);
			ndayView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			ndayView.setTextColor(Integer.MAX_VALUE);
			ndayView.setGravity(Gravity.CENTER);
			ndayView.setTag("nday");
			ndayView.setVisibility(View.GONE);

			// Full marking (16 dp white text and a visible underline) happens here only when the
			// start page is the first day; for any other start index the next block only shows the
			// N-day label.
			if (i == initialIndex && initialIndex == 0) {
				weekView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				weekView.setTextColor(Color.WHITE);
				dateView.setTextColor(Color.WHITE);
				lineView.setVisibility(View.VISIBLE);
				ndayView.setVisibility(View.VISIBLE);
				currentNdayView = ndayView;
			}

			if (i == initialIndex) {
				ndayView.setVisibility(View.VISIBLE);
				currentNdayView = ndayView;
			}
			// The weekday name is set first and replaced by the "today" string when the day's
			// predict time falls on today in the city's time zone.
			weekView.setText(Util.getDayOfWeekName(dayList.get(i).mWeek));

			Date date = new Date(dayList.get(i).mPredictDate);
			if (MojiDateUtil.isTodayInZone(date,
					WeatherData.getCityInfo(
							Gl.getLastForceCityIndex()).mWeatherMainInfo.mTimezone)) {
				weekView.setText(R.string.today);
			}
			try {
				// mDate is parsed as yyyy/MM/dd and shown as M/d; a parse failure leaves the date
				// label empty.
				dateView.setText(sfTarget.format(sfSource
						.parse(dayList.get(i).mDate)));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Whole days from today to this day in the city's zone. Only 3 or more days get text:
			// 5 gives "5" followed by the forecast_after_n_day string, while 0 to 2 leave the
			// label empty.
			String today = sfSource.format(new Date());
			try {
				int daysBetween = MojiDateUtil.daysBetween(today,
						dayList.get(i).mDate, timezone);
				if (daysBetween >= 3) {
					ndayView.setText(daysBetween
							+ ResUtil.getString2(R.string.forecast_after_n_day));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			parent.addView(weekView);
			parent.addView(dateView);
			parent.addView(ndayView);
			parent.addView(lineView);
			parent.setClickable(true);
			parent.setId(i);
			titleLayout.addView(parent, i);

			parent.setOnClickListener(new DailyTabClickListener(this));
		}
	}

	/**
	 * firstFocus makes this fire once per activity instance: the first time focus is gained,
	 * message 0 goes to windowFocusHandler after 400 ms.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus && firstFocus) {
			firstFocus = false;
			windowFocusHandler.sendEmptyMessageDelayed(0, 400);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Util.canClick gates repeated taps before the click is dispatched by view id.
	 */
	@Override
	public void onClick(View v) {
		if (Util.canClick()) {
			switch (v.getId()) {
			case R.id.btn_share:
				shareWeather();
				break;
			default:
				break;
			}
		}
	}

	/** 分享天气 */
	private void shareWeather() {
		// With no day selected the first day is shared; an empty list shares nothing.
		if (selectedDay == null) {
			if (dayList.size() == 0) {
				return;
			} else {
				selectedDay = dayList.get(0);
			}
		}
		// The message joins the city, date, low~high temperature, high-period description and the
		// daytime wind direction and level, with fixed separator characters between them.
		String message = ResUtil.getString2(R.string.mojitalk) + cityName
				+ "\uFF0C";
		message += selectedDay.mDate + "\uFF0C";
		message += selectedDay.mLowTemperature + "~"
				+ selectedDay.mHighTemperature
				+ ResUtil.getString2(R.string.du) + "\uFF0C";
		message += selectedDay.mHighWeatherDescription + "\uFF0C";
		message += selectedDay.mWindDirectionDay + selectedDay.mWindLevelDay
				+ ResUtil.getString2(R.string.ji) + "\uFF1B";

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, message);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, getResources().getString(
				R.string.app_name)));
	}

	/**
	 * Hides both ad containers on each built page: the own-ad FrameLayout that createDayView
	 * stores as the page's tag, and the bottom container rl_deilay_taobao. A page with no tag is
	 * skipped entirely.
	 */
	final void hideAdViews() {
		if (dayViews != null) {
			for (int i = 0; i < dayViews.size(); i++) {
				if (dayViews.valueAt(i) != null
						&& dayViews.valueAt(i).getTag() != null) {
					FrameLayout ourAdLayout = (FrameLayout) dayViews.valueAt(i)
							.getTag();
					if (ourAdLayout != null) {
						ourAdLayout.setVisibility(View.GONE);
					}
					RelativeLayout taobaoAdLayout = (RelativeLayout) dayViews
							.valueAt(i).findViewById(R.id.rl_deilay_taobao);
					if (taobaoAdLayout != null) {
						taobaoAdLayout.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * 加载风向ICON
	 */
	private void loadWindIcon(String dirName, ImageView windIcon) {
		// Breeze, no-fixed and rotating directions all get the static rotating icon, and so does
		// any direction when Util.useDefaultWindIcon() is true. Other names are rendered by
		// WindIconTask, which leaves the image unchanged if rendering fails.
		if (getResources().getString(R.string.trend_wind_breeze).equals(dirName)
				|| getResources().getString(R.string.trend_wind_nofixd).equals(dirName)) {
			windIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.daily_detail_wind_icon_rotate));
		} else if (getResources().getString(R.string.trend_wind_rotate).equals(dirName)) {
			windIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.daily_detail_wind_icon_rotate));
		} else {
			if (Util.useDefaultWindIcon()) {
				windIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.daily_detail_wind_icon_rotate));
			} else {
				new WindIconTask(windIcon).execute(dirName);
			}
		}
	}

	/**
	 * Renders the wind arrow rotated to a named direction and sets it on the target view when
	 * finished.
	 */
	private class WindIconTask extends AsyncTask<String, Void, Bitmap> {
		private final ImageView targetView;

		@Override
		protected Bitmap doInBackground(String... params) {
			return createWindBitmap(params);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			setWindBitmap(result);
		}

		/**
		 * Replaces the activity-wide rotateMatrix, which createWindBitmap then uses in
		 * doInBackground.
		 */
		public WindIconTask(ImageView imageView) {
			targetView = imageView;
			rotateMatrix = new Matrix();
		}

		/**
		 * windAngle yields a multiple of 45. Even results (0, 90, 180, 270) rotate
		 * daily_detail_wind_icon by the angle; odd ones (45, 135, ...) rotate
		 * daily_detail_wind_icon2 by angle - 45, so 135 draws icon2 turned 90 degrees. Rotation is
		 * about the icon's centre onto a new ARGB_8888 bitmap of the same size. Any exception
		 * thrown here yields null.
		 */
		protected Bitmap createWindBitmap(String... params) {
			Bitmap roate = null;
			try {
				int angle = windAngle(params[0], DailyDetailActivity.this);
				Bitmap icon = null;
				if (angle % 2 == 0) {
					icon = BitmapFactory.decodeResource(getResources(),
							R.drawable.daily_detail_wind_icon);
					roate = Bitmap.createBitmap(icon.getWidth(),
							icon.getHeight(), Config.ARGB_8888);
					Canvas canvas = new Canvas(roate);
					rotateMatrix.setRotate(angle, icon.getWidth() / 2,
							icon.getHeight() / 2);
					canvas.drawBitmap(icon, rotateMatrix, null);
				} else {
					icon = BitmapFactory.decodeResource(getResources(),
							R.drawable.daily_detail_wind_icon2);
					roate = Bitmap.createBitmap(icon.getWidth(),
							icon.getHeight(), Config.ARGB_8888);
					Canvas canvas = new Canvas(roate);
					rotateMatrix.setRotate(angle - 45, icon.getWidth() / 2,
							icon.getHeight() / 2);
					canvas.drawBitmap(icon, rotateMatrix, null);
				}
			} catch (Exception e) {
				roate = null;
			}
			return roate;
		}

		/**
		 * Ignores null or recycled bitmaps, so a failed render keeps the previous image.
		 */
		protected void setWindBitmap(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			if (bitmap != null && !bitmap.isRecycled() && targetView != null) {
				targetView.setImageBitmap(bitmap);
			}
		}
	}


	/**
	 * Blocks on the network, so it is called from DressImageTask.doInBackground. Returns null on a
	 * malformed URL, an I/O error, or data that BitmapFactory cannot decode.
	 */
	private Bitmap downloadBitmap(String url) {
		Bitmap bitmap = null;
		try {
			URL url2 = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Walks the string resources trend_wind_1, trend_wind_2, ... and returns (n - 1) * 45 for the
	 * first one whose text equals dirName, so a match on trend_wind_3 gives 90. The loop stops at
	 * the first missing name, so a direction with no match yields 45 times the number of
	 * consecutive names found.
	 */
	private int windAngle(String dirName, Context mContext) {
		int angleNum = 1;
		while (true) {
			int nameId = mContext.getResources().getIdentifier(
					"trend_wind_" + angleNum, "string",
					mContext.getPackageName());
			if (nameId != 0) {
				if (dirName.equals(mContext.getResources().getString(nameId))) {
					return (angleNum - 1) * 45;
				} else {
					angleNum++;
				}
			} else {
				return (angleNum - 1) * 45;
			}
		}
	}

	/**
	 * EventBus registration here is undone in onDestroy. For port cities (mIsPort == 1) a message
	 * goes to portHandler after 500 ms.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CityWeatherInfo myCityWeatherInfo = WeatherData
				.getCityInfo(Gl.getLastForceCityIndex());
		EventBus.getDefault().register(this);
		if (myCityWeatherInfo.mWeatherMainInfo.mIsPort == 1) {
			isPort = true;
			portHandler.sendEmptyMessageDelayed(0, 500);
		}
	}

	/**
	 * Recycles the bitmap held in windBitmap and stops event delivery.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (windBitmap != null) {
			windBitmap.recycle();
			windBitmap = null;
		}
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Downloads one clothing image by URL and sets it on its view; a null download leaves the view
	 * unchanged.
	 */
	class DressImageTask extends AsyncTask<String, Integer, Bitmap> {
		private ImageView targetView;

		@Override
		protected Bitmap doInBackground(String... params) {
			return fetchBitmap(params);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			setBitmap(result);
		}

		public DressImageTask(ImageView imageView) {
			targetView = imageView;
		}

		/**
		 * Also stores the result in the activity's windBitmap, so the last download to finish is
		 * the one onDestroy recycles.
		 */
		protected Bitmap fetchBitmap(String... params) {
			windBitmap = downloadBitmap(params[0]);
			return windBitmap;
		}

		protected void setBitmap(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			if (bitmap != null) {
				targetView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Serves pages from dayViews and builds each one only on its first request.
	 */
	private class DayPagerAdapter extends PagerAdapter {

		public DayPagerAdapter() {
		}

		@Override
		public int getCount() {
			return dayList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * A cached page is re-added to the container as it is; only a newly built page starts its
		 * clothing image downloads and requests a bottom ad.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ObservableScrollView scrollView = dayViews.get(position);
			if (scrollView == null) {
				scrollView = createDayView(position);
				dayViews.put(position, scrollView);
				// Clothing slot i uses the view daily_detail_dress_(i + 1). It loads the image of
				// the dress_i ad when that ad needs showing, and otherwise the item's own image
				// URL.
				List<WeatherDayDetailInfo.DressInfo.Content> items = dayList
						.get(position).mDressInfo != null ? dayList.get(position).mDressInfo.mItems
						: new ArrayList<WeatherDayDetailInfo.DressInfo.Content>();
				for (int i = 0; i < items.size(); i++) {
					final ImageView imageView = (ImageView) scrollView.findViewById(getResources()
							.getIdentifier("daily_detail_dress_" + (i + 1),
									"id", getPackageName()));
					final Advertisement.AdInfo adInfo = WeatherData.getCityInfo(Gl.getLastForceCityIndex()).mAdvertisement.getAdInfo("dress_" + i);
					if (adInfo != null && adInfo.needShow()) {
						new DressImageTask(imageView).execute(adInfo.item.image.image);
					} else {
						new DressImageTask(imageView).execute(items.get(i).mImageUrl);
					}
				}

				final ViewGroup rl_deilay_taobao = (ViewGroup) scrollView.findViewById(R.id.rl_deilay_taobao);

				// When the layout has the bottom ad container, a fresh ad is requested and any ad
				// data already held is shown at once. A later AdItemGotEvent binds the ad it brings.
				if (rl_deilay_taobao!= null) {
					adShown = true;
					AdEventUtil.requestAd(DailyDetailActivity.this, adBottomType);
					AdData taobaoAd = AdEventUtil.getAdData(adBottomType);
					showBottomAd(adBottomType, taobaoAd, true);
				}
			}

			container.addView(scrollView);
			return scrollView;
		}

		/**
		 * Only detaches the view; the page stays in dayViews for reuse.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((ObservableScrollView) object);
		}

		@Override
		public void startUpdate(ViewGroup container) {
			super.startUpdate(container);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}
	}

	/**
	 * Inflates one day page and fills it from dayList[position] and the city info: temperatures,
	 * AQI, weather text, wind, sunrise and sunset, traffic limit, own ad, clothing slots and
	 * festival countdowns. The page's tag is set to its own-ad FrameLayout, which hideAdViews
	 * reads back.
	 */
	public ObservableScrollView createDayView(int position) {
		CityWeatherInfo cityWeatherInfo = WeatherData.getCityInfo(Gl.getLastForceCityIndex());
		ObservableScrollView dayView = (ObservableScrollView) getLayoutInflater().inflate(R.layout.layout_daily_detail_single, null);

		WeatherDayDetailInfo info = dayList.get(position);

		final ViewGroup rl_deilay_taobao = (ViewGroup) dayView.findViewById(R.id.rl_deilay_taobao);
		final ViewGroup rl_deilay_tao_bao = (ViewGroup) dayView.findViewById(R.id.rl_deilay_taobao);
		ImageView iv_deilay_taobao_ad_close = (ImageView) dayView.findViewById(R.id.iv_deilay_taobao_ad_close);

		TextView low = (TextView) dayView.findViewById(R.id.daily_detail_low_temp);
		TextView high = (TextView) dayView.findViewById(R.id.daily_detail_high_temp);
		TextView lowDegree = (TextView) dayView.findViewById(R.id.daily_detail_low_temp_degree);
		TextView highDegree = (TextView) dayView.findViewById(R.id.daily_detail_high_temp_degree);
		TextView timeSplit = (TextView) dayView.findViewById(R.id.daily_detail_time_split);
		TextView desc = (TextView) dayView.findViewById(R.id.daily_detail_desc);
		ImageView icon = (ImageView) dayView.findViewById(R.id.daily_detail_pic);
		TextView tv_detail_aqi = (TextView) dayView.findViewById(R.id.tv_detail_aqi);
		ImageView iv_detail_aqi = (ImageView) dayView.findViewById(R.id.iv_detail_aqi);
		if (Gl.isEnglishLanguage()) {
			iv_detail_aqi.setVisibility(View.GONE);
		}
		ImageView iv_detail_aqi_split = (ImageView) dayView.findViewById(R.id.daily_detail_aqi_split);
		RelativeLayout rl_detail_aqi = (RelativeLayout) dayView.findViewById(R.id.rl_detail_aqi);
		ImageView windDir = (ImageView) dayView.findViewById(R.id.daily_detail_wind_direction);
		TextView windSpeed = (TextView) dayView.findViewById(R.id.daily_detail_wind_level);
		TextView windDirection = (TextView) dayView.findViewById(R.id.daily_detail_wind_desc);
		TextView sunrise = (TextView) dayView.findViewById(R.id.daily_detail_sunrise);
		TextView sunset = (TextView) dayView.findViewById(R.id.daily_detail_sunset);
		timeSplit.setTextScaleX(1.3f);
		TextView tv_traffic_num = (TextView) dayView.findViewById(R.id.daily_detail_traffic_num);
		LinearLayout ll_traffic = (LinearLayout)dayView.findViewById(R.id.daily_detail_traffic_layout);
		LinearLayout ll_festival = (LinearLayout) dayView.findViewById(R.id.daily_detail_festival_layout);
		LinearLayout ll_festival_layout_parent = (LinearLayout) dayView.findViewById(R.id.layout_daily_detail_festival_parent);
		ll_festival.setVisibility(View.GONE);

		low.setText(UNIT_TEMP.getValueStringByCurrentUnitTemp(info.mLowTemperature, false));
		high.setText(UNIT_TEMP.getValueStringByCurrentUnitTemp(info.mHighTemperature, false));

		/** AQI */
		ViewGroup.LayoutParams lp = iv_detail_aqi.getLayoutParams();

		// The AQI row shows only for a non-empty description. A description of one or two
		// characters sets the icon to the fixed dail_detail_aqi width; a longer one keeps the
		// layout's width.
		if (info.mAqiDescription != null && (info.mAqiDescription.length() > 0)) {
			iv_detail_aqi_split.setVisibility(View.VISIBLE);
			rl_detail_aqi.setVisibility(View.VISIBLE);
			tv_detail_aqi.setText(info.mAqiDescription);
			if (info.mAqiDescription.length() < 2) {
				lp.width = (int) ResUtil.getDimension2(R.dimen.dail_detail_aqi);
				iv_detail_aqi.setLayoutParams(lp);
			} else if (info.mAqiDescription.length() == 2) {
				lp.width = (int) ResUtil.getDimension2(R.dimen.dail_detail_aqi);
				iv_detail_aqi.setLayoutParams(lp);
			}
			iv_detail_aqi.setImageDrawable(aqiIcon((float) (info.mAqiLevel)));

		} else {
			iv_detail_aqi_split.setVisibility(View.GONE);
			rl_detail_aqi.setVisibility(View.GONE);
		}

		icon.setImageResource(UiUtil.getWeatherIcon(info.mHightWeatherID, true));
		// Weather text reads "high to low" when both parts are present and differ, and otherwise
		// whichever one is non-empty; with both empty the layout's text stays.
		if (!Util.isEmpty(info.mHighWeatherDescription) && !Util.isEmpty(info.mLowWeatherDescription) && !info.mHighWeatherDescription.equals(info.mLowWeatherDescription)) {
			desc.setText(info.mHighWeatherDescription + ResUtil.getString2(R.string.to) + info.mLowWeatherDescription);
		} else if (!Util.isEmpty(info.mHighWeatherDescription)) {
			desc.setText(info.mHighWeatherDescription);
		} else if (!Util.isEmpty(info.mLowWeatherDescription)) {
			desc.setText(info.mLowWeatherDescription);
		}
		/** 风向 */
		if (Gl.getSpeedUnit() == UNIT_SPEED.BEAUFORT_SCALE) {
			// On the Beaufort scale, differing day and night level strings form a range of the
			// form day-level to night-level; equal or single values show one level.
			if (!Util.isEmpty(info.mWindLevelDay) && !Util.isEmpty(info.mWindLevelNight) && !info.mWindLevelDay.equals(info.mWindLevelNight)) {
				windSpeed.setText(info.mWindLevelDay + getString(R.string.voice_level) + ResUtil.getString2(R.string.to) + info.mWindLevelNight + getString(R.string.voice_level));
			} else if (!Util.isEmpty(info.mWindLevelDay)) {
				windSpeed.setText(info.mWindLevelDay + getString(R.string.voice_level));
			} else if (!Util.isEmpty(info.mWindLevelNight)) {
				windSpeed.setText(info.mWindLevelNight + getString(R.string.voice_level));
			}

		} else {
			// Other units compare the numeric day and night speeds and show a single converted
			// value when they are equal.
			if (info.mWindSpeedDays != info.mWindSpeedNights) {
				windSpeed.setText(UNIT_SPEED.getValueStringByCurrentUnitSpeed(info.mWindSpeedDays, true)
						+ ResUtil.getString2(R.string.to) + UNIT_SPEED.getValueStringByCurrentUnitSpeed(info.mWindSpeedNights, true));
			} else {
				windSpeed.setText(UNIT_SPEED.getValueStringByCurrentUnitSpeed(info.mWindSpeedNights, true));
			}
		}
		if (!Util.isEmpty(info.mWindDirectionDay) && !Util.isEmpty(info.mWindDirectionNight) && !info.mWindDirectionDay.equals(info.mWindDirectionNight)) {
			windDirection.setText(info.mWindDirectionDay + ResUtil.getString2(R.string.to) + info.mWindDirectionNight);
		} else if (!Util.isEmpty(info.mWindDirectionDay)) {
			windDirection.setText(info.mWindDirectionDay);
		} else if (!Util.isEmpty(info.mWindDirectionNight)) {
			windDirection.setText(info.mWindDirectionNight);
		}

		// Sets the city's time zone on MojiDateUtil's HH:mm format before the two formatDate
		// calls, so sunrise and sunset show in city time.
		MojiDateUtil.setFormatTimeZone(TimeZone.getTimeZone(cityWeatherInfo.mWeatherMainInfo.mTimezone), "HH:mm");

		sunrise.setText(MojiDateUtil.formatDate(new Date(info.mSunRise), "HH:mm"));
		sunset.setText(MojiDateUtil.formatDate(new Date(info.mSunSet), "HH:mm"));


		// An empty car-limit string hides the traffic row.
		if (!"".equals(info.mCarLimit)) {
			tv_traffic_num.setText(info.mCarLimit);
			ll_traffic.setVisibility(View.VISIBLE);
		} else {
			ll_traffic.setVisibility(View.GONE);
		}

		// Day or night wind direction is chosen from the city's current sunrise and sunset, not
		// this page's day. A time strictly between them uses the day direction; any other time
		// uses the night one. The calendar's zone does not change getTimeInMillis, which is the
		// current instant.
		Date sunriseDate = new Date(cityWeatherInfo.mWeatherMainInfo.mSunRise);
		Date sunsetDate = new Date(cityWeatherInfo.mWeatherMainInfo.mSunSet);
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(cityWeatherInfo.mWeatherMainInfo.mTimezone));
		if (calendar.getTimeInMillis() > sunriseDate.getTime() && calendar.getTimeInMillis() < sunsetDate.getTime()) {
			loadWindIcon(info.mWindDirectionDay, windDir);
		} else {
			loadWindIcon(info.mWindDirectionNight, windDir);
		}

		FrameLayout layout = (FrameLayout) dayView.findViewById(R.id.ad_daily_0_layout);
		Advertisement.AdInfo item = WeatherData.getCityInfo(Gl.getLastForceCityIndex()).mAdvertisement.getAdInfo("daily_0");
		TextView tv_daily_our_ad_title = (TextView) dayView.findViewById(R.id.tv_daily_our_ad_title);
		TextView tv_daily_our_ad_content = (TextView) dayView.findViewById(R.id.tv_daily_our_ad_content);

		ImageView iv_deilay_our_ad_close = (ImageView) dayView.findViewById(R.id.iv_deilay_our_ad_close);
		RelativeLayout rl_deilay_our_ad_pic = (RelativeLayout) dayView.findViewById(R.id.rl_deilay_our_ad_pic);

		// The own daily_0 ad shows only when it needs showing and the bottom ad type has not been
		// closed. It then turns off adEnabled for the whole activity and hides this page's bottom
		// container.
		if (item != null && item.needShow() && !AdEventUtil.isAdClosed(adBottomType)) {
			layout.setVisibility(View.VISIBLE);
			if (Util.isNotEmpty(item.item.title)) {
				tv_daily_our_ad_title.setText(item.item.title);
			} else {
				tv_daily_our_ad_title.setText(R.string.below_content_from_third);
			}
			if (Util.isNotEmpty(item.item.description)) {
				tv_daily_our_ad_content.setText(item.item.description);
			} else {
				tv_daily_our_ad_content.setVisibility(View.GONE);
			}
			ImageView image = new ImageView(this);
			int pad = (int) ResUtil.getDimension2(R.dimen.daily_ad_margin_right);
			// The image is given twice the daily_ad_margin_right dimension as its padding
			// argument.
			item.item.setImageView(image, pad * 2);
			adEnabled = false;
			rl_deilay_our_ad_pic.addView(image);
			rl_deilay_tao_bao.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.GONE);
		}

		iv_deilay_taobao_ad_close.setOnClickListener(new DailyAdCloseClickListener(this));
		iv_deilay_our_ad_close.setOnClickListener(new DailyAdDismissClickListener(this));

		// showType 3 hides the own ad's close button.
		if (item != null && item.item != null && item.item.showType == 3) {
			iv_deilay_our_ad_close.setVisibility(View.GONE);
		}

		/** 穿衣 */
		if (info.mDressInfo != null) {
			// Each clothing slot either hands its view to the dress_i ad or stores the item's wap
			// URL in the view tag, which PicClickListener reads on tap.
			List<WeatherDayDetailInfo.DressInfo.Content> items = info.mDressInfo.mItems;
			for (int i = 0; i < items.size(); i++) {
				ImageView imageView = (ImageView) dayView.findViewById(getResources().getIdentifier("daily_detail_dress_" + (i + 1), "id", getPackageName()));
				Advertisement.AdInfo ad = WeatherData.getCityInfo(Gl.getLastForceCityIndex()).mAdvertisement.getAdInfo("dress_" + i);
				if (ad != null && ad.needShow()) {
					ad.item.setView(imageView);
				} else {
					imageView.setTag(items.get(i).mWapUrl);
					final String title = info.mDressInfo.mDressTitle;
					imageView.setOnClickListener(new PicClickListener(i, position, title));
				}
			}

		}

		if (cityWeatherInfo.mFestivalInfoList.size() > 0) {
			int festivalNum = cityWeatherInfo.mFestivalInfoList.size();
			for (int i = 0; i < festivalNum; i++) {
				Date date = new Date(info.mPredictDate);
				// Whole days from this page's predict time to the festival, floored. A festival
				// 2.5 days ahead gives 2 and shows the distance prefix plus its name with "2" and
				// the day string. Half a day earlier gives -1, so the festival is skipped; 0 shows
				// its name with "today".
				int distance = (int) Math.floor((cityWeatherInfo.mFestivalInfoList.get(i).mFestivalTimeMillies - date.getTime()) / (1000 * 3600 * 24.0f));
				if (distance >= 0) {
					ll_festival.setVisibility(View.VISIBLE);
					RelativeLayout rl = (RelativeLayout) getLayoutInflater().inflate(R.layout.layout_daily_detail_festvial_layout, null);
					ll_festival_layout_parent.addView(rl);

					TextView tv_detail_festvial_name = (TextView) rl.findViewById(R.id.daily_detail_festvial_name);
					TextView tv_detail_festvial_distance = (TextView)rl.findViewById(R.id.daily_detail_festvial_distance);

					if (distance == 0) {
						tv_detail_festvial_name.setText(cityWeatherInfo.mFestivalInfoList.get(i).mFestivalName.trim());
						tv_detail_festvial_distance.setText(getString(R.string.today));
					} else if (distance > 0) {
						tv_detail_festvial_name.setText(getString(R.string.distance) + cityWeatherInfo.mFestivalInfoList.get(i).mFestivalName.trim());
						tv_detail_festvial_distance.setText(distance + getString(R.string.day));
					}
				}
			}
		}

		dayView.setTag(layout);

		dayView.initScroll();
		dayView.setScrollListener(new DailyDetailScrollListener(this, rl_deilay_taobao));

		return dayView;
	}

	/**
	 * Requests tide briefs for the page now shown, sending today's date in the city zone as
	 * yyyy-MM-dd, the city id and the global coordinates. Each coordinate defaults to the string
	 * "0.0" when empty. The loading view shows only when isDialog is true, and the handler
	 * receives the error and loading views. An exception, such as the current page not yet being
	 * in dayViews, is swallowed and no request is sent.
	 */
	void loadTideData(final boolean isDialog) {
		try {
			ObservableScrollView sv = dayViews.get(viewPager.getCurrentItem());
			final LinearLayout loadingView = (LinearLayout) sv
					.findViewById(R.id.daily_detail_tide_layout_load);
			final LinearLayout errorView = (LinearLayout) sv
					.findViewById(R.id.daily_detail_tide_layout_error);
			errorView.setOnClickListener(new DailyDetailCloseListener(this, errorView));

			if (isDialog) {
				loadingView.setVisibility(View.VISIBLE);
			}

			JSONObject requestParams = new JSONObject();
			CityWeatherInfo info = WeatherData
					.getCityInfo(Gl.getLastForceCityIndex());
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			TimeZone timezone = TimeZone
					.getTimeZone(info.mWeatherMainInfo.mTimezone);
			sf.setTimeZone(timezone);
			String today = sf.format(new Date());

			CityWeatherInfo foreCity = WeatherData.getCityInfo(Gl
					.getLastForceCityIndex());

			requestParams.put("date", today);
			requestParams.put("cityId", foreCity.getCityID());

			if (Util.isEmpty(Gl.longitude)) {
				requestParams.put("longitude", "0.0");
			} else {
				requestParams.put("longitude", Gl.longitude);
			}
			if (Util.isEmpty(Gl.latitude)) {
				requestParams.put("latitude", "0.0");
			} else {
				requestParams.put("latitude", Gl.latitude);
			}

			TideAsyncClient.getTideBrief(this, requestParams,
					new DailyDetailRangesHandler(this, this, errorView,
							loadingView));

		} catch (Exception e) {
		}
	}

	/**
	 * For each day it looks up ranges[yyyy-MM-dd] and builds a DailyTideBriefInfo from the port
	 * baseline, the counts value and each range entry. Days with no entry are skipped. Briefs are
	 * appended to tideBriefs, and applyTideViews runs only when at least one exists. An exception,
	 * such as a missing "ranges" object or "counts" key, silently abandons the rest.
	 */
	void parseTideRanges(JSONObject response) {
		try {
			JSONObject ranges = response.optJSONObject("ranges");
			for (int i = 0; i < dayList.size(); i++) {
				DailyTideBriefInfo briefInfo = new DailyTideBriefInfo();
				JSONObject obj = ranges
						.optJSONObject((formatDateForTide(dayList.get(i).mDate)));
				if (obj != null) {
					JSONObject portObj = obj.optJSONObject("port");
					double baseline = portObj.optDouble("baseline");
					portObj.optInt("portId");

					// Baseline is scaled by 100 and truncated, so 2.5 becomes 250.
					briefInfo.setBaseline((int) (baseline * 100));
					JSONArray range = obj.optJSONArray("range");
					briefInfo.setCounts(obj.getInt("counts"));
					for (int j = 0; j < range.length(); j++) {
						JSONObject tide = range.getJSONObject(j);
						// timestamp is in seconds; formatTideTime turns it into HH:mm in the city
						// zone.
						long time = tide.optLong("timestamp");
						String date = formatTideTime(time);
						String dayDate = tide.optString("date");
						int level = tide.optInt("level");
						TideRangeData data = new TideRangeData();
						data.setDate(date);
						data.setLevel(level);
						data.setTime(time);
						data.setDayDate(dayDate);
						briefInfo.tideRanges.add(data);
					}
					tideBriefs.add(briefInfo);
				}
			}

			if (tideBriefs == null || tideBriefs.size() == 0) {
				return;
			}

			applyTideViews();

		} catch (Exception e) {
		}

	}

	/**
	 * For each built page, gives the tide layout a DailyToTideClickListener carrying the day's
	 * date, predict time and city id. It shows the tide views when a brief's first range entry
	 * carries the page's date in yyyy-MM-dd form. The scan over briefs stops at the first brief
	 * with no range entries. Errors from setRangeData are ignored.
	 */
	private void applyTideViews() {
		CityWeatherInfo myCityWeatherInfo = WeatherData
				.getCityInfo(Gl.getLastForceCityIndex());
		int cityId = myCityWeatherInfo.mWeatherMainInfo.mCityId;
		for (int i = 0; i < dayList.size(); i++) {

			if (dayViews.get(i) == null) {
				continue;
			}

			ObservableScrollView scrollView = dayViews.get(i);

			LinearLayout tideLayout = (LinearLayout) scrollView
					.findViewById(R.id.daily_detail_tide_layout);
			TideTrendView tideTrendView = (TideTrendView) scrollView
					.findViewById(R.id.daily_detail_tide_trend_view);
			TextView tideNextTide = (TextView) scrollView
					.findViewById(R.id.daily_detail_next_tide);
			ImageView tideNextTideLine = (ImageView) scrollView
					.findViewById(R.id.daily_detail_next_tide_line);
			TextView tideHint = (TextView) scrollView
					.findViewById(R.id.daily_detail_tide_hint);

			String date = dayList.get(i).mDate;
			long predictDate = dayList.get(i).mPredictDate;
			String formateDate = formatDateForTide(date);
			tideLayout.setOnClickListener(new DailyToTideClickListener(
					this, date, predictDate, cityId));

			for (int j = 0; j < tideBriefs.size(); j++) {

				DailyTideBriefInfo data = tideBriefs.get(j);
				if (data.tideRanges == null || data.tideRanges.size() == 0) {
					break;
				}

				if (data.tideRanges.get(0).getDayDate().equals(formateDate)) {

					tideLayout.setVisibility(View.VISIBLE);
					tideNextTide.setVisibility(View.VISIBLE);
					tideNextTideLine.setVisibility(View.VISIBLE);

					// A counts value of 1 switches the hint to the single-port text; other counts
					// keep the layout's hint.
					if (data.getCounts() == 1) {
						tideHint.setText(ResUtil
								.getString2(R.string.watch_one_port_detail));
					}

					try {
						tideTrendView.setRangeData(data.tideRanges,
								data.getBaseline());
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Multiplies the seconds timestamp by 1000 and formats it as HH:mm in the city's zone; any
	 * failure returns "--:--".
	 */
	private String formatTideTime(long timeStamp) {
		String time = "--:--";
		try {
			CityWeatherInfo myCityWeatherInfo = WeatherData
					.getCityInfo(Gl.getLastForceCityIndex());
			SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
			TimeZone timezone = TimeZone
					.getTimeZone(myCityWeatherInfo.mWeatherMainInfo.mTimezone);
			sf.setTimeZone(timezone);
			time = sf.format(new Date(timeStamp * 1000));
		} catch (Exception e) {
		}

		return time;
	}

	/**
	 * Turns a slash-separated date into the dashed form used as keys in the tide response, so
	 * yyyy/MM/dd becomes yyyy-MM-dd; null or empty input returns null.
	 */
	private String formatDateForTide(String date) {
		if (Util.isEmpty(date)) {
			return null;
		} else {
			return date.replace("/", "-");
		}
	}

	/**
	 * The only ad type this activity binds; showBottomAd ignores any other type.
	 */
	static final AD_TYPE adBottomType = AD_TYPE.AD_DAILY_DETAIL_BOTTOM;

	/**
	 * EventBus calls this on the main thread. Every AdItemGotEvent rebinds the bottom ad with
	 * isScroll false, using whatever data AdEventUtil now holds for this type.
	 */
	public void onEventMainThread(AdItemGotEvent event) {
		showBottomAd(adBottomType, AdEventUtil.getAdData(adBottomType), false);
	}

	/**
	 * Acts only when the page at currentIndex is built and has the bottom container. A closed ad
	 * type hides that container; otherwise a new ad is requested, to be shown later through
	 * onEventMainThread.
	 */
	final void showAd() {
		if (dayViews != null && dayViews.size() > 0
				&& dayViews.size() > currentIndex
				&& dayViews.get(currentIndex) != null) {
			ViewGroup taobaoAdView = (ViewGroup) dayViews.get(currentIndex)
					.findViewById(R.id.rl_deilay_taobao);
			if (taobaoAdView != null) {
				if (AdEventUtil.isAdClosed(adBottomType)) {
					taobaoAdView.setVisibility(View.GONE);
				} else {
					adShown = true;
					AdEventUtil.requestAd(DailyDetailActivity.this, adBottomType);
				}
			}
		}
	}

	/**
	 * Binds an ad to the bottom container of the page at currentIndex. It returns early when the
	 * type is closed, the page is not built, the type differs, or either container is missing. A
	 * null ad, partner NO or showType -1 hides the container, and with adEnabled false nothing is
	 * bound.
	 */
	private void showBottomAd(AD_TYPE adType, AdData ad, boolean isScroll) {

		if (dayViews != null) {
			if (!AdEventUtil.isAdClosed(adBottomType)) {
				if (dayViews.get(currentIndex) == null) {
					return;
				}

				if (adType != adBottomType) {
					return;
				}
				TextView tv_daily_ad_content = (TextView) dayViews.get(
						currentIndex).findViewById(R.id.tv_daily_ad_content);
				TextView tv_daily_ad_title = (TextView) dayViews.get(
						currentIndex).findViewById(R.id.tv_daily_ad_title);

				ViewGroup taobaoLayout = (ViewGroup) dayViews.get(currentIndex)
						.findViewById(R.id.rl_deilay_taobao);
				ViewGroup taobao_ad = (ViewGroup) dayViews.get(currentIndex)
						.findViewById(R.id.rl_deilay_taobao_ad);

				if (taobaoLayout == null || taobao_ad == null) {
					return;
				}

				if (ad == null || ad.mPartner == AD_PARTNER.NO
						|| ad.mShowType == -1) {
					if (taobaoLayout != null) {
						taobaoLayout.setVisibility(View.GONE);
					}
					return;
				}

				// adVisible is set on any non-scroll call and on the first scroll call.
				// adFirstShow clears only when the container's top is strictly between 0 and the
				// screen height, so a first scroll call with the ad off screen leaves it true for
				// the next call.
				if (adEnabled) {
					if (!isScroll
							|| (adFirstShow && isScroll && adFirstShow)) {
						adVisible = true;
					}

					int[] screenLocation = new int[2];
					taobaoLayout.getLocationOnScreen(screenLocation);
					if ((!isScroll || (isScroll && adFirstShow))
							&& screenLocation[1] < UiUtil.getScreenHeight()
							&& screenLocation[1] > 0) {
						adFirstShow = false;
					}

					if (Util.isNotEmpty(ad.mContent)) {
						tv_daily_ad_content.setVisibility(View.VISIBLE);
						tv_daily_ad_content.setText(ad.mContent);
					} else {
						tv_daily_ad_content.setVisibility(View.GONE);
					}
					if (Util.isNotEmpty(ad.mTitle)) {
						tv_daily_ad_title.setText(ad.mTitle);
					} else {
						tv_daily_ad_title
								.setText(R.string.below_content_from_third);
					}
					// Ad width is the screen width minus daily_ad_margin_right on each side, so
					// with 1080 px and a 30 px margin the width is 1080 - 2 * 30 = 1020 px.
					int width = (int) (Util.getScreenWidth() - ResUtil
							.getDimension2(R.dimen.daily_ad_margin_right) * 2);
					AdEventUtil.bindAdView(this, taobao_ad, taobaoLayout,
							adBottomType, width);
				}
			}
		}
	}

	/**
	 * 选择icon
	 */
	private Drawable aqiIcon(float aqiLevel) {
		// Maps AQI levels 1 to 6 to their icons and any other value to aqi_detail_other. In
		// English it returns null, which clears the image of a view that createDayView has already
		// hidden.
		Drawable drawable = null;
		if (Gl.isEnglishLanguage()) {
			return null;
		}
		if (aqiLevel == 1) {
			drawable = ResUtil.getDrawable2(R.drawable.aqi_detail_best);
		} else if (aqiLevel == 2) {
			drawable = ResUtil.getDrawable2(R.drawable.aqi_detail_good);
		} else if (aqiLevel == 3) {
			drawable = ResUtil.getDrawable2(R.drawable.aqi_detail_mild);
		} else if (aqiLevel == 4) {
			drawable = ResUtil.getDrawable2(R.drawable.aqi_detail_moderate);
		} else if (aqiLevel == 5) {
			drawable = ResUtil.getDrawable2(R.drawable.aqi_detail_severe);
		} else if (aqiLevel == 6) {
			drawable = ResUtil.getDrawable2(R.drawable.aqi_detail_bad);
		} else {
			drawable = ResUtil.getDrawable2(R.drawable.aqi_detail_other);
		}
		return drawable;
	}

	/**
	 * params[0] must be the ImageView and params[1] the URL string. The bitmap is read through
	 * BitmapDiskCache in doInBackground2 and set only when both it and the view are non-null.
	 */
	public class AsyncLoadPicTask extends MojiAsyncTask<Object, Void, Bitmap> {
		private ImageView imageView;

		@Override
		protected void onPostExecute2(Bitmap result) {
			setBitmap(result);
		}

		@Override
		protected Bitmap doInBackground2(Object... params) {
			return loadDiskBitmap(params);
		}

		protected Bitmap loadDiskBitmap(Object... params) {
			imageView = (ImageView) params[0];
			String url = (String) params[1];
			return BitmapDiskCache.getInstance().loadBitmap(url);
		}

		protected void setBitmap(Bitmap bitmap) {
			if (bitmap != null && imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Opens BrowserActivity with the clothing title and the URL stored in the tapped view's tag,
	 * passed through Util.formatUrl; Util.canClick gates repeated taps.
	 */
	public class PicClickListener implements OnClickListener {

		private final int dressIndex;
		private final int dayIndex;
		private final String title;

		public PicClickListener(int dressIndex, int dayIndex, String title) {
			this.dressIndex = dressIndex;
			this.dayIndex = dayIndex;
			this.title = title;
		}

		@Override
		public void onClick(View v) {
			if (Util.canClick()) {
				String url = (String) v.getTag();
				Intent intent = new Intent(DailyDetailActivity.this, BrowserActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("target_url", Util.formatUrl(url));
				startActivity(intent);
			}
		}
	}


}

/*
 * Shows a full-screen panel of current conditions for the city at Gl.getLastForceCityIndex(), with
 * text views for temperature, description, feels-like, humidity, wind, UV and pressure, plus an ad
 * strip. initLayout sets the content, initWindow finds the views, and initData binds them, so
 * initData needs the views from initWindow. A touch release or a back press closes it with a fade.
 * The ad strip is rebuilt for each AdItemGotEvent on the default EventBus, which is registered in
 * initLayout and unregistered in onDestroy.
 */
package com.dradenix.tcl.activity.main;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.activity.BaseFragmentActivity;
import com.dradenix.tcl.data.ad.AdItem;
import com.dradenix.tcl.data.enumdata.AD_TYPE;
import com.dradenix.tcl.data.enumdata.UNIT_PRESSURE;
import com.dradenix.tcl.data.enumdata.UNIT_SPEED;
import com.dradenix.tcl.data.enumdata.UNIT_TEMP;
import com.dradenix.tcl.data.event.AdItemGotEvent;
import com.dradenix.tcl.data.weather.Advertisement;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.util.AdEventUtil;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.log.MojiLog;

import de.greenrobot.event.EventBus;

public class TodayDetailActivity extends BaseFragmentActivity {

	private CityWeatherInfo cityInfo = null;
	private boolean adLoaded;
	/**
	 * Single ad slot that this screen asks AdEventUtil about for take-off state, item lookup and
	 * display.
	 */
	private static final AD_TYPE adType = AD_TYPE.AD_CURRENT_DETAIL_CENTER;
	private TextView nowDescView;
	private TextView realFeelDescView;
	private TextView realFeelView;
	private TextView humidityView;
	private TextView windView;
	private TextView uvView;
	private TextView pressureView;
	private TextView tempView;
	private TextView adView;
	private RelativeLayout adLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so the fade replaces the default exit transition. Back presses
		// and touches both route here.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The activity only sees touches that no child view consumed, so releasing a finger on any
		// such area closes the screen.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			this.finish();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void initLayout() {
		// Paired with unregister in onDestroy, so AdItemGotEvent can reach onEventMainThread while
		// the screen exists.
		EventBus.getDefault().register(this);
		getWindow().getDecorView().setBackgroundColor(
				getResources().getColor(R.color.black_85p));
		setContentView(R.layout.activity_today_detail);
	}

	@Override
	protected void onDestroy() {
		MojiLog.debug("saveAdDataWithAdType", "saveAdDataWithAdType--onDestroy");
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void initWindow() {
		adLayout = (RelativeLayout) findViewById(R.id.rl_taobao_ad);
		adView = (TextView) findViewById(R.id.tv_ad);

		tempView = (TextView) findViewById(R.id.text_temp);
		nowDescView = (TextView) findViewById(R.id.weather_now_desc);
		realFeelDescView = (TextView) findViewById(R.id.weather_now_realfeel_desc);
		realFeelView = (TextView) findViewById(R.id.weather_now_realfeel);
		humidityView = (TextView) findViewById(R.id.weather_now_humidity);
		windView = (TextView) findViewById(R.id.weather_now_wind);
		uvView = (TextView) findViewById(R.id.weather_now_uv);
		pressureView = (TextView) findViewById(R.id.weather_now_pressure);

	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void initData() {
		// applyStatusBarStyle dereferences cityInfo with no null check, so the index must point at
		// a loaded city.
		cityInfo = WeatherData.getCityInfo(Gl
				.getLastForceCityIndex());
		applyStatusBarStyle();
		loadAdData();
	}

	private void applyStatusBarStyle() {
		tempView.setVisibility(View.VISIBLE);
		// When the temperature equals -100 the text is not set, so the view keeps whatever text
		// the layout gave it.
		if (cityInfo.mWeatherMainInfo.mCurrentTemperature != -100) {
			String currentTemp = UNIT_TEMP
					.getValueStringByCurrentUnitTemp(
							cityInfo.mWeatherMainInfo.mCurrentTemperature,
							false);
			tempView.setText(currentTemp + "°");
		}

		nowDescView.setText(cityInfo.mWeatherMainInfo.mWeatherDescription);
		// mTips holds parts separated by ||, and the second part is shown: "a||b" shows b. A tip
		// without || makes splits[1] throw, which is caught and leaves the view's layout text.
		if (!"".equals(cityInfo.mWeatherMainInfo.mTips.trim())) {
			try {
				String[] splits = cityInfo.mWeatherMainInfo.mTips
						.split("\\|\\|");
				realFeelDescView.setText(splits[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			realFeelDescView.setVisibility(View.GONE);
		}
		// mRealFeel and mAirPressure are strings parsed without a catch, so a non-numeric value
		// throws NumberFormatException out of initData.
		realFeelView.setText(UNIT_TEMP.getValueStringByCurrentUnitTemp(Integer
				.parseInt(cityInfo.mWeatherMainInfo.mRealFeel), true));
		// The cast drops any fraction: 64.7 shows as 64, a space, then the percent sign.
		humidityView.setText((int) cityInfo.mWeatherMainInfo.mHumidity + " "
				+ getString(R.string.percent_sign));
		windView.setText(cityInfo.mWeatherMainInfo.mWindDirection
				+ " "
				+ UNIT_SPEED.getWindDescription(
						cityInfo.mWeatherMainInfo.mWindLevel,
						cityInfo.mWeatherMainInfo.mWindSpeeds));
		uvView.setText(emptyToDash(cityInfo.mWeatherMainInfo.mUV));
		pressureView.setText(UNIT_PRESSURE.getValueStringByCurrentUnitPressure(
				Integer.parseInt(cityInfo.mWeatherMainInfo.mAirPressure), true));
	}

	/**
	 * Only the exact empty string becomes "--". Whitespace-only or null values pass through
	 * unchanged.
	 */
	private String emptyToDash(String value) {
		return "".equals(value) ? "--" : value;
	}

	/**
	 * EventBus calls this on the main thread for each AdItemGotEvent, re-running the full ad check
	 * so the strip follows the newest item.
	 */
	public void onEventMainThread(AdItemGotEvent event) {
		loadAdData();
	}

	/**
	 * Has three outcomes. A taken-off slot hides both views, a valid AdItem is handed to
	 * AdEventUtil.showAd, and anything else falls back to the city's cached ad in bindCachedAd.
	 */
	private void loadAdData() {
		MojiLog.debug("loadAdData", "loadAdData");
		// 当前类型广告不显示
		boolean takeOff = AdEventUtil.isTakenOff(adType);
		if (takeOff) {
			if (adView != null) {
				adView.setVisibility(View.GONE);
			}
			if (adLayout != null) {
				adLayout.setVisibility(View.GONE);
			}
		} else {
			// 获取当前类型的广告数据
			AdItem mItem = AdEventUtil.getAdItem(adType);
			boolean validAd = AdItem.isValid(mItem);
			if (!validAd) {
				bindCachedAd();
			} else {
				adLoaded = true;
				AdEventUtil.showAd(this, adType);
			}
		}
	}

	/**
	 * Does nothing if either view is null. It re-reads the city info instead of using the field,
	 * and shows the detail_0 ad's description as a clickable line only when that description is
	 * non-empty. Every other case hides both views.
	 */
	private void bindCachedAd() {
		if (adLayout != null && adView != null) {
			final CityWeatherInfo cityInfo = WeatherData
					.getCityInfo(Gl.getLastForceCityIndex());
			if (cityInfo != null && cityInfo.mAdvertisement != null) {

				Advertisement.AdInfo ad = cityInfo.mAdvertisement.getAdInfo("detail_0");
				if (ad != null && ad.item != null && !Util.isEmpty(ad.item.description)) {

					adView.setText(ad.item.description);
					adView.setOnClickListener(new TodayAdClickListener(this, ad));
					adLayout.setVisibility(View.VISIBLE);
					adView.setVisibility(View.VISIBLE);
				} else {
					adLayout.setVisibility(View.GONE);
					adView.setVisibility(View.GONE);
				}
			} else {
				adLayout.setVisibility(View.GONE);
				adView.setVisibility(View.GONE);
			}
		}
	}

}

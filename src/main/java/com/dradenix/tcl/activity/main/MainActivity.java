/*
 * Hosts the main weather screen: one fragment tab laid over an animated scene view and a blur
 * image. Launch and new intents go through dispatchIntent, which always handles location actions
 * and handles push data when present. Location handling can add a city and refresh MainFragment,
 * while push handling logs stats, cancels the notification and routes to alerts, version notices
 * or other activities. Lifecycle and screen on/off callbacks pause and resume scene rendering,
 * onStop uploads subscriptions after a city change, and onDestroy releases views and receivers.
 * The static instance is valid only from onCreate to onDestroy, and event-bus events either
 * restart the activity or show a permission dialog that onResume closes.
 */
package com.dradenix.tcl.activity.main;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.activity.BaseFragmentActivity;
import com.dradenix.tcl.animation.SceneSurfaceView;
import com.dradenix.tcl.animation.base.Scene;
import com.dradenix.tcl.data.enumdata.LANGUAGE;
import com.dradenix.tcl.data.enumdata.PUSH_TYPE;
import com.dradenix.tcl.data.event.CloseEvent;
import com.dradenix.tcl.data.event.PermDeniedEvent;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.SplashData;
import com.dradenix.tcl.data.weather.VersionData;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.event.EVENT_TAG;
import com.dradenix.tcl.event.EventManager;
import com.dradenix.tcl.network.UserAsynClient;
import com.dradenix.tcl.service.WeatherUpdateService;
import com.dradenix.tcl.util.AdEventUtil;
import com.dradenix.tcl.util.MojiDateUtil;
import com.dradenix.tcl.util.NotificationUtil;
import com.dradenix.tcl.util.ResUtil;
import com.dradenix.tcl.util.SmartBarUtils;
import com.dradenix.tcl.util.SplashShowUtil;
import com.dradenix.tcl.util.StatUtil;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.draw.CurveDrawer;
import com.dradenix.tcl.util.http.HttpUtil;
import com.dradenix.tcl.util.http.MojiRequestParams;
import com.dradenix.tcl.util.log.MojiLog;
import com.dradenix.tcl.util.log.MojiLogUtil;
import com.dradenix.tcl.util.log.UserLog;
import com.dradenix.tcl.view.CustomDialog;
import com.dradenix.tcl.view.MojiFragmentTabHost;
import com.dradenix.tcl.widget.MJWidgetManager;
import com.dradenix.tcl.x5webview.BrowserActivity;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;

public class MainActivity extends BaseFragmentActivity {
	/**
	 * Set first in onCreate and cleared first in onDestroy, so it is null whenever no MainActivity
	 * is alive.
	 */
	public static MainActivity instance;
	static final String TAG = MainActivity.class.getSimpleName();
	// 回到前台时是否需要刷新城市背景
	public static boolean needChangeBg = false;
	// activity是否前台标志
	public boolean isInForeground;
	public MojiFragmentTabHost tabHost;
	private ImageView blurBgView;
	private boolean splashBgShown;
	private SceneSurfaceView sceneView;
	private MainFragment weatherFragment;
	private CustomDialog permDialog;
	/**
	 * Registered in initLayout and unregistered in onDestroy; the null checks in both helpers
	 * prevent a double register or unregister.
	 */
	private ScreenStatusReceiver screenReceiver;

	@Override
	protected void initViews() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// dispatchIntent runs before super.onCreate, so intents are handled before the layout
		// exists; handleLocationIntent therefore reaches the fragment through
		// ensureWeatherFragment.
		instance = this;
		dispatchIntent(getIntent());
		requestUserWebData();
		// 尽量提前裭置原有开屏或图片
		SplashShowUtil.loadSplashShowData();
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		if (getIntent() != null && getIntent().getBooleanExtra("close_big_card", false)) {
			Intent cancelBCIntent = new Intent("com.tcl.homeshell.action.cancel_bigcard");
			sendBroadcast(cancelBCIntent);
		}

		if (Gl.getCurrentLanguage(false) != LANGUAGE.CN) { // 只针对国际版广告上报
			AdEventUtil.init();
		}
		// Remembers the city id at launch; onStop compares against it to detect a city switch.
		Gl.defaultIndex = WeatherData.getCurrentCityID();// 定位默认城市

		// Once per day, sends the update setting as "1" or "0" from the checkbox preference and
		// records today through setLastCheckVersionAdDate.
		if (Util.isFirstLaunchToday()) {
			EventManager.getInstance().send(EVENT_TAG.SET_WEATHER_UPDATE,
					Gl.isCheckboxPreference() ? "1" : "0");
			Gl.setLastCheckVersionAdDate(MojiDateUtil.todayString());
		}
		checkNewVersionNotice();
		startBackgroundTask();
		showSplashOrAd();
	}

	/**
	 * Sends the platform, app id and device IMEI to UserAsynClient.validateImei; the handler
	 * receives this activity for both of its arguments.
	 */
	private void requestUserWebData() {
		MojiRequestParams params = new MojiRequestParams();
		params.put("platfrom", "web");
		params.put("appId", "YOUR_APP_ID");
		params.put("imei", Util.getImei(this));

		UserAsynClient.validateImei(params, new ShumengInitResponseHandler(this, this));

	}

	@Override
	protected void initLayout() {
		// The receiver is registered before the content view is set, so scene rendering follows
		// screen on/off for the activity's whole life.
		registerScreenReceiver();
		setContentView(R.layout.activity_main);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		getWindow().setBackgroundDrawable(null);
		SmartBarUtils.hideNavigationBar(getWindow().getDecorView());
	}

	@Override
	protected void initListeners() {

	}

	@SuppressLint("NewApi")
	@Override
	protected void initEvents() {
	}

	@Override
	protected void initWindow() {
		// setupTabs must run first because it adds the fragment under the "tab_weather" tag; the
		// lookup may still return null before the transaction commits, and ensureWeatherFragment
		// retries later.
		setupTabs();
		weatherFragment = (MainFragment) getFragmentManager().findFragmentByTag("tab_weather");
		sceneView = (SceneSurfaceView) this.findViewById(R.id.weather_bkg);
		blurBgView = (ImageView) findViewById(R.id.weather_blur_bkg);
	}

	@Override
	protected void initData() {
		CurveDrawer.initPaints();
	}

	/**
	 * 启动后台任务
	 */
	private void startBackgroundTask() {
		new PushClientInitThread(this).start();
	}

	/**
	 * 改变城市背景
	 */
	public void changeCityBg(Boolean bgType) {
		// Does nothing until initWindow has found the scene view; otherwise bgType goes straight
		// to updateWeather.
		if (sceneView != null) {
			MojiLog.debug("kai", "MainActivity--changeCityBg");
			sceneView.updateWeather(bgType);
		}
	}

	/**
	 * 启动背景场景的渲染
	 */
	public void applyStatusBarStyle() {
		if (sceneView != null) {
			sceneView.startRenderThread();
		}
	}

	/**
	 * 确保weatherFragment不为空
	 * 
	 * @return 是否为空，false为空
	 */
	private boolean ensureWeatherFragment() {
		// Returns true when the field was already set or the lookup now finds the fragment, and
		// false only when the lookup fails.
		boolean isNull = true;
		if (this.weatherFragment == null) {
			this.weatherFragment = (MainFragment) getFragmentManager().findFragmentByTag("tab_weather");
			isNull = this.weatherFragment != null;
		}
		return isNull;
	}

	/**
	 * 添加tab页
	 */
	private void setupTabs() {
		// The host must be set up with the fragment manager and content container before any tab
		// is added; the single tab uses an empty ImageView as its indicator.
		tabHost = (MojiFragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, this.getFragmentManager(), R.id.realtabcontent);
		// 第一个tab 为open main 逻辑
		TabHost.TabSpec localTabSpec = tabHost.newTabSpec("tab_weather").setIndicator(
				new ImageView(getApplicationContext()));
		tabHost.addTab(localTabSpec, MainFragment.class, null);
		tabHost.getTabWidget().setBackgroundResource(R.color.main_tab_bg);
		tabHost.getTabWidget().setDividerDrawable(null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 101 is used when PushSplashActivity starts in showSplashOrAd; on return the
		// background is refreshed whatever the result code.
		switch (requestCode) {
		case 101:
			changeCityBg(true);
			break;
		}
	}

	@Override
	protected void onStop() {
		MojiLog.debug(TAG, "onStop");
		super.onStop();

		// && binds tighter than ||, so test mode alone schedules the update; otherwise a real
		// change is needed, such as defaultIndex 3 and current city 5. A defaultIndex of -1 never
		// counts.
		if (Gl.defaultIndex != WeatherData.getCurrentCityID() && Gl.defaultIndex != -1
				|| Gl.isTestMode) {
			MJWidgetManager.scheduleUpdate(getApplicationContext(), 1);
		}
		// 退到后台,上传当前最新订阅
		if (Gl.defaultIndex != WeatherData.getCurrentCityID() && Gl.defaultIndex != -1) {
			Gl.uploadSubscribeInfo();// 上传订阅消息
			// Resetting to the current city (5 in the example) keeps the next onStop from
			// uploading the same subscription again.
			Gl.defaultIndex = WeatherData.getCurrentCityID();// 再更新
		}

		// 将前台标志重置
		if (!Util.isAppOnForeground(this)) {
			isInForeground = false;
			MojiLog.debug(TAG, "MainActivity前台进入后台。。。。。");
			if (Gl.isFeatureEnabledStub()) {
				Gl.setCityForceDisabled(false);
				finish();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		dispatchIntent(intent);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() {
		MojiLog.debug(TAG, "onDestroy");
		// Cleared before teardown so other code stops reaching this activity; unregistering from
		// EventBus also stops the onEventMainThread calls.
		instance = null;
		EventBus.getDefault().unregister(this);
		tabHost.setOnTabChangedListener(null);
		super.onDestroy();
		StatUtil.init();

		UserLog.deleteOversizedLog();
		// Detaching drawable callbacks drops their references back to this activity's views.
		if (blurBgView != null) {
			if (blurBgView.getDrawable() != null) {
				blurBgView.getDrawable().setCallback(null);
				blurBgView.setImageDrawable(null);
				blurBgView = null;
			}
		}
		if (sceneView != null) {
			sceneView.releaseAnimation();
		}
		// Removing the decor children and background completes the release; setBackground exists
		// only from JELLY_BEAN, so older versions use setBackgroundDrawable.
		ViewGroup view = (ViewGroup) getWindow().getDecorView();
		view.removeAllViews();
		if (getWindow().getDecorView().getBackground() != null) {
			getWindow().getDecorView().getBackground().setCallback(null);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				getWindow().getDecorView().setBackground(null);
			} else {
				getWindow().getDecorView().setBackgroundDrawable(null);
			}
		}

		weatherFragment = null;
		tabHost = null;
		AdEventUtil.release();
		unregisterScreenReceiver();
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// setSceneActive passes its flag to setRenderPaused, so true here pauses rendering and the
		// false in onResume resumes it.
		setSceneActive(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setSceneActive(false);

		// onStop clears isInForeground only when the app has left the foreground, so paints are
		// rebuilt once per return rather than on every resume.
		if (!isInForeground) {
			isInForeground = true;
			CurveDrawer.initPaints();
		}

		applyStatusBarStyle();
		// needChangeBg is a static flag that other code can set; it is used once here and then
		// reset.
		if (needChangeBg) {
			changeCityBg(true);
			needChangeBg = false;
		}
		ensureWeatherFragment();
		// Closes a permission dialog from the PermDeniedEvent handler that is still open when the
		// user returns.
		if (permDialog != null && permDialog.isShowing()) {
			permDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed: the update service is told of the exit and pending logs are flushed
		// before finishing, so the default back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MojiLog.debug(TAG, "keycode back");
			WeatherUpdateService.onAppExit();
			MojiLogUtil.getInstance().flushAndUpload();
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void setSplashBgShown(boolean shown) {
		splashBgShown = shown;
	}

	/**
	 * 显示闪屏或者增加城市页
	 */
	private void showSplashOrAd() {
		// The splash list is passed on even when ads are off; the early return below also skips
		// Util.onStartupFinished.
		SplashShowUtil.updateSplashs(WeatherData.splashData.splashs);
		if (!ResUtil.getBoolean2(R.bool.isShowAd))
			return;
		enableSplashBg();
		// A ready push splash takes priority and starts for result with code 101; only when there
		// is none and isFeatureEnabledStub is false is the add-city screen considered.
		if (needDisplayPushSplash()) {
			// 需要显示闪屏或强推
			Intent pushShplashIntent = new Intent(this, PushSplashActivity.class);
			startActivityForResult(pushShplashIntent, 101);
		} else if (!Gl.isFeatureEnabledStub()) {
			openAddCityIfNone();
		}
		Util.onStartupFinished();
	}

	private void openAddCityIfNone() {
		// Opens the add-city screen only when slot 0 is ST_NOSET, passing index 0 and
		// isNoDisplayLocation true.
		if (WeatherData.getCityInfo(0).mShowType != CityWeatherInfo.ShowType.ST_NOSET)
			return;
		// 城市未设置
		Intent addCityIntent = new Intent(this, AddCityFragmentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("cityindex", 0);
		bundle.putBoolean("isNoDisplayLocation", true);
		addCityIntent.putExtras(bundle);
		startActivity(addCityIntent);
	}

	/**
	 * 标记已显示SplashBg
	 */
	public void enableSplashBg() {
		if ("from_splash".equals("from_splash")) {
			splashBgShown = true;
		}
	}

	/**
	 * 查看是否有推送闪屏
	 */
	private boolean needDisplayPushSplash() {
		try {
			SplashData splashData = WeatherData.splashData;
			if (splashData == null || splashData.splashs == null || splashData.splashs.isEmpty()) {
				return false;
			}
			// A negative id means no splash is pending. For id 7 the list is searched for id 7: if
			// that splash is ready it is shown; if not, id 7 is consumed and false is returned. No
			// match, an empty list or any exception also gives false.
			long id = SplashShowUtil.getCurrentId();
			if (id >= 0) {
				Iterator<SplashData.Splash> iterator = splashData.splashs.iterator();
				while (iterator.hasNext()) {
					SplashData.Splash splash = iterator.next();
					if (splash.id == id) {
						if (SplashShowUtil.isSplashReady(splash)) {
							return true;
						} else {
							SplashShowUtil.consumeSplashId(id);
							return false;
						}
					}
				}
			}
		} catch (Exception e) {
			MojiLog.error(TAG, "needDisplayPushSplash ERROR", e);
		}
		return false;
	}

	/**
	 * App外显示天气消息
	 * 
	 * @param intent
	 */
	private void dispatchIntent(Intent intent) {
		// Location handling runs for every non-null intent, and push handling only when the extras
		// carry Push_Type_Name.
		if (intent != null) {
			handleLocationIntent(intent);// 手机助手定位
			Bundle bundle = intent.getExtras();
			if (bundle != null && bundle.containsKey("Push_Type_Name")) {
				handlePushOpen(bundle);
			}
		}
	}

	/**
	 * 手机助手定位
	 * 
	 * @param intent
	 */
	public void handleLocationIntent(Intent intent) {
		// Starts from id -99 and the localized location label; only an explicit city name switches
		// to id 0 and that name.
		int cityId = -99;
		String cityName = getString(R.string.location);
		String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(action)) {
			Gl.setCityForceDisabled(false);
			// Data ending in "address=New%20York" splits into two parts and decodes to "New York",
			// which gives id 0. "location" in any case keeps the defaults but still sets
			// force-disabled. A trailing "address=" gives one part, because split drops trailing
			// empty strings, and two occurrences give three, so both are ignored.
			String address = intent.getDataString();
			if (!TextUtils.isEmpty(address) && address.contains("address=")) {
				String[] values = address.split("address=");
				if (values != null && 2 == values.length) {
					try {
						String value = URLDecoder.decode(values[1], "utf-8");
						if (!"location".equalsIgnoreCase(value)) {
							cityId = 0;
							cityName = value;
						}
						Gl.setCityForceDisabled(true);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		} else if ("yunos.intent.action.GET_LOCATION_WEATHER_DETAIL".equals(action)
				|| "yunos.intent.action.SEARCH_WEATHER_DETAIL".equals(action)) {
			// These actions always set force-disabled, and a city_name extra supplies the name.
			Gl.setCityForceDisabled(true);
			if (intent.hasExtra("city_name")) {
				cityName = intent.getStringExtra("city_name");
				cityId = 0;
			}

		} else {
			Gl.setCityForceDisabled(false);
		}

		// In isFeatureEnabledStub mode the city is added as ST_NEED_BE_UPDATE with an empty
		// description, and the fragment, if found, refreshes its weather and rebuilds its tabs.
		if (Gl.isFeatureEnabledStub()) {
			CityWeatherInfo cw = new CityWeatherInfo();
			cw.m_cityID = cityId;
			cw.mCityName = cityName;
			cw.mShowType = CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE;
			cw.mWeatherMainInfo.mWeatherDescription = "";
			WeatherData.addCityWeather(cw);
			if (ensureWeatherFragment()) {
				weatherFragment.refreshWeather();
				weatherFragment.recreateTabs();
			}
		}
	}

	/**
	 * 推送消息启动App
	 * 
	 * @param bundle
	 */
	private void handlePushOpen(Bundle bundle) {
		if (bundle == null || !bundle.containsKey("Push_Type_Name")) {
			return;
		}
		String pushTypeName = bundle.getString("Push_Type_Name");
		if (Util.isEmpty(pushTypeName)) {
			return;
		}
		// valueOf needs the string to match a PUSH_TYPE constant name exactly.
		PUSH_TYPE pushType = PUSH_TYPE.valueOf(pushTypeName);
		if (pushType == null) {
			return;
		}
		String x = "";
		String msgId = "";
		String pushId = "";
		String targetUrl = "";
		Bundle extras = null;
		// Each value keeps its empty-string default when its key is absent.
		if (bundle.containsKey("Notification_Extra_Parameters")) {
			extras = bundle.getBundle("Notification_Extra_Parameters");
			if (extras != null) {
				if (extras.containsKey("push_is_ope")) {
					x = extras.getString("push_is_ope");
				}
				if (extras.containsKey("push_task_id")) {
					msgId = extras.getString("push_task_id");
				}
				if (extras.containsKey("push_message_id")) {
					pushId = extras.getString("push_message_id");
				}
				if (extras.containsKey("target_url")) {
					targetUrl = extras.getString("target_url");
				}
			}

		}

		// 设置推送标记
		StatUtil.sendPushFeedbackFlagged(StatUtil.STAT_TAG.push_open,
				Util.isEmpty(x) ? pushType.getTag() : pushType.getTag() + "&" + x, msgId, pushId, false);
		// The label is the type tag, plus "&" and push_is_ope when that is present: tag "A" with
		// push_is_ope "1" gives "A&1". The same label is sent to the stat above and to this event.
		EventManager.getInstance().send(EVENT_TAG.PUSH_OPEN,
				Util.isEmpty(x) ? pushType.getTag() : pushType.getTag() + "&" + x);

		// The default of -1 cancels nothing; any id from 0 up, 0 included, is cancelled.
		int notificationId = -1;
		if (bundle.containsKey("Notification_Id")) {
			notificationId = bundle.getInt("Notification_Id");
		}
		if (notificationId >= 0) {
			NotificationUtil.cancelNotification(notificationId);
		}

		// Alerts resend the alert and weather-change notifications and then fetch the alert;
		// version pushes recheck the notice; every other type is routed by the class name that
		// NotificationUtil returns.
		switch (pushType) {
		case ALERT:
			NotificationUtil.sendAlertNotification();
			NotificationUtil.sendWeatherChangeNotification();
			showAlertFromPush(extras);
			break;
		case NEW_VERSION:
		case NEW_VERSION_FORCE:
			checkNewVersionNotice();
			break;
		default:
			String className = NotificationUtil.getActivityClassName(pushType, targetUrl, "", extras);
			if (Util.isNotEmpty(className)) {
				// The BrowserActivity name and the IS_MO_MESSAGE_WebViewActivity marker both open
				// BrowserActivity with target_url. Any other name is started by class name with
				// the push extras, and an empty name starts nothing.
				if (className.equals(BrowserActivity.class.getName())) {
					Intent appIntent = new Intent(this, BrowserActivity.class);
					appIntent.putExtra("target_url", targetUrl);
					startActivity(appIntent);
				} else if (className.equals("IS_MO_MESSAGE_WebViewActivity")) {
					Intent appIntent = new Intent(MainActivity.this, BrowserActivity.class);
					appIntent.putExtra("target_url", targetUrl);
					startActivity(appIntent);
				} else {
					Intent appIntent = new Intent();
					appIntent.setClassName(this, className);
					if (extras != null) {
						appIntent.putExtras(extras);
					}
					startActivity(appIntent);
				}
			}
			break;
		}
	}

	/**
	 * 判断是否有版本升级推送
	 */
	private void checkNewVersionNotice() {
		VersionData versionData = WeatherData.versionData;

		// Server code 42 with installed 40 and alerted 41 notifies; alerted 42 does not.
		if (versionData != null && versionData.code > Gl.getVersionCode()
				&& Gl.getAlertPushVersion() != versionData.code) {
			NotificationUtil.sendNewVersionNotification();
		}
	}

	/**
	 * 定时推送的方式显示预警
	 * 
	 * @param value
	 */
	private void showAlertFromPush(Bundle value) {
		if (value == null) {
			return;
		}
		String cityId = value.getString("Notification_City_Id");
		String fileUrl = value.getString("Notification_File_Url");

		// This city's id is compared with Notification_City_Id; with no network a toast is shown
		// and nothing is fetched.
		CityWeatherInfo cityWeather = WeatherData.getCityInfo(Gl.getLastForceCityIndex());

		if (!Util.isNetworkAvailable()) {
			Toast.makeText(this, R.string.network_exception, Toast.LENGTH_SHORT).show();
			return;
		}

		// Only on a match is the signed path for Notification_File_Url requested, with
		// WeatherAlertResponseHandler as the handler; any exception is logged.
		if (!String.valueOf(cityWeather.getCityID()).equals(cityId)) {
			// moji城市编码和弹窗城市编码不一致
		} else {
			try {
				String alertUrl = "http://cdn.weatherapp.example/" + HttpUtil.signUrl("/data/xml/newalert/" + fileUrl, "");
				AsyncHttpClient alerHttpClient = new AsyncHttpClient();
				alerHttpClient.get(alertUrl, new WeatherAlertResponseHandler(MainActivity.this));
			} catch (Exception e) {
				MojiLog.error(TAG, e);
			}
		}

	}

	/**
	 * blurBgView is used without a check, so this is valid only between initWindow and onDestroy.
	 */
	public void setBlurAlpha(float alpha) {
		blurBgView.setAlpha(alpha);
	}

	private void setSceneActive(boolean active) {
		if (sceneView != null) {
			sceneView.setRenderPaused(active);
		}
	}

	/**
	 * Screen off pauses scene rendering and screen on resumes it, through the same setSceneActive
	 * path as onPause and onResume.
	 */
	class ScreenStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			MojiLog.debug("kai", "ScreenStatusReceiver:" + intent.getAction());
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				setSceneActive(true);
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				setSceneActive(false);
			}
		}
	}

	private void registerScreenReceiver() {
		if (screenReceiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			intentFilter.addAction(Intent.ACTION_SCREEN_ON);
			screenReceiver = new ScreenStatusReceiver();
			registerReceiver(screenReceiver, intentFilter);
		}
	}

	private void unregisterScreenReceiver() {
		if (screenReceiver != null) {
			unregisterReceiver(screenReceiver);
			screenReceiver = null;
		}
	}

	/**
	 * sceneView is used without a null check, so this must be called after initWindow; the offset
	 * becomes the scene's alpha.
	 */
	public void setSceneOffset(float offset) {
		Scene scene = sceneView.getScene();
		if (scene != null) {
			scene.setAlpha(offset);
		}
	}

	/**
	 * 接收到强制关闭event消息，关闭页面并重启
	 */
	public void onEventMainThread(CloseEvent closeEvent) {
		// Finishing and then starting a new MainActivity makes a fresh instance run onCreate
		// again.
		finish();
		startActivity(new Intent(MainActivity.this, MainActivity.class));
	}

	public void onEventMainThread(PermDeniedEvent permDeniedEvent) {
		// Each event builds a new dialog and replaces the field, and onResume dismisses it if it
		// is still showing.
		permDialog = new CustomDialog.Builder(this)
				.setTitle(ResUtil.getString2(R.string.no_location_permission))
				.setMessage(ResUtil.getString2(R.string.no_location_permission_notice))
				.setNegativeButton(R.string.cancel, new PermissionDialogDismissListener(this))
				.setPositiveButton(R.string.open_location_permission, new LocationPermissionDialogListener(this)).create();
		permDialog.show();
	}
}

/*
 * Lists the weather alerts of the city at Gl.getLastForceCityIndex(), one row per alert, and lets
 * the user share them as plain text or open a sprite ad in BrowserActivity. initLayout sets the
 * content and picks the window background, which also assigns cityInfo and spriteAd. The title,
 * the list rows and the sprite click all rely on those fields and on the views found in
 * initWindow. The inner AlertAdapter reads the activity's inflater, spriteAd and selectedIndex, so
 * the sprite icon is placed on at most one row.
 */
package com.dradenix.tcl.activity.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.activity.BaseFragmentActivity;
import com.dradenix.tcl.data.Constants;
import com.dradenix.tcl.data.weather.Advertisement;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherAlertInfo;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.util.AlertUtil;
import com.dradenix.tcl.util.MojiDateUtil;
import com.dradenix.tcl.util.ResUtil;
import com.dradenix.tcl.util.UrlUtil;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.log.MojiLog;
import com.dradenix.tcl.x5webview.BrowserActivity;

import java.io.File;
import java.util.Date;

public class WeatherAlertActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ListView alertList;
	private LayoutInflater inflater;
	private CityWeatherInfo cityInfo;
	/**
	 * Once a row shows the sprite icon this holds its position, and later getView calls for other
	 * positions skip the icon even when they qualify.
	 */
	private int selectedIndex = -1;// 标识是哪个选项显示了精灵图标，初始化为-1
	/**
	 * Static, so the value outlives any one instance; onDestroy sets it back to empty.
	 */
	public static String spriteKey = "";
	private Button shareButton;
	private Advertisement.AdInfo spriteAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		MojiLog.verbose(this, "onCreate");
	}

	@Override
	protected void initEvents() {
		findTitleViews();
		// Needs cityInfo, which only applyStatusBarStyle assigns.
		titleName.setText(cityInfo.mWeatherMainInfo.mCityName);
		titleBar.setBackgroundResource(R.drawable.clear);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MojiLog.verbose(this, "onDestroy");
		spriteKey = "";
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.layout_weather_alert);
		applyStatusBarStyle();
	}

	private void applyStatusBarStyle() {
		// Also assigns cityInfo and spriteAd for later use. mAdvertisement is read outside the try
		// block, so a null there is not caught by the fallback below.
		cityInfo = WeatherData.getCityInfo(Gl.getLastForceCityIndex());
		spriteAd = cityInfo.mAdvertisement.getAdInfo("sprite_0");
		try {
			if (Util.hasSpriteAd(cityInfo) && spriteAd != null && spriteAd.item != null
					&& spriteAd.item.image != null) {
				// The cached file name is the last path segment of the image path plus .png. For
				// example, a/b/sun becomes sun.png under Constants.WEATHER_AD_SPRITE.
				String spriteFileName = new File(spriteAd.item.image.image).getName() + ".png";
				Bitmap spriteBitmap = BitmapFactory.decodeFile(Constants.WEATHER_AD_SPRITE
						+ spriteFileName);
				getWindow().getDecorView().setBackgroundDrawable(
						new BitmapDrawable(spriteBitmap));
			} else {
				Util.setDefaultBackground(this);
			}
		} catch (Exception e) {
			MojiLog.error(this, "", e);
			Util.setDefaultBackground(this);
		}
	}

	@Override
	protected void initWindow() {
		inflater = LayoutInflater.from(this);
		alertList = (ListView) findViewById(R.id.listView_daily_detail);

		LinearLayout footer = new LinearLayout(this);
		footer.setOrientation(LinearLayout.VERTICAL);
		footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));

		shareButton = (Button) findViewById(R.id.alert_tell_friends);
	}

	@Override
	protected void initListeners() {
		shareButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		CityWeatherInfo info = WeatherData.getCityInfo(Gl.getLastForceCityIndex());
		// finish() only schedules closing; the method carries on and still sets an adapter over
		// the empty list.
		if (info.mWeatherAlertInfoList.size() == 0) {
			finish();
		}
		// A cache colour hint of 0 is transparent, so the list shows the window background while
		// scrolling.
		alertList.setCacheColorHint(0);
		AlertAdapter adapter = new AlertAdapter(info);
		alertList.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// When Util.canClick returns false the click is ignored.
		boolean isStable = Util.canClick();
		if (!isStable) {
			return;
		}
		switch (v.getId()) {
			// Both ids share the share action. Exceptions from building or starting the share
			// intent are logged and swallowed.
			case R.id.alert_tell_friends:
			case R.id.btn_share:
				try {
					shareWeatherAlerts();
				} catch (Exception e) {
					MojiLog.error(this, "", e);
				}
				break;
			// Every row's sprite icon routes here. The URL is built from spriteAd and the
			// activity's cityInfo, and a null spriteAd ends in the catch.
			case R.id.iv_sprite_icon:
				try {
					Intent intent = new Intent(this, BrowserActivity.class);
					Bundle b = new Bundle();
					b.putString("target_url",
							UrlUtil.buildAdUrl(spriteAd.item.url, cityInfo));
					intent.putExtras(b);
					startActivity(intent);
				} catch (Exception e) {
					MojiLog.error(this, "", e);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Joins a share prefix and the city name, then for each alert its "M月d日 HH:mm" time, the
	 * publish word and its description, each followed by a full-width comma, and ends with a fixed
	 * reminder. mPublicTime is taken as epoch milliseconds. With no alerts it returns the empty
	 * string.
	 */
	private String buildShareText(CityWeatherInfo info) {
		String shareText = "";
		if (info.mWeatherAlertInfoList.size() > 0) {
			shareText = ResUtil.getString2(R.string.share_warning_text) + " " + info.mCityName;
			final StringBuilder alertBuilder = new StringBuilder("");
			for (final WeatherAlertInfo alert : info.mWeatherAlertInfoList) {
				String dateString = MojiDateUtil.formatDate(new Date(alert.mPublicTime),
						"M月d日 HH:mm");

				MojiLog.debug("WeatherAlertActivity",
						"publictime=" + alert.mPublicTime + ",dateString=" + dateString);
				final String time = dateString + ResUtil.getString2(R.string.publish);
				final String alertDescript = alert.mAlertDescription;
				alertBuilder.append(time).append(alertDescript).append("，");
			}
			shareText = shareText + "，" + alertBuilder.toString() + "请注意防范！ ";
		}
		return shareText;
	}

	/**
	 * 分享预警
	 */
	private void shareWeatherAlerts() throws Exception {
		CityWeatherInfo info = WeatherData.getCityInfo(Gl.getLastForceCityIndex());
		String text = buildShareText(info);
		String title = "";
		if (info.mWeatherAlertInfoList.size() > 0) {
			String cityname = info.mCityName;
			// With one alert the subject is the city plus that alert's description. With two or
			// more it is the city plus a generic several-alerts phrase. It stays empty when there
			// are no alerts.
			if (info.mWeatherAlertInfoList.size() == 1) {
				title = cityname + " " + info.mWeatherAlertInfoList.get(0).mAlertDescription;
			} else {
				title = cityname + " " + ResUtil.getString2(R.string.have_more_alerts)
						+ ResUtil.getString2(R.string.alert);
			}
		}
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The chooser wraps the send intent, titled with the app name, so the user picks a target
		// app.
		startActivity(Intent.createChooser(intent, getResources().getString(R.string.app_name)));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Works over the alert list of the CityWeatherInfo passed in, not the activity's cityInfo
	 * field. getItem returns the position itself rather than the alert.
	 */
	public class AlertAdapter extends BaseAdapter {
		private final CityWeatherInfo cityInfo;

		public AlertAdapter(CityWeatherInfo cityInfo) {
			this.cityInfo = cityInfo;
		}

		@Override
		public int getCount() {
			return cityInfo.mWeatherAlertInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View converView, ViewGroup viewGroup) {
			// converView is ignored, so every call inflates a new row.
			return bindItemView(position);
		}

		private View bindItemView(int position) {
			View itemView = inflater.inflate(R.layout.layout_weather_alert_item, null);
			ImageView iconLayout = (ImageView) itemView.findViewById(R.id.icon_layout);
			ImageView iconBg = (ImageView) itemView.findViewById(R.id.iv_alert_icon);
			ImageView icon = (ImageView) itemView.findViewById(R.id.iv_sprite_icon);
			TextView publishTime = (TextView) itemView.findViewById(R.id.tv_alert_publish_time);
			TextView alertText = (TextView) itemView.findViewById(R.id.tv_alert_name);
			TextView alertDetail = (TextView) itemView.findViewById(R.id.tv_alert_content);
			WeatherAlertInfo info = cityInfo.mWeatherAlertInfoList.get(position);
			// A missing or non-numeric icon id falls back to 0 before both icon lookups.
			int iconIdNum = 0;
			try {
				iconIdNum = Integer.parseInt(info.mAlertIconId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			int imgId = AlertUtil.getAlertIcon(iconIdNum);
			iconBg.setImageResource(imgId);
			iconLayout.setImageResource(AlertUtil.getAlertLayoutIcon(iconIdNum));

			alertText.setText(info.mAlertDescription);
			alertDetail.setText(info.mAlertDetailInfo);
			// The activity's onClick picks this up through the icon's id iv_sprite_icon.
			icon.setOnClickListener(WeatherAlertActivity.this);
			try {
				// Shows the icon when Util.hasAlertSpriteAd approves this row and no other row has
				// claimed it. If rows 0 and 2 both qualify and row 0 is built first, row 0 keeps
				// the icon and row 2 never gets it.
				if (Util.hasAlertSpriteAd(cityInfo, position) &&
						(selectedIndex == -1 || selectedIndex == position)) {
					icon.setVisibility(View.VISIBLE);
					String fileName = new File(spriteAd.item.icon).getName() + ".png";
					Bitmap bmp = BitmapFactory.decodeFile(Constants.WEATHER_AD_SPRITE + fileName);
					icon.setImageBitmap(bmp);
					selectedIndex = position;
				}
			} catch (Exception e) {
				MojiLog.error(this, "", e);
			}
			// The row subtitle is the publishing sector, a space, the formatted time, and the
			// publish word.
			publishTime.setText(info.mPublishSector
					+ " "
					+ MojiDateUtil.formatDate(new Date(info.mPublicTime), "M月d日 HH:mm")
					+ getString(R.string.publish));

			return itemView;
		}

	}

}

/*
 * Shows the settings menu. Each row opens its own settings activity, some after sending an
 * EventManager tag, and two status lines show whether the auto-update and notification flags are
 * on. The GPS toggle is wired to WeatherSettingCheckedListener and set from
 * Gl.isWeatherGpsEnabled. The activity registers with the default EventBus on create, finishes
 * when a CloseEvent is posted, and unregisters on destroy. The listener and status texts are
 * refreshed in every onResume.
 */
package com.dradenix.tcl.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.activity.BaseFragmentActivity;
import com.dradenix.tcl.activity.settings.AutoUpdateSettingActivity;
import com.dradenix.tcl.activity.settings.ChangeLanguageActivity;
import com.dradenix.tcl.activity.settings.ChangeUnitActivity;
import com.dradenix.tcl.activity.settings.ChangeVoiceLanguageActivity;
import com.dradenix.tcl.activity.settings.MessageNotificationSettingActivity;
import com.dradenix.tcl.activity.settings.MojiAboutActivity;
import com.dradenix.tcl.activity.settings.NotifySettingActivity;
import com.dradenix.tcl.activity.settings.SuggestActivity;
import com.dradenix.tcl.activity.settings.VoiceSettingActivity;
import com.dradenix.tcl.data.enumdata.LANGUAGE;
import com.dradenix.tcl.data.event.CloseEvent;
import com.dradenix.tcl.event.EVENT_TAG;
import com.dradenix.tcl.event.EventManager;
import com.dradenix.tcl.util.CDialogManager;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.view.BadgeLayout;

import de.greenrobot.event.EventBus;

public class WeatherSettingActivity extends BaseFragmentActivity
		implements View.OnClickListener {

	private RelativeLayout clockRow;
	private RelativeLayout updateRow;
	private RelativeLayout notifyRow;
	private RelativeLayout aboutRow;
	private RelativeLayout languageRow;
	private RelativeLayout voiceLanguageRow;
	private LinearLayout unitsRow;
	private ToggleButton gpsSwitch;
	private RelativeLayout messageRow;// 消息通知
	private RelativeLayout shareAccountRow;// 账号分享
	private TextView clockTimeText;
	private TextView updateStatusText;
	private TextView notifyStatusText;
	private BadgeLayout suggestionRow;
	private CDialogManager dialogManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs gpsSwitch already assigned, which only initWindow does.
		bindGpsSwitch();
		dialogManager = new CDialogManager(this);
		// Clears the shared MainActivity.needChangeBg flag only while a MainActivity instance
		// exists.
		if (MainActivity.instance != null) {
			MainActivity.needChangeBg = false;
		}
		// Paired with unregister in onDestroy so CloseEvent can reach onEventMainThread.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void initLayout() {
		setContentView(com.dradenix.tcl.R.layout.layout_setting);
	}

	@Override
	protected void initEvents() {
		findTitleViews();
		titleName.setText(R.string.settings);
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume, re-attaching the listener and refreshing the status texts so
		// values changed elsewhere show on return.
		bindGpsSwitch();
		applyStatusBarStyle();

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Any CloseEvent posted to the default EventBus closes this screen on the main thread.
	 */
	public void onEventMainThread(CloseEvent event) {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void bindGpsSwitch() {
		// The new listener holds this activity and replaces any earlier one on the switch.
		gpsSwitch.setOnCheckedChangeListener(new WeatherSettingCheckedListener(
				WeatherSettingActivity.this));
	}

	@Override
	protected void initWindow() {
		clockRow = (RelativeLayout) findViewById(com.dradenix.tcl.R.id.rl_clock);
		shareAccountRow = (RelativeLayout) findViewById(R.id.rl_share_account);
		messageRow = (RelativeLayout) findViewById(R.id.rl_message_setting);

		updateRow = (RelativeLayout) findViewById(com.dradenix.tcl.R.id.rl_update);
		notifyRow = (RelativeLayout) findViewById(com.dradenix.tcl.R.id.rl_notify_setting);
		suggestionRow = (BadgeLayout) findViewById(com.dradenix.tcl.R.id.rl_suggestion);
		aboutRow = (RelativeLayout) findViewById(com.dradenix.tcl.R.id.rl_about);

		ImageView iv_animationline1 = (ImageView) findViewById(com.dradenix.tcl.R.id.iv_animation_line1);

		languageRow = (RelativeLayout) findViewById(com.dradenix.tcl.R.id.rl_change_language);
		voiceLanguageRow = (RelativeLayout) findViewById(com.dradenix.tcl.R.id.rl_change_voice_language);
		unitsRow = (LinearLayout) findViewById(com.dradenix.tcl.R.id.rl_setup_units);
		LinearLayout ll_message_setting = (LinearLayout) findViewById(R.id.ll_message_setting);
		gpsSwitch = (ToggleButton) findViewById(com.dradenix.tcl.R.id.gps_switch_off);
		clockTimeText = (TextView) findViewById(com.dradenix.tcl.R.id.setting_clock_time);
		updateStatusText = (TextView) findViewById(com.dradenix.tcl.R.id.setting_update_tv);
		notifyStatusText = (TextView) findViewById(com.dradenix.tcl.R.id.setting_notify_tv);
		// When English is the current language, the first animation line and the message-setting
		// block are hidden.
		if (Gl.getCurrentLanguage(false) == LANGUAGE.EN) {
			iv_animationline1.setVisibility(View.GONE);
			ll_message_setting.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initListeners() {
		clockRow.setOnClickListener(this);
		shareAccountRow.setOnClickListener(this);
		messageRow.setOnClickListener(this);
		updateRow.setOnClickListener(this);
		notifyRow.setOnClickListener(this);
		suggestionRow.setOnClickListener(this);

		aboutRow.setOnClickListener(this);
		languageRow.setOnClickListener(this);
		voiceLanguageRow.setOnClickListener(this);
		unitsRow.setOnClickListener(this);

		// If the checked-change listener is already attached, this call fires it whenever the
		// stored value differs from the current state.
		gpsSwitch.setChecked(Gl.isWeatherGpsEnabled());
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		// When Util.canClick returns false the click is ignored.
		boolean isStable = Util.canClick();
		if (!isStable) {
			return;
		}
		Intent intent = null;
		switch (v.getId()) {
			// The message, language, units and about rows send their EventManager tag before
			// starting the activity. The clock, update, notify, voice-language and suggestion rows
			// only start one.
			case R.id.rl_message_setting:
				EventManager.getInstance().send(EVENT_TAG.SET_MESSAGE);
				intent = new Intent(this, MessageNotificationSettingActivity.class);
				startActivity(intent);
				break;
			case com.dradenix.tcl.R.id.rl_clock:
				intent = new Intent(this, VoiceSettingActivity.class);
				startActivity(intent);
				break;
			case com.dradenix.tcl.R.id.rl_update:
				intent = new Intent(this, AutoUpdateSettingActivity.class);
				startActivity(intent);
				break;
			case com.dradenix.tcl.R.id.rl_notify_setting:
				intent = new Intent(this, NotifySettingActivity.class);
				startActivity(intent);
				break;
			case com.dradenix.tcl.R.id.rl_change_language:
				EventManager.getInstance().send(EVENT_TAG.SET_LANGUAGE);
				intent = new Intent(this, ChangeLanguageActivity.class);
				startActivity(intent);
				break;
			case com.dradenix.tcl.R.id.rl_change_voice_language:
				intent = new Intent(this, ChangeVoiceLanguageActivity.class);
				startActivity(intent);
				break;
			case com.dradenix.tcl.R.id.rl_setup_units:
				EventManager.getInstance().send(EVENT_TAG.SET_UNIT);
				intent = new Intent(this, ChangeUnitActivity.class);
				startActivity(intent);
				break;
			case com.dradenix.tcl.R.id.rl_suggestion:
				intent = new Intent(this, SuggestActivity.class);
				startActivity(intent);
				break;
			case com.dradenix.tcl.R.id.rl_about:
				EventManager.getInstance().send(EVENT_TAG.SET_ABOUTUS);
				intent = new Intent(this, MojiAboutActivity.class);
				startActivity(intent);
				break;
		}
	}

	/**
	 * Public and called from onResume. Sets each status line to the open or unopen string
	 * according to Gl.isCheckboxPreference and Gl.isNotifyCheckbox.
	 */
	public void applyStatusBarStyle() {
		String strOpen = getString(R.string.open);
		String strClose = getString(R.string.unopen);
		boolean isCheckboxPreference = Gl.isCheckboxPreference();
		if (isCheckboxPreference) {
			updateStatusText.setText(strOpen);
		} else {
			updateStatusText.setText(strClose);
		}
		boolean isNotifyCheckbox = Gl.isNotifyCheckbox();
		if (isNotifyCheckbox) {
			notifyStatusText.setText(strOpen);
		} else {
			notifyStatusText.setText(strClose);
		}
	}

}

/*
 * Lets the user turn push messages on or off as a whole and, under that, turn alert, air-quality
 * and special-weather notices on or off, with each toggle mirroring a flag kept in Gl. initWindow
 * copies the four stored flags into the toggles. A single onCheckedChanged handler, chosen by view
 * id, writes each change to Gl and then sets the toggle from the value read back. The master
 * toggle also starts or stops the PushManager service and shows or hides the group of detail
 * toggles, so those can only be reached while push is on.
 */
package com.dradenix.tcl.activity.settings;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.igexin.sdk.PushManager;
import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.activity.BaseFragmentActivity;

public class MessageNotificationSettingActivity extends BaseFragmentActivity implements CompoundButton.OnCheckedChangeListener {
    private PushManager pushManager;
    private ToggleButton totalToggle;
    private ToggleButton alertToggle;
    private ToggleButton aqiToggle;
    private ToggleButton specialWeatherToggle;
    private LinearLayout detailSwitches;

    @Override
    protected void initLayout() {
        setContentView(R.layout.layout_setting_message_notification);
    }

    @Override
    protected void initEvents() {
        findTitleViews();
        titleName.setText(R.string.Setting_message_notification);
    }

    @Override
    protected void initWindow() {
        // Container for the three detail toggles; it is hidden here only when push is off, and
        // otherwise keeps the visibility the layout gives it.
        detailSwitches = (LinearLayout) findViewById(R.id.ll_detail_swithes);
        totalToggle = (ToggleButton) findViewById(R.id.checkbox_total);
        alertToggle = (ToggleButton) findViewById(R.id.checkbox_alert);
        aqiToggle = (ToggleButton) findViewById(R.id.checkbox_aqi);
        specialWeatherToggle = (ToggleButton) findViewById(R.id.checkbox_special_weather);
        if (Gl.isAlertCheckboxEnabled()) {
            alertToggle.setChecked(true);
        } else {
            alertToggle.setChecked(false);
        }

        if (Gl.isAqiCheckboxEnabled()) {
            aqiToggle.setChecked(true);
        } else {
            aqiToggle.setChecked(false);
        }
        if (Gl.isWeatherWarnEnabled()) {
            specialWeatherToggle.setChecked(true);
        } else {
            specialWeatherToggle.setChecked(false);
        }
        if (Gl.isPushMessageEnabled()) {
            totalToggle.setChecked(true);
        } else {
            totalToggle.setChecked(false);
            detailSwitches.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListeners() {
        totalToggle.setOnCheckedChangeListener(this);
        alertToggle.setOnCheckedChangeListener(this);
        aqiToggle.setOnCheckedChangeListener(this);
        specialWeatherToggle.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData() {
    }

    /**
     * One listener serves all four toggles. Writing back the value read from Gl re-enters this
     * method only when it differs from isChecked, because a CompoundButton reports a change only
     * when its state actually flips.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.checkbox_total:
                showLoading();
                Gl.setPushMessage(isChecked);

                boolean pushBoolean = Gl.isPushMessageEnabled();
                totalToggle.setChecked(pushBoolean);
                // The push client is fetched again on each master toggle, so the field holds
                // whatever instance PushManager returned last.
                pushManager = PushManager.getInstance();

                if (pushBoolean) {
                    if (Gl.isWeatherWarnEnabled()) {
                    }
                    // Enabling initializes the push client, applies its silent-time setting and
                    // reveals the detail toggles; disabling stops the push service and hides them.
                    pushManager.initialize(getApplicationContext());
                    pushManager.setSilentTime(getApplicationContext(), 23, 7);
                    detailSwitches.setVisibility(View.VISIBLE);
                } else {
                    pushManager.stopService(getApplicationContext());
                    detailSwitches.setVisibility(View.GONE);
                }
                hideLoading();
                break;
            case R.id.checkbox_alert:
                // Of the detail toggles only the alert one uploads subscription settings, and it
                // does so after the new flag is stored.
                Gl.setAlertCheckbox(isChecked);
                boolean isAlerted = Gl.isAlertCheckboxEnabled();
                alertToggle.setChecked(isAlerted);
                //上传推送设置项，预警
                Gl.uploadSubscribeInfo();
                break;
            case R.id.checkbox_aqi:
                Gl.setAqiCheckbox(isChecked);
                boolean isAqiChecked = Gl.isAqiCheckboxEnabled();
                aqiToggle.setChecked(isAqiChecked);
                break;
            case R.id.checkbox_special_weather:
                Gl.setWeatherWarn(isChecked);
                boolean isWeatherWarnChecked = Gl.isWeatherWarnEnabled();
                specialWeatherToggle.setChecked(isWeatherWarnChecked);
                break;

            default:
                break;
        }
    }


}

/*
 * Screen for the automatic weather update settings: an on/off switch, an update interval, and a
 * start and end time, all read and written through Gl. initWindow looks up the views and fills
 * them from stored values. initListeners then routes clicks to onClick, which opens either the
 * interval input dialog or a 24-hour time picker. Both kinds of dialog hand this activity to their
 * confirm listeners and share the single dialog field.
 */
package com.dradenix.tcl.activity.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.activity.BaseFragmentActivity;
import com.dradenix.tcl.service.WeatherUpdateService;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.view.CustomDialog;

public class AutoUpdateSettingActivity extends BaseFragmentActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private ToggleButton autoUpdateSwitch;

    private RelativeLayout intervalLayout;
    private RelativeLayout startTimeLayout;
    private RelativeLayout endTimeLayout;

    TextView intervalText;
    TextView startTimeText;
    TextView endTimeText;

    /**
     * Holds whichever dialog was opened last, since the interval dialog and the time picker both
     * assign it.
     */
    private Dialog dialog;

    @Override
    protected void initEvents() {
        findTitleViews();
        titleName.setText(R.string.auto_update);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.auto_update_setting);

    }

    @Override
    protected void initListeners() {
        // These layouts are assigned only in initWindow, so initWindow must have run first or
        // these calls throw NullPointerException.
        intervalLayout.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);

        autoUpdateSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData() {
        /*
          * 数据的初始化位于initWindow 方法当中
        */
    }

    @Override
    protected void initWindow() {
        intervalText = (TextView) findViewById(R.id.interval);
        startTimeText = (TextView) findViewById(R.id.startTime);
        endTimeText = (TextView) findViewById(R.id.endTime);

        intervalLayout = (RelativeLayout) findViewById(R.id.intervalLayout);
        startTimeLayout = (RelativeLayout) findViewById(R.id.startTimeLayout);
        endTimeLayout = (RelativeLayout) findViewById(R.id.endTimeLayout);

        autoUpdateSwitch = (ToggleButton) findViewById(R.id.autoShareSwitch);
        // The switch starts from the stored checkbox preference; its change listener is attached
        // separately in initListeners.
        autoUpdateSwitch.setChecked(Gl.isCheckboxPreference());
        updateTexts();
    }

    private void updateTexts() {
        // The interval is turned into text and passed through trimTrailingZero, so a value whose
        // text is "2.0" shows as "2" followed by the hour label.
        String interval = String.valueOf(Gl.getUpdaterIntervalTime());

        intervalText.setText(trimTrailingZero(interval) + getString(R.string.hour));
        startTimeText.setText(getString(R.string.update_start_time)
                + Gl.getStartUpdateTime());
        endTimeText.setText(getString(R.string.update_end_time)
                + Gl.getEndUpdateTime());
    }

    /**
     * 显示自动更新间隔输入框提示
     */
    final void showIntervalDialog() {
        LayoutInflater factory = LayoutInflater.from(this);
        final View addView = factory.inflate(R.layout.auto_update_interval, null);
        final EditText tv = (EditText) addView.findViewById(R.id.edittext_update_inteval);
        String interval = String.valueOf(Gl.getUpdaterIntervalTime());
        tv.setText(trimTrailingZero(interval));
        // Focus here, plus SOFT_INPUT_STATE_VISIBLE below, opens the keyboard with the field ready
        // for typing.
        tv.requestFocus();

        dialog = new CustomDialog.Builder(this)
                .setTitle(R.string.update_interval_title)
                .setContentView(addView)
                .setPositiveButton(R.string.ok, new IntervalConfirmListener(this, tv))
                .setNegativeButton(R.string.cancel, new CancelClickListener(this))
                .create();
        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public void saveUpdateFrequency(String updateFrequency) {

        // Writes the frequency string to the "alitable" preferences file; commit() saves
        // synchronously before returning.
        SharedPreferences settings = getSharedPreferences("alitable",
                MODE_WORLD_READABLE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("moji_update_frequency", updateFrequency);
        editor.commit();
    }

    private void showTimePickerDialog(boolean isStartTime) {
        String time = isStartTime ? Gl.getStartUpdateTime() : Gl
                .getEndUpdateTime();
        // Stored times are expected as "HH:mm", so "07:30" gives hour 7 and minute 30; text
        // without a colon or digits makes parseInt or the [1] index throw.
        String[] hourAndMinute = time.split(":");

        LayoutInflater factory = (LayoutInflater) this
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View theLayout = factory.inflate(R.layout.custom_time_picker_dialog, null);

        final TimePicker timeDialog = (TimePicker) theLayout.findViewById(R.id.timePicker);
        // 24-hour mode matches the stored format, so an hour such as 19 is shown as is.
        timeDialog.setIs24HourView(true);
        timeDialog.setCurrentHour(Integer.parseInt(hourAndMinute[0]));
        timeDialog.setCurrentMinute(Integer.parseInt(hourAndMinute[1]));

        int titleId;
        if (isStartTime) {
            titleId = R.string.update_interval_start;
        } else {
            titleId = R.string.update_interval_end;
        }

        dialog = new CustomDialog.Builder(this)
                .setContentView(theLayout)
                .setTitle(titleId)
                .setPositiveButton(R.string.ok, new TimePickerConfirmListener(this, timeDialog, isStartTime))
                .setCancelable(true)
                .create();
        dialog.show();
    }

    /**
     * 去掉小数点后最后的一个零
     */
    final String trimTrailingZero(String interval) {

        // Only two shapes are rewritten. A three-character text ending in "0" keeps its first
        // character ("1.0" becomes "1"). A four-character text with "." at index 2 and "0" at
        // index 3 keeps two characters ("12.0" becomes "12"). "1.5" and "12.5" come back
        // unchanged.
        if (interval.length() == 3 && interval.substring(2, 3).equals("0")) {
            interval = interval.substring(0, 1);
        } else if (interval.length() == 4 && interval.substring(2, 3).equals(".")
                && interval.substring(3, 4).equals("0")) {
            interval = interval.substring(0, 2);
        }

        return interval;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // When Util.canClick() is false the click is ignored and no dialog opens.
        if (!Util.canClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.intervalLayout: {
                showIntervalDialog();
                break;
            }
            case R.id.startTimeLayout: {
                showTimePickerDialog(true);
                break;
            }
            case R.id.endTimeLayout: {
                showTimePickerDialog(false);
                break;
            }
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        // Enabling stores the preference and starts auto update at once; disabling only stores the
        // preference, and nothing here stops updates.
        if (checked) {
            Gl.setCheckboxPreference(true);
            WeatherUpdateService.startAutoUpdate();
        } else {
            Gl.setCheckboxPreference(false);
        }

    }

}

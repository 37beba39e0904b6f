/*
 * Dialog button handler that reads the hour and minute from a TimePicker into an AlarmData, turns
 * that alarm on, saves it through AlarmsData and hides the activity's alarm hint view.
 */
package com.dradenix.tcl.activity.settings;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TimePicker;

import com.dradenix.tcl.util.alarm.AlarmData;
import com.dradenix.tcl.util.alarm.AlarmsData;

class AlarmTimeSetListener implements DialogInterface.OnClickListener {
    final TimePicker picker;
    final VoiceSettingActivity activity;
    final AlarmData alarm;

    AlarmTimeSetListener(VoiceSettingActivity arg1, TimePicker arg2, AlarmData alarmData) {
        this.activity = arg1;
        this.picker = arg2;
        this.alarm = alarmData;
    }

    @Override
    public void onClick(DialogInterface arg3, int arg4) {
        // Focus is cleared first so that text still being edited in the picker is applied before
        // the hour and minute are read.
        this.picker.clearFocus();
        int selectHours = this.picker.getCurrentHour();
        int selectMinutes = this.picker.getCurrentMinute();
        alarm.enabled = true;
        this.alarm.hour = selectHours;
        this.alarm.minutes = selectMinutes;
        AlarmsData.saveAlarm(activity, this.alarm);
        activity.alarmHintView.setVisibility(View.GONE);
    }
}

/*
 * Confirm handler for the start or end update-time picker. It formats the picked time as
 * zero-padded HH:mm and refuses a time equal to the other bound with a toast. Otherwise it stores
 * and shows the time and reschedules updates when the checkbox preference is on.
 */
package com.dradenix.tcl.activity.settings;

import android.content.DialogInterface;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.service.WeatherUpdateService;

class TimePickerConfirmListener implements DialogInterface.OnClickListener {
    final AutoUpdateSettingActivity activity;
    final TimePicker picker;
    final boolean isStart;

    TimePickerConfirmListener(AutoUpdateSettingActivity activity, TimePicker picker, boolean isStart) {
        this.activity = activity;
        this.picker = picker;
        this.isStart = isStart;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clearing focus commits a value still being typed into the picker before the hour and
        // minute are read.
        picker.clearFocus();
        int curHour = picker.getCurrentHour();
        int curMinute = picker.getCurrentMinute();

        // Example: 7 and 5 give 07:05; this text form is what gets compared with the stored other
        // bound.
        String time = (curHour < 10 ? ("0" + curHour) : curHour) + ":"
                + (curMinute < 10 ? ("0" + curMinute) : curMinute);
        if (isStart) {
            if (time.equals(Gl.getEndUpdateTime())) {
                Toast.makeText(activity,
                        activity.getString(R.string.update_time_same), Toast.LENGTH_LONG).show();
                // Returning here leaves the stored time and the label unchanged and skips
                // rescheduling.
                return;
            }
            Gl.setStartUpdateTime(time);
            activity.startTimeText.setText(activity.getString(R.string.update_start_time) + time);
        } else {
            if (time.equals(Gl.getStartUpdateTime())) {
                Toast.makeText(activity,
                        activity.getString(R.string.update_time_same), Toast.LENGTH_LONG).show();
                return;
            }
            Gl.setEndUpdateTime(time);
            activity.endTimeText.setText(activity.getString(R.string.update_end_time) + time);
        }
        if (Gl.isCheckboxPreference()) {
            WeatherUpdateService.reschedule();
        }
    }
}

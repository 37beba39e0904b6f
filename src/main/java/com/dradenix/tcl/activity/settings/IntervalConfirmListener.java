/*
 * Confirm handler of the update-interval dialog. It reads the typed hours and rejects empty, "."
 * or out-of-range values by showing a toast and reopening the dialog. Otherwise it stores the
 * rounded interval, shows it, and reschedules updates when the checkbox preference is on.
 */
package com.dradenix.tcl.activity.settings;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.service.WeatherUpdateService;
import com.dradenix.tcl.util.log.MojiLog;

class IntervalConfirmListener implements DialogInterface.OnClickListener {
    final AutoUpdateSettingActivity activity;
    final EditText text;

    IntervalConfirmListener(AutoUpdateSettingActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String updaterIntervalTime = text.getText().toString();
        // The raw text is saved before any check, so an input that is rejected below still reaches
        // saveUpdateFrequency.
        activity.saveUpdateFrequency(updaterIntervalTime);
        if (updaterIntervalTime.length() <= 0 || updaterIntervalTime.equals(".")) {
            Toast.makeText(activity, activity.getString(R.string.update_interval_error), Toast.LENGTH_SHORT).show();
            activity.showIntervalDialog();
        } else {
            // Rounds to one decimal: 1.26 gives 12.6, which rounds to 13, giving 1.3 hours; 0.5
            // and 24 are both accepted.
            float intevialTime = Math.round(Float.parseFloat(updaterIntervalTime) * 10) / 10f;
            if (intevialTime < 0.5 || intevialTime > 24) {
                Toast.makeText(activity, activity.getString(R.string.update_interval_error), Toast.LENGTH_SHORT).show();
                activity.showIntervalDialog();
            } else {
                MojiLog.debug("AutoUpdateSettingActivity",
                        "intevialTime = " + intevialTime);
                Gl.setUpdaterIntervalTime(intevialTime);
                activity.intervalText.setText(activity.trimTrailingZero(String.valueOf(intevialTime)) + activity.getString(R.string.hour));
                if (Gl.isCheckboxPreference()) {
                    WeatherUpdateService.reschedule();
                }
            }
        }
    }
}

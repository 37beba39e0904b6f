/*
 * Saves each change of the settings switch straight into the global weather GPS flag.
 */
package com.dradenix.tcl.activity.main;

import android.widget.CompoundButton;

import com.dradenix.tcl.Gl;

class WeatherSettingCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final WeatherSettingActivity activity;

    WeatherSettingCheckedListener(WeatherSettingActivity activity){
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This runs on every toggle, including those set from code with setChecked.
        Gl.setWeatherGpsEnabled(isChecked);
    }
}

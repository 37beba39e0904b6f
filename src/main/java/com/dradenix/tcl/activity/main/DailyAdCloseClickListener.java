/*
 * When clicked, hides the daily detail screen's ad views and records that the bottom ad was
 * closed.
 */
package com.dradenix.tcl.activity.main;

import android.view.View;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.data.weather.WeatherData;

class DailyAdCloseClickListener implements View.OnClickListener {
    final DailyDetailActivity activity;

    DailyAdCloseClickListener(DailyDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideAdViews();
        // Records the close through the advertisement data of the city at getLastForceCityIndex,
        // keyed by daily_0 and the activity's static adBottomType.
        WeatherData.getCityInfo(Gl.getLastForceCityIndex()).mAdvertisement.saveAdCloseTime("daily_0", DailyDetailActivity.adBottomType);
    }
}

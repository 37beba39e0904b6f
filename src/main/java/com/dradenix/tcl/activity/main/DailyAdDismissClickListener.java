/*
 * Does the same as DailyAdCloseClickListener: when clicked, it hides the daily detail ad views and
 * records the close.
 */
package com.dradenix.tcl.activity.main;

import android.view.View;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.data.weather.WeatherData;

class DailyAdDismissClickListener implements View.OnClickListener {
    final DailyDetailActivity activity;

    DailyAdDismissClickListener(DailyDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideAdViews();
        // Uses the same key daily_0 and the same static adBottomType, so both listeners write to
        // one shared record.
        WeatherData.getCityInfo(Gl.getLastForceCityIndex()).mAdvertisement.saveAdCloseTime("daily_0", DailyDetailActivity.adBottomType);
    }
}

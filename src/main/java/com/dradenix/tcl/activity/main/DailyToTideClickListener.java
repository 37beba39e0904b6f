package com.dradenix.tcl.activity.main;

import android.content.Intent;
import android.view.View;

import com.dradenix.tcl.util.Util;

class DailyToTideClickListener implements View.OnClickListener {
    final DailyDetailActivity activity;
    final String date;
    final long time;
    final int cityId;

    DailyToTideClickListener(DailyDetailActivity activity, String date, long time, int cityId) {
        this.activity = activity;
        this.date = date;
        this.time = time;
        this.cityId = cityId;
    }

    @Override
    public void onClick(View v) {
        // When Util.canClick returns false, the tap is ignored.
        if (Util.canClick()) {
            Intent intent = new Intent();
            intent.putExtra("date", date);
            intent.putExtra("city", activity.cityName);
            // The week name comes from the selected day, not from the date field, so the two must
            // refer to the same day. No page selected yet means the first day, as in shareWeather.
            intent.putExtra("week", Util.getDayOfWeekName((activity.selectedDay != null ? activity.selectedDay : activity.dayList.get(0)).mWeek));
            intent.putExtra("time", time);
            intent.putExtra("cityId", cityId);
            intent.setClass(activity, TideDetailActivity.class);
            activity.startActivity(intent);
        }

    }
}

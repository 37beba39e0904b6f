/*
 * Turns the alert response into the current city's alert list and opens WeatherAlertActivity. The
 * JSON alerts array replaces the contents of the alert list of the city at getLastForceCityIndex.
 * The list is then sorted with AlertComparator, and the city data is saved before the alert screen
 * starts. Any exception during this, or an HTTP failure, shows the get_alert_fail toast.
 */
package com.dradenix.tcl.activity.main;

import android.content.Intent;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherAlertInfo;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.util.log.MojiLog;

import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class WeatherAlertResponseHandler extends AsyncHttpResponseHandler {
    final MainActivity activity;

    WeatherAlertResponseHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            // new String(byte[]) decodes the body with the platform default charset.
            String responseString = new String(responseBody);
            CityWeatherInfo cwi = WeatherData.getCityInfo(Gl.getLastForceCityIndex());
            JSONObject object = new JSONObject(responseString);
            // getJSONArray throws when alerts is missing or not an array. This runs before the
            // clear, so the city's old alerts are kept and the failure toast shows.
            JSONArray array = object.getJSONArray("alerts");
            List<WeatherAlertInfo> uniqueList = cwi.mWeatherAlertInfoList;
            if (uniqueList != null) {
                // The list is cleared in place, so the city keeps the same list object, now
                // refilled with the new alerts.
                uniqueList.clear();
            }

            for (int i = 0; i < array.length(); ++i) {
                // A bad element makes the cast throw partway through the loop, leaving the list
                // partly filled in memory and unsaved.
                JSONObject o = (JSONObject) array.get(i);
                WeatherAlertInfo wai = new WeatherAlertInfo();
                // The opt getters fill missing fields with defaults: empty text for strings and 0
                // for the times and the level.
                wai.mAlertDetailInfo = o.optString("info");
                wai.mAlertIconId = o.optString("icon");
                wai.mPublicTime = o.optLong("pt");
                wai.mEndTime = o.optLong("et");
                wai.mAlertDescription = o.optString("desc");
                wai.mAlertLevel = o.optInt("level");
                uniqueList.add(wai);
            }

            // An empty alerts array leaves the list cleared, but it is neither saved nor shown.
            if (uniqueList != null && !uniqueList.isEmpty()) {
                Collections.sort(cwi.mWeatherAlertInfoList, new WeatherAlertInfo.AlertComparator());
                WeatherData.saveWeatherData(cwi);
                Intent intent = new Intent(activity, WeatherAlertActivity.class);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            MojiLog.warn(this, e);
            Toast.makeText(activity, R.string.get_alert_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Toast.makeText(activity, R.string.get_alert_fail, Toast.LENGTH_SHORT).show();
    }
}

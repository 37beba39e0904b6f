/*
 * Handles the JSON reply of an air quality detail request: on a non-null body it parses the data
 * into the activity, takes the area type from the Chinese AQI source index, and then redraws the
 * views.
 */
package com.dradenix.tcl.activity.main;

import android.app.Activity;

import com.dradenix.tcl.util.http.MojiJsonHttpResponseHandler;

import org.json.JSONObject;

class AqiDetailResponseHandler extends MojiJsonHttpResponseHandler {

    final AqiDetailActivity activity;

    AqiDetailResponseHandler(AqiDetailActivity st, Activity activity) {
        super(activity);
        this.activity = st;
    }

    @Override
    protected void onSuccess(JSONObject response) throws Exception {
        if (response != null) {
            activity.pmInfo = activity.parsePmInfo(response);
            activity.areaType = activity.pmInfo.ChineseAqiData.mSourceIndex;
            activity.populateViews();
        }
    }
}

package com.dradenix.tcl.activity.main;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.dradenix.tcl.util.http.MojiJsonHttpResponseHandler;

import org.json.JSONObject;

class DailyDetailRangesHandler extends MojiJsonHttpResponseHandler {
    final DailyDetailActivity activity;
    final LinearLayout loadingLayout;
    final LinearLayout contentLayout;

    DailyDetailRangesHandler(DailyDetailActivity activity, Activity hostActivity, LinearLayout loadingLayout, LinearLayout contentLayout) {
        super(hostActivity);
        this.activity = activity;
        this.loadingLayout = loadingLayout;
        this.contentLayout = contentLayout;
    }

    /**
     * If parseTideRanges throws, the visibility changes below are skipped.
     */
    @Override
    protected void onSuccess(JSONObject jsonObject) throws Exception {
        // Parsing runs only when the response has a "ranges" key; the layouts below are hidden
        // either way.
        if (jsonObject.opt("ranges") != null) {
            activity.parseTideRanges(jsonObject);
        }

        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onFailure() {
        super.onFailure();
        // On failure the loading layout stays visible and the content layout is hidden.
        loadingLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
    }
}

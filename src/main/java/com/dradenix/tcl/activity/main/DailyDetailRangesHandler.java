/*
 * Handles the tide ranges response for the daily detail screen. A successful object that has a
 * ranges key goes to parseTideRanges. Both the error and loading layouts are hidden after any
 * success that does not throw.
 */
package com.dradenix.tcl.activity.main;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.dradenix.tcl.util.http.MojiJsonHttpResponseHandler;

import org.json.JSONObject;

class DailyDetailRangesHandler extends MojiJsonHttpResponseHandler {
    final DailyDetailActivity activity;
    final LinearLayout errorLayout;
    final LinearLayout loadingLayout;

    DailyDetailRangesHandler(DailyDetailActivity activity, Activity hostActivity, LinearLayout errorLayout, LinearLayout loadingLayout) {
        // The host activity goes to the base handler, while the daily detail activity is kept for
        // parsing.
        super(hostActivity);
        this.activity = activity;
        this.errorLayout = errorLayout;
        this.loadingLayout = loadingLayout;
    }

    @Override
    protected void onSuccess(JSONObject jsonObject) throws Exception {
        // opt returns null only when the key is absent, so a response without ranges skips parsing
        // but still clears both layouts.
        if (jsonObject.opt("ranges") != null) {
            // If parseTideRanges throws, the exception leaves onSuccess before either layout is
            // hidden.
            activity.parseTideRanges(jsonObject);
        }

        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onFailure() {
        super.onFailure();
        // On failure the error layout is shown and the loading layout is hidden.
        errorLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }
}

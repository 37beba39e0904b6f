/*
 * Handles the tide data response. On success the JSON is logged, passed to parseTideResponse, the
 * content is shown and the loader hidden. On failure the base failure logic runs, then the refresh
 * layout is shown in place of the loader and content.
 */
package com.dradenix.tcl.activity.main;

import android.app.Activity;
import android.view.View;

import com.dradenix.tcl.util.http.MojiJsonHttpResponseHandler;
import com.dradenix.tcl.util.log.MojiLog;

import org.json.JSONObject;

class TideDataResponseHandler extends MojiJsonHttpResponseHandler {
    final TideDetailActivity activity;

    TideDataResponseHandler(TideDetailActivity activity, Activity hostActivity) {
        super(hostActivity);
        this.activity = activity;
    }

    @Override
    protected void onSuccess(JSONObject jsonObject) throws Exception {
        MojiLog.debug("LQDEBUG", jsonObject.toString());
        // If parsing throws, the two visibility changes below are skipped.
        this.activity.parseTideResponse(jsonObject);
        this.activity.contentLayout.setVisibility(View.VISIBLE);
        this.activity.loadLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onFailure() {
        super.onFailure();
        this.activity.loadLayout.setVisibility(View.GONE);
        this.activity.refreshLayout.setVisibility(View.VISIBLE);
        // INVISIBLE, unlike GONE, keeps the content's space in the layout.
        this.activity.contentLayout.setVisibility(View.INVISIBLE);
    }
}

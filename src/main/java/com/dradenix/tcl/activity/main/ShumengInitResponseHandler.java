/*
 * Handles an init request's response. It logs the body, sets the existing flag through
 * Main.setData from the status field, then calls Main.go with the app version name. On failure the
 * flag is left unset, and Main.go still runs.
 */
package com.dradenix.tcl.activity.main;

import android.app.Activity;

import cn.shuzilm.core.Main;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.util.http.MojiJsonHttpResponseHandler;
import com.dradenix.tcl.util.log.UserLog;

import org.json.JSONObject;

class ShumengInitResponseHandler extends MojiJsonHttpResponseHandler {
    final MainActivity activity;

    ShumengInitResponseHandler(MainActivity activity, Activity hostActivity) {
        super(hostActivity);

        this.activity = activity;
    }

    @Override
    protected void onSuccess(JSONObject response) {
        UserLog.info("shumeng", response.toString());
        // optInt gives 0 when status is missing or not numeric, so only an explicit 1 sets
        // existing to false.
        if (1 == response.optInt("status")) {
            Main.setData("existing", "false");
        } else {
            Main.setData("existing", "true");
        }

        Main.go(activity.getApplicationContext(), Gl.getAppVersionName(), null);
    }

    @Override
    public void onFailure() {
        UserLog.info("shumeng", "jsonfailure");
        Main.go(activity.getApplicationContext(), Gl.getAppVersionName(), null);
    }
}

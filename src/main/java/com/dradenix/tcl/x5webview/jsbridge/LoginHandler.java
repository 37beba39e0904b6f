/*
 * Answers the page's login call. Without the "login" permission it returns the preset data JSON.
 * With it, it returns a new object holding code 0 and msg "fail".
 */
package com.dradenix.tcl.x5webview.jsbridge;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class LoginHandler implements BridgeHandler {
    final MojiJsSdk sdk;
    final List permissions;
    final JSONObject data;

    LoginHandler(MojiJsSdk sdk, List permissions, JSONObject data) {
        this.sdk = sdk;
        this.permissions = permissions;
        this.data = data;
    }

    @Override
    public void handle(String s1, CallBackFunction callFunction) {
        if (!permissions.contains("login")) {
            callFunction.call(data.toString());
            return;
        }
        // A new object is built on each call, so nothing is shared with the preset data. A
        // JSONException from put is only printed, and the object is still sent.
        JSONObject callBackData = new JSONObject();
        try {
            callBackData.put("code", 0);
            callBackData.put("msg", "fail");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callFunction.call(callBackData.toString());
    }
}

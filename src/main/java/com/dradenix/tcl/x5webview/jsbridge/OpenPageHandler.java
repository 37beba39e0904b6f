/*
 * Answers the openPage bridge call only when the permission list lacks "openPage", by returning
 * the preset data JSON. When the permission is present, the method returns without calling the
 * callback.
 */
package com.dradenix.tcl.x5webview.jsbridge;

import java.util.List;

import org.json.JSONObject;

class OpenPageHandler implements BridgeHandler {
    final MojiJsSdk sdk;
    final List permissions;
    final JSONObject data;

    OpenPageHandler(MojiJsSdk sdk, List permissions, JSONObject data) {
        this.sdk = sdk;
        this.permissions = permissions;
        this.data = data;
    }

    @Override
    public void handle(String s1, CallBackFunction callFunction) {
        if (!permissions.contains("openPage")) {
            callFunction.call(data.toString());
            return;
        }
    }
}

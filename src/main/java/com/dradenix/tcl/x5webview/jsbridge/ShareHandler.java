/*
 * Answers the page's share call. With the "share" permission, it passes the raw call data to
 * MojiShare.buildShareResult and returns that string. Without it, it returns the preset data JSON.
 */
package com.dradenix.tcl.x5webview.jsbridge;

import java.util.List;

import org.json.JSONObject;

class ShareHandler implements BridgeHandler {
    final MojiJsSdk sdk;
    final List permissions;
    final JSONObject data;

    ShareHandler(MojiJsSdk sdk, List permissions, JSONObject data) {
        this.sdk = sdk;
        this.permissions = permissions;
        this.data = data;
    }

    @Override
    public void handle(String s1, CallBackFunction callFunction) {
        if (permissions.contains("share")) {
            String s2 = MojiShare.buildShareResult(s1);
            callFunction.call(s2);
            return;
        }
        callFunction.call(data.toString());
    }
}

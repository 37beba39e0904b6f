/*
 * Starts permission registration for a page. It parses the call data as JSON, reads its appId, and
 * sends that id to MojiAsynClient.authByAppId. The request is paired with a
 * PermissionResponseHandler that holds this handler, the reply object and the callback. A payload
 * that is missing, cannot be parsed or lacks appId gets an immediate {"code":"false"} reply.
 */
package com.dradenix.tcl.x5webview.jsbridge;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.network.MojiAsynClient;

import org.json.JSONObject;

class PermissionQueryHandler implements BridgeHandler {
    PermissionQueryHandler(MojiJsSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public void handle(String data, CallBackFunction function) {
        JSONObject returnGravity = new JSONObject();
        JSONObject jsonData = null;
        try {
            jsonData = new JSONObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // jsonData stays null when parsing threw, so data that cannot be parsed and data without
        // appId take the same path.
        if (jsonData == null || !jsonData.has("appId")) {
            try {
                returnGravity.put("code", "false");
                function.call(returnGravity.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        String appIdString = jsonData.optString("appId");
        // Only appId is forwarded; other keys in the call data are dropped.
        JSONObject json = new JSONObject();
        try {
            json.put("appId", appIdString);
            MojiAsynClient.authByAppId(Gl.getAppContext(), json, new PermissionResponseHandler(this, returnGravity, function));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final MojiJsSdk sdk;
}

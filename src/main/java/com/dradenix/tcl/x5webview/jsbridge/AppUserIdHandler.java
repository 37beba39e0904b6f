/*
 * Answers the page's request for the app user id. With "appUserId" in the permission list, the
 * reply is MojiBase.getAppUserId, given the sdk.hasPermission flag; without it, the preset result
 * JSON is returned.
 */
package com.dradenix.tcl.x5webview.jsbridge;

import com.dradenix.tcl.data.JsPermissionReturnData;

import java.util.List;

import org.json.JSONObject;

class AppUserIdHandler implements BridgeHandler {
    final MojiJsSdk sdk;
    final List permissions;
    final JsPermissionReturnData.JsPermissionData permissionData;
    final JSONObject result;

    AppUserIdHandler(MojiJsSdk sdk, List permissions, JsPermissionReturnData.JsPermissionData permissionData, JSONObject result) {
        this.sdk = sdk;
        this.permissions = permissions;
        this.permissionData = permissionData;
        this.result = result;
    }

    @Override
    public void handle(String s1, CallBackFunction callFunction) {
        if (permissions.contains("appUserId")) {
            // booleanValue unboxes the result, so hasPermission must return a non-null Boolean
            // here or the call throws NullPointerException.
            String s2 = MojiBase.getAppUserId(sdk.hasPermission(permissionData, "appUserId").booleanValue());
            callFunction.call(s2);
        } else {
            callFunction.call(result.toString());
        }
    }
}

/*
 * Answers the page's request for app information. When the permission list contains
 * "appInformation", the reply is the string from MojiBase.getAppInformation, which is given the
 * flag returned by sdk.hasPermission. Otherwise the preset result JSON is sent back unchanged.
 */
package com.dradenix.tcl.x5webview.jsbridge;

import com.dradenix.tcl.data.JsPermissionReturnData;

import java.util.List;

import org.json.JSONObject;

class AppInformationHandler implements BridgeHandler {
    final MojiJsSdk sdk;
    final List permissions;
    final JsPermissionReturnData.JsPermissionData permissionData;
    final JSONObject result;

    AppInformationHandler(MojiJsSdk sdk, List permissions, JsPermissionReturnData.JsPermissionData permissionData, JSONObject result) {
        this.sdk = sdk;
        this.permissions = permissions;
        this.permissionData = permissionData;
        this.result = result;
    }

    @Override
    public void handle(String s1, CallBackFunction callFunction) {
        // The list check picks which reply is sent; the hasPermission flag only shapes the data
        // inside it.
        if (permissions.contains("appInformation")) {
            String appInformationData = MojiBase.getAppInformation(sdk.hasPermission(permissionData, "appInformation"));
            callFunction.call(appInformationData);
            return;
        }
        callFunction.call(result.toString());
    }
}

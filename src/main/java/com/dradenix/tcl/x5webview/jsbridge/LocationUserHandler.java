/*
 * Answers the page's request for the user-set location. With "locationUser" in the permission
 * list, the reply is MojiLocation.getUserLocation, given the sdk.hasPermission flag; without it,
 * the preset result JSON is returned.
 */
package com.dradenix.tcl.x5webview.jsbridge;

import com.dradenix.tcl.data.JsPermissionReturnData;

import java.util.List;

import org.json.JSONObject;

class LocationUserHandler implements BridgeHandler {
    LocationUserHandler(MojiJsSdk sdk, List permissions, JsPermissionReturnData.JsPermissionData permissionData, JSONObject result) {
        this.sdk = sdk;
        this.permissions = permissions;
        this.permissionData = permissionData;
        this.result = result;
    }

    @Override
    public void handle(String s1, CallBackFunction callFunction) {
        // The incoming data string is ignored, so the page cannot choose which location it gets.
        if (permissions.contains("locationUser")) {
            String usrLocationData = MojiLocation.getUserLocation(sdk.hasPermission(permissionData, "locationUser"));
            callFunction.call(usrLocationData);
            return;
        }
        callFunction.call(result.toString());
    }

    final MojiJsSdk sdk;
    final List permissions;
    final JsPermissionReturnData.JsPermissionData permissionData;
    final JSONObject result;
}

/*
 * Answers the page's request for future weather. With "weatherFuture" in the permission list, the
 * reply is MojiWeather.getWeatherFuture, given the sdk.hasPermission flag; without it, the preset
 * result JSON is returned.
 */
package com.dradenix.tcl.x5webview.jsbridge;

import com.dradenix.tcl.data.JsPermissionReturnData;

import java.util.List;

import org.json.JSONObject;

class WeatherFutureHandler implements BridgeHandler {
    WeatherFutureHandler(MojiJsSdk sdk, List permissions, JsPermissionReturnData.JsPermissionData permissionData, JSONObject result) {
        this.sdk = sdk;
        this.permissions = permissions;
        this.permissionData = permissionData;
        this.result = result;
    }

    @Override
    public void handle(String s1, CallBackFunction callFunction) {
        // The list check picks which reply is sent; hasPermission only supplies the flag passed to
        // the weather getter.
        if (permissions.contains("weatherFuture")) {
            String weatherFutureData = MojiWeather.getWeatherFuture(sdk.hasPermission(permissionData, "weatherFuture"));
            callFunction.call(weatherFutureData);
            return;
        }
        callFunction.call(result.toString());
    }

    final MojiJsSdk sdk;
    final List permissions;
    final JsPermissionReturnData.JsPermissionData permissionData;
    final JSONObject result;
}

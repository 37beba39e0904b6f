/*
 * Answers the page's weatherToday request with hourly weather. With "weatherToday" in the
 * permission list, the reply is MojiWeather.getWeatherHourly, given the sdk.hasPermission flag;
 * without it, the preset result JSON is returned.
 */
package com.dradenix.tcl.x5webview.jsbridge;

import com.dradenix.tcl.data.JsPermissionReturnData;

import java.util.List;

import org.json.JSONObject;

class WeatherTodayHandler implements BridgeHandler {
    WeatherTodayHandler(MojiJsSdk sdk, List permissions, JsPermissionReturnData.JsPermissionData permissionData, JSONObject result) {
        this.sdk = sdk;
        this.permissions = permissions;
        this.permissionData = permissionData;
        this.result = result;
    }

    @Override
    public void handle(String s1, CallBackFunction callFunction) {
        if (permissions.contains("weatherToday")) {
            // The permission checked is "weatherToday", but the data comes from the hourly getter.
            String weatherTodayData = MojiWeather.getWeatherHourly(sdk.hasPermission(permissionData, "weatherToday"));
            callFunction.call(weatherTodayData);
            return;
        }
        callFunction.call(result.toString());
    }

    final MojiJsSdk sdk;
    final List permissions;
    final JsPermissionReturnData.JsPermissionData permissionData;
    final JSONObject result;
}

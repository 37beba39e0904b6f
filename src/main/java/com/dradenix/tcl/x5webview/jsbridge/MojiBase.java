package com.dradenix.tcl.x5webview.jsbridge;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.util.DESUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** 供 js 获取客户端的基本信息 (用户ID, MAC地址, 客户端信息), 要求加密的值以 DES 加密. */
public class MojiBase {

    public static String getAppUserId(boolean isNeedEncrypted) {
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            String userId = Gl.getUserRegisteredCode();
            data.put("user_id", isNeedEncrypted ? DESUtil.encrypt(userId) : userId);
            json.put("code", 1);
            json.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
            putError(json, data);
        }
        return json.toString();
    }

    public static String getAppMac(Boolean isNeedEncrypted) {
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            WifiManager wifiManager = (WifiManager) Gl.getAppContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            String mac = info == null ? "" : info.getMacAddress();
            data.put("mac", isNeedEncrypted ? DESUtil.encrypt(mac) : mac);
            json.put("code", 1);
            json.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
            putError(json, data);
        }
        return json.toString();
    }

    public static String getAppInformation(Boolean isNeedEncrypted) {
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            String[][] values = {
                    {"app_version", "" + Gl.getBuildVersionCode()},
                    {"version_name", Gl.getAppVersionName()},
                    {"package", Gl.getAppContext().getPackageName()},
                    {"platform", "Android"},
                    {"os_version", String.valueOf(Build.VERSION.SDK_INT)},
                    {"device", Build.MODEL}
            };
            for (String[] value : values) {
                data.put(value[0], isNeedEncrypted ? DESUtil.encrypt(value[1]) : value[1]);
            }
            json.put("code", 1);
            json.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
            putError(json, data);
        }
        return json.toString();
    }

    private static void putError(JSONObject json, JSONObject data) {
        try {
            json.put("data", data);
            json.put("code", 0);
            json.put("msg", "无法获得您想要的信息");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
}

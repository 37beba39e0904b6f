/*
 * Answers a web page's requests for the user id, the Wi-Fi MAC address and app and device details
 * as JSON strings, encrypting each value with DESUtil when asked. Every getter hands its
 * name/value pairs to answer through a Callable, so the values are read inside answer's try and
 * any failure there becomes a code 0 reply.
 */
package com.dradenix.tcl.x5webview.jsbridge;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.util.DESUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Callable;

/** 供 js 获取客户端的基本信息 (用户ID, MAC地址, 客户端信息), 要求加密的值以 DES 加密. */
public class MojiBase {

    public static String getAppUserId(boolean isNeedEncrypted) {
        // This one takes a primitive boolean. The other two take Boolean, which is unboxed when
        // passed on and so must not be null.
        return answer(isNeedEncrypted, () -> new String[][]{{"user_id", Gl.getUserRegisteredCode()}});
    }

    public static String getAppMac(Boolean isNeedEncrypted) {
        return answer(isNeedEncrypted, () -> {
            WifiManager wifiManager = (WifiManager) Gl.getAppContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            // With no connection info the MAC is an empty string, and the reply still has code 1.
            return new String[][]{{"mac", info == null ? "" : info.getMacAddress()}};
        });
    }

    public static String getAppInformation(Boolean isNeedEncrypted) {
        return answer(isNeedEncrypted, () -> new String[][]{
                {"app_version", "" + Gl.getBuildVersionCode()},
                {"version_name", Gl.getAppVersionName()},
                {"package", Gl.getAppContext().getPackageName()},
                {"platform", "Android"},
                {"os_version", String.valueOf(Build.VERSION.SDK_INT)},
                {"device", Build.MODEL}
        });
    }

    /** {"code":1,"data":{...}} with the given name/value pairs; code 0 and a message when they can't be had. */
    private static String answer(boolean isNeedEncrypted, Callable<String[][]> values) {
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            for (String[] value : values.call()) {
                // Each value is encrypted on its own while the names stay plain: {"user_id":"abc"}
                // becomes {"user_id":encrypt("abc")}.
                data.put(value[0], isNeedEncrypted ? DESUtil.encrypt(value[1]) : value[1]);
            }
            json.put("code", 1);
            json.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
            // data goes out with whatever pairs were put before the failure, so a code 0 reply can
            // still carry some of them.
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

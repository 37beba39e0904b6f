/*
 * Builds the common body sent with each event packet to the server. All of its data sits in static
 * fields, which are read once when the class is first loaded, so every instance shares the same
 * values. Because the fields are static, Java serialization does not write them with an instance.
 * getJsonObject copies them into a new JSON object and adds a fresh timestamp, and toString
 * returns that JSON as text.
 */
package com.dradenix.tcl.event;

import android.os.Build;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.util.Util;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于服务器发包的包体
 */
public class EventCommBody implements Serializable {
    private static final long serialVersionUID = 7708943796880141466L;
    public static String uid = Gl.getUserRegisteredCode();
    public static String platform = "Android";
    public static String app_version = String.valueOf(Gl.getBuildVersionCode());
    public static String device = Build.MODEL;
    public static String pid = Gl.getAppVersionName();
    public static String language = Gl.getCurrentLanguage(false).name();
    public static String identifier = Util.getDeviceIdentifier(Gl.getAppContext());
    public static String os_version = String.valueOf(Build.VERSION.SDK_INT);
    public static String width = String.valueOf(Util.getScreenWidth());
    public static String height = String.valueOf(Util.getScreenHeight());
    public static String snsid = "";
    public static String sid = "";

    static {
        // stored as "snsid,sid"
        String loginInPrefs =  Gl.getSnsIdForLogin();
        // The login string is used only when it splits into exactly two parts. For example,
        // "abc,123" gives snsid "abc" and sid "123", while "abc" or "a,b,c" leave both empty.
        // "abc," also leaves both empty, because split drops the trailing empty part.
        if (!Util.isEmpty(loginInPrefs)) {
            String[] splits = loginInPrefs.split(",");
            if (splits.length == 2) {
                snsid = splits[0];
                sid = splits[1];
            }
        }
        // Runs after the login parsing, so a stored session id replaces any sid taken from the
        // login string.
        if (Gl.hasSessionIdInPrefs()) {
            sid = Gl.getSessionId();
        }
    }

    public JSONObject getJsonObject() {
        JSONObject event = new JSONObject();
        try {
            event.put("uid", uid);
            event.put("platform", platform);
            event.put("app_version", app_version);
            event.put("device", device);
            event.put("pid", pid);
            event.put("language", language);
            event.put("identifier", identifier);
            event.put("os_version", os_version);
            event.put("width", width);
            event.put("height", height);
            event.put("sid", sid);
            event.put("snsid", snsid);
            // The timestamp is read on every call, so two calls, including toString, can give
            // different JSON.
            event.put("ts", String.valueOf(System.currentTimeMillis()));
        } catch (JSONException e) {
            // If a put fails, the error is only printed, and the object is returned without the
            // keys after the failing one.
            e.printStackTrace();
        }
        return event;
    }

    @Override
    public String toString() {
        return getJsonObject().toString();
    }
}

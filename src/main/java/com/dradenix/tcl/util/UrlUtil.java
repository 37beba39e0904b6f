/*
 * Builds form-encoded parameter strings for the registration and statistics requests, and adds
 * city and user parameters to ad links. Every parameter goes through append, which adds the
 * separator, turns null into an empty value and URL-encodes the value as UTF-8. buildRegisterUrl
 * and buildStatUrl both start from the same common parameters read from Gl and the device.
 */
package com.dradenix.tcl.util;

import android.os.Build;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.util.log.MojiLog;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 注册、上报请求的参数串与广告链接的拼接
 */
public class UrlUtil {

    private static final String REGISTER_HOST = "http://register.weatherapp2.example/";

    /**
     * 注册服务器上的地址；path 为 null 时即服务器根地址
     */
    public static String getUrl(String path) {
        // A null path gives the bare host.
        return REGISTER_HOST + (path == null ? "" : path);
    }

    /**
     * 注册请求体（表单编码）；extra 为附加的 "k=v&k2=v2"，可为 null
     */
    public static String buildRegisterUrl(String extra) {
        StringBuilder sb = buildCommonParams();
        append(sb, "Device", Build.MODEL);
        append(sb, "OSVersion", String.valueOf(Build.VERSION.SDK_INT));
        append(sb, "Language", Gl.getCurrentLanguage(false).name());
        append(sb, "Width", String.valueOf(Util.getScreenWidth()));
        append(sb, "Height", String.valueOf(Util.getScreenHeight()));
        if (!Util.isEmpty(extra)) {
            // extra is appended as it is, so its values must already be encoded.
            sb.append('&').append(extra);
        }
        return sb.toString();
    }

    /**
     * 状态上报请求体（表单编码）：今天的日期、最近失败的日期（逗号分隔）与城市
     */
    public static String buildStatUrl(String failTimes, String city) {
        StringBuilder sb = buildCommonParams();
        // The date uses the device's default time zone, with US locale digits.
        append(sb, "Date", new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
        append(sb, "FailDates", failTimes == null ? "" : failTimes);
        append(sb, "City", city == null ? "" : city);
        return sb.toString();
    }

    /**
     * 给广告链接加上城市与用户参数
     */
    public static String buildAdUrl(String url, CityWeatherInfo cityInfo) {
        StringBuilder sb = new StringBuilder();
        append(sb, "cityid", String.valueOf(cityInfo.getCityID()));
        append(sb, "uid", Gl.getUserRegisteredCode());
        append(sb, "platform", "Android");
        append(sb, "version", Gl.getAppVersionName());
        append(sb, "lang", Gl.getCurrentLanguage(false).name());
        // The separator depends on whether the link already has a query: a link containing "?"
        // gets "&cityid=...", and one without gets "?cityid=...".
        return url + (url.contains("?") ? "&" : "?") + sb;
    }

    private static StringBuilder buildCommonParams() {
        StringBuilder sb = new StringBuilder();
        append(sb, "UserID", Gl.getUserRegisteredCode());
        append(sb, "Platform", "Android");
        append(sb, "Version", Gl.getAppVersionName());
        append(sb, "VersionCode", String.valueOf(Gl.getBuildVersionCode()));
        append(sb, "Identifier", Util.getDeviceIdentifier(Gl.getAppContext()));
        return sb;
    }

    private static void append(StringBuilder sb, String key, String value) {
        // The separator is written only when something comes before it, so the first parameter has
        // none.
        if (sb.length() > 0) {
            sb.append('&');
        }
        try {
            // URLEncoder turns a space into + and writes non-ASCII characters as encoded UTF-8
            // bytes; for example "a b" becomes "a+b".
            sb.append(key).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (Exception e) {
            MojiLog.warn("UrlUtil", e);
        }
    }
}

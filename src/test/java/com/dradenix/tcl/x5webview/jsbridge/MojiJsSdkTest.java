/*
 * Tests each handler the JS bridge offers a page by loading a page in BrowserActivity and calling
 * the handler through BrowserActivityTest's callHandler. Every test except the config-failure one
 * first goes through configuredPage, because JsMoji:config, answered from the server's table for
 * the appId, decides which handlers exist and whether their answers are encrypted. Answers are
 * checked against the city that cityWithWeather updated, against Gl values, or against the
 * requests StandInServer recorded. Config uses callbackId cb_0, so each test numbers its own calls
 * from cb_1, and every answer can be matched to its call.
 */
package com.dradenix.tcl.x5webview.jsbridge;

import static com.dradenix.tcl.x5webview.BrowserActivityTest.callHandler;
import static com.dradenix.tcl.x5webview.BrowserActivityTest.cityWithWeather;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;

import com.dradenix.tcl.AppSession;
import com.dradenix.tcl.AppSupport;
import com.dradenix.tcl.Gl;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherDayDetailInfo;
import com.dradenix.tcl.util.DESUtil;
import com.dradenix.tcl.x5webview.BrowserActivityTest;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StandInServer;

/** The JS bridge's handlers, called by a page in the browser as WebViewJavascriptBridge.callHandler does. */
@RunWith(RobolectricTestRunner.class)
public class MojiJsSdkTest extends AppSession {
    static final String PAGE = "http://m.weatherapp.example/index/dress?cityid=340";

    /** The browser on a loaded page whose bridge has been configured for appId. */
    static BridgeWebView configuredPage(String appId) throws Exception {
        BridgeWebView wv = BrowserActivityTest.webView(BrowserActivityTest.open("穿衣指数", PAGE));
        // Finishing the page makes the activity load the bridge script into it, as the next
        // assertion shows; config is sent only after that.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, PAGE);
        // The script is loaded as "javascript:" followed by the whole content of the
        // WebViewJavascriptBridge.js asset.
        assertEquals("javascript:" + BridgeUtil.assetFile2Str(wv.getContext(), "WebViewJavascriptBridge.js"), shadowOf(wv).getLastLoadedUrl());
        // A successful config answers with code "1" as a string, as opposed to "false" when it
        // fails.
        assertEquals("1", new JSONObject(callHandler(wv, "JsMoji:config", "{\"appId\":\"" + appId + "\"}", "cb_0")).getString("code"));
        return wv;
    }

    /** JsMoji:config asks the server which handlers the appId may use; then weatherNow answers with the current city's weather. */
    @Test
    public void configThenWeatherNowAnswersWithTheCurrentCitysWeather() throws Exception {
        CityWeatherInfo city = cityWithWeather(340, "上海");
        BridgeWebView wv = configuredPage("moji_h5");
        // The last request to the auth path must carry the page's appId, which shows config asked
        // the server about this appId.
        StandInServer.Request auth = StandInServer.requests().last("h5.weatherapp.example", "/index/appjs/authbyappid");
        assertEquals("moji_h5", auth.params().get("appId").getAsString());

        JSONObject now = new JSONObject(callHandler(wv, "JsMojiWeather:weatherNow", "{}", "cb_1")).getJSONObject("data");
        // Makes sure the description is not empty, so the next equality cannot pass on two empty
        // strings.
        assertTrue(city.mWeatherMainInfo.mWeatherDescription.length() > 0);
        assertEquals(city.mWeatherMainInfo.mWeatherDescription, now.getString("weather_now"));
        assertEquals(city.mWeatherMainInfo.mCurrentTemperature, now.getInt("temp_now"));
        // aqi comes from the city's PM info, not its main weather info.
        assertEquals(city.mPMInfo.mQualityIndex, now.getInt("aqi"));
    }

    @Test
    public void weatherTodayAndFutureAnswerWithTheCitysForecasts() throws Exception {
        CityWeatherInfo city = cityWithWeather(340, "上海");
        BridgeWebView wv = configuredPage("moji_h5");

        JSONArray hours = new JSONObject(callHandler(wv, "JsMojiWeather:weatherToday", "{}", "cb_1")).getJSONArray("data");
        // A non-empty list keeps the length comparison from passing on two empty arrays.
        assertTrue(city.m24HourForecastList.size() > 0);
        assertEquals(city.m24HourForecastList.size(), hours.length());
        // The hourly temperature is compared as a string, while the daily highs and lows below are
        // compared as ints.
        assertEquals(city.m24HourForecastList.get(0).mTmpOf24HoursForecast, hours.getJSONObject(0).getString("temp"));

        JSONArray days = new JSONObject(callHandler(wv, "JsMojiWeather:weatherFuture", "{}", "cb_2")).getJSONArray("data");
        assertTrue(city.mWeatherDayDetailInfoList.size() > 0);
        assertEquals(city.mWeatherDayDetailInfoList.size(), days.length());
        // The day list and the array have the same length, so the array's last index also picks
        // the list's last day.
        WeatherDayDetailInfo last = city.mWeatherDayDetailInfoList.get(days.length() - 1);
        assertEquals(last.mHighTemperature, days.getJSONObject(days.length() - 1).getInt("temp_high"));
        assertEquals(last.mLowTemperature, days.getJSONObject(days.length() - 1).getInt("temp_low"));
    }

    /** locationUser answers with the current city; locationGps with the located city, the position and the time of the fix. */
    @Test
    public void locationAnswersWithTheUsersCityAndTheGpsPosition() throws Exception {
        // The position is set before the located city is added, so its update and the GPS fix both
        // use it.
        AppSupport.setPosition(38.91, 121.61);
        // The id and the empty name are passed as they stand. The name filled in by the update is
        // what the answers are compared with.
        CityWeatherInfo located = cityWithWeather(-99, "");
        BridgeWebView wv = configuredPage("moji_h5");

        JSONObject user = new JSONObject(callHandler(wv, "JsMojiLocation:locationUser", "{}", "cb_1")).getJSONObject("data");
        assertEquals(located.mCityName, user.getString("city_name"));
        assertEquals(located.getCityID(), user.getInt("internal_id"));

        JSONObject gps = new JSONObject(callHandler(wv, "JsMojiLocation:locationGps", "{}", "cb_2"));
        assertEquals(located.mCityName, gps.getJSONObject("data").getString("city_name"));
        // lat and lon arrive as strings inside data.position; they are parsed and compared to
        // within 0.001.
        assertEquals(38.91, Double.parseDouble(gps.getJSONObject("data").getJSONObject("position").getString("lat")), 0.001);
        assertEquals(121.61, Double.parseDouble(gps.getJSONObject("data").getJSONObject("position").getString("lon")), 0.001);
        // time sits at the top level of the answer, beside data, and equals Gl.cachedMessage.
        assertEquals(Gl.cachedMessage, gps.getString("time"));
        // Checked last, so the city_name comparisons above cannot have passed on empty names.
        assertFalse(located.mCityName.isEmpty());
    }

    @Test
    public void baseAnswersWithTheUserIdTheMacAndTheAppsInformation() throws Exception {
        BridgeWebView wv = configuredPage("moji_h5");
        JSONObject id = new JSONObject(callHandler(wv, "JsMojiBase:appUserId", "{}", "cb_1"));
        assertEquals(Gl.getUserRegisteredCode(), id.getJSONObject("data").getString("user_id"));
        JSONObject mac = new JSONObject(callHandler(wv, "JsMojiBase:appMac", "{}", "cb_2"));
        // Only the presence of a mac key is checked, not its value.
        assertEquals(1, mac.getInt("code"));
        assertTrue(mac.getJSONObject("data").has("mac"));
        JSONObject info = new JSONObject(callHandler(wv, "JsMojiBase:appInformation", "{}", "cb_3")).getJSONObject("data");
        assertEquals("com.dradenix.tcl", info.getString("package"));
        // app_version is the build version code written out as a string.
        assertEquals("" + Gl.getBuildVersionCode(), info.getString("app_version"));
    }

    /** The server's table decides: handlers the appId lacks answer "no permission"; names in JsMojiSecret come encrypted. */
    @Test
    public void theAppIdsPermissionsDecideWhatAnswersAndWhatIsEncrypted() throws Exception {
        CityWeatherInfo city = cityWithWeather(340, "上海");
        // weather_partner gets a different table from moji_h5: the answers below show encrypted
        // weather and no user id.
        BridgeWebView partner = configuredPage("weather_partner");
        JSONObject now = new JSONObject(callHandler(partner, "JsMojiWeather:weatherNow", "{}", "cb_1")).getJSONObject("data");
        // The description comes back as DESUtil.encrypt of the plain text, while the other tests,
        // under moji_h5, get the plain text.
        assertEquals(DESUtil.encrypt(city.mWeatherMainInfo.mWeatherDescription), now.getString("weather_now"));
        // Shows that encryption changed the text, so the previous line cannot pass on two plain
        // strings.
        assertNotEquals(city.mWeatherMainInfo.mWeatherDescription, now.getString("weather_now"));
        JSONObject denied = new JSONObject(callHandler(partner, "JsMojiBase:appUserId", "{}", "cb_2"));
        // The denied handler still answers, with a message in msg instead of data.
        assertEquals("你没有权限哦！！！", denied.getString("msg"));
    }

    /** A config without appId, or with the server failing, answers code "false" and registers nothing. */
    @Test
    public void configFailsWithoutAppIdOrServer() throws Exception {
        // Set up by hand instead of with configuredPage, since config itself is what this test is
        // about.
        BridgeWebView wv = BrowserActivityTest.webView(BrowserActivityTest.open("穿衣指数", PAGE));
        shadowOf(wv).getWebViewClient().onPageFinished(wv, PAGE);
        // Without an appId, config answers "false".
        assertEquals("false", new JSONObject(callHandler(wv, "JsMoji:config", "{}", "cb_1")).getString("code"));
        // Requests to this host now fail, so the permission lookup fails as well.
        StandInServer.failingHosts().add("h5.weatherapp.example");
        assertEquals("false", new JSONObject(callHandler(wv, "JsMoji:config", "{\"appId\":\"moji_h5\"}", "cb_2")).getString("code"));
        // Neither failed config registered the weather handler in the bridge's handler map.
        assertFalse(wv.messageHandlers.containsKey("JsMojiWeather:weatherNow"));
    }

    @Test
    public void shareAndLoginAnswerAsTheirCodeDoes() throws Exception {
        BridgeWebView wv = configuredPage("moji_h5");
        JSONObject share = new JSONObject(callHandler(wv, "JsMojiShare:share",
                "{\"app_title\":\"上海 穿衣\",\"app_desc\":\"薄外套\",\"app_link\":\"" + PAGE + "\"}", "cb_1"));
        // share answers code 1 with msg "success".
        assertEquals(1, share.getInt("code"));
        assertEquals("success", share.getString("msg"));
        JSONObject login = new JSONObject(callHandler(wv, "JsMojiUser:login", "{}", "cb_2"));
        // login answers code 0 with msg "fail".
        assertEquals(0, login.getInt("code"));
        assertEquals("fail", login.getString("msg"));
    }

    /** clearStorage clears the page cache, the cookies and the web cache files. */
    @Test
    public void clearStorageClearsCacheCookiesAndFiles() throws Exception {
        BridgeWebView wv = configuredPage("moji_h5");
        // The cookie is set after config, so only clearStorage can remove it.
        CookieManager.getInstance().setCookie("http://m.weatherapp.example", "sid=1");
        File cache = new File(AppSupport.app().getFilesDir(), "webcache");
        // A subdirectory makes the cache folder non-empty, so it only disappears if it is deleted
        // together with its contents.
        assertTrue(new File(cache, "page").mkdirs());

        assertEquals(1, new JSONObject(callHandler(wv, "JsMojiClearStorage:clearStorage", "{}", "cb_1")).getInt("code"));
        // The files may still exist when the answer arrives, so the test waits for the folder to
        // disappear.
        AppSupport.waitFor("the web cache files deleted", () -> !cache.exists());
        assertTrue(shadowOf(wv).wasClearCacheCalled());
        // clearStorage removes the cookie as well as the page cache and the files.
        assertEquals(null, CookieManager.getInstance().getCookie("http://m.weatherapp.example"));
    }

    /** download with type 1 fetches the app into the download folder and opens the installer. */
    @Test
    public void downloadFetchesTheAppAndOpensTheInstaller() throws Exception {
        BridgeWebView wv = configuredPage("moji_h5");
        // Uses send instead of callHandler, because the test waits for the installer rather than
        // for an answer.
        BrowserActivityTest.send(wv, "JsMojiDownloadBase:download",
                "{\"url\":\"http://m.weatherapp.example/app/calendar.apk\",\"app_name\":\"calendar.apk\",\"type\":1}", "cb_1");
        // A one-element array lets the lambda store the intent. getNextStartedActivity removes the
        // intent it returns, so it must be kept on the first successful call.
        Intent[] install = new Intent[1];
        AppSupport.waitFor("the installer", () -> (install[0] = shadowOf(AppSupport.app()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        assertEquals("calendar.apk", apk.getName());
        // A non-empty file shows the APK content was actually fetched into the file the installer
        // opens.
        assertTrue(apk.length() > 0);
        // The server must have seen a request for the APK.
        assertTrue(StandInServer.requests().last("m.weatherapp.example", "/app/calendar.apk") != null);
    }
}

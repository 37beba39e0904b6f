package com.dradenix.tcl.x5webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradenix.tcl.AppSession;
import com.dradenix.tcl.AppSupport;
import com.dradenix.tcl.R;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.data.weather.WeatherIndexInfo;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.weather.WeatherUpdater;
import com.dradenix.tcl.x5webview.jsbridge.BridgeWebView;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The in-app browser and the page's JS bridge, driven as a page drives them. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest extends AppSession {
    /**
     * The exact URL the bridge loads to ask the page for its queued messages; send asserts on it
     * right after announcing a queue.
     */
    static final String FETCH = "javascript:WebViewJavascriptBridge._fetchQueue();";
    /**
     * Prefix of the URL through which Java hands a message to the page. callHandler strips it and
     * the closing "');" to reach the single-quoted literal that holds the JSON message.
     */
    static final String FROM_NATIVE = "javascript:WebViewJavascriptBridge._handleMessageFromNative('";

    /** Opens the browser with the intent the index items send. */
    public static BrowserActivity open(String title, String url) {
        Intent intent = new Intent(AppSupport.app(), BrowserActivity.class);
        intent.putExtra("type_web", "INDEX");
        intent.putExtra("extra", "2");
        intent.putExtra("target_url", url);
        intent.putExtra("title", title);
        // setup() takes the activity through create, start and resume before the test sees it, so
        // the first load has already been requested.
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        // Runs whatever the activity posted to the main thread during setup, so a test reading the
        // shadow WebView sees its effects.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A city added and updated as the app does, with the server's weather. */
    public static CityWeatherInfo cityWithWeather(int cityId, String name) {
        CityWeatherInfo city = AppSupport.addCity(cityId, name);
        // The updater takes the city's position in the list of all city weathers, so addCity must
        // already have put the city there; indexOf gives -1 for a city that is missing.
        WeatherUpdater.newInstance().startCityUpdate(WeatherData.getAllCityWeathers().indexOf(city), true);
        // Blocks until the update reports ST_OK, so callers can read the city's weather, index and
        // forecast fields straight away.
        AppSupport.waitFor("weather of " + name, () -> city.mShowType == CityWeatherInfo.ShowType.ST_OK);
        return city;
    }

    public static BridgeWebView webView(BrowserActivity activity) {
        return (BridgeWebView) activity.findViewById(R.id.wv);
    }

    @Test
    public void loadsTheTargetUrlUnderTheGivenTitle() {
        String url = "http://m.weatherapp.example/index/dress?cityid=340";
        BrowserActivity activity = open("穿衣指数", url);
        // The activity loads target_url unchanged, and the intent's title appears in the title
        // bar.
        assertEquals(url, shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals("穿衣指数", ((TextView) activity.findViewById(R.id.tv_title_name)).getText().toString());
    }

    @Test
    public void withoutAUrlItSaysTheAddressIsWrong() {
        BrowserActivity activity = open("穿衣指数", "");
        // An empty target_url produces only a toast; nothing is loaded, so the shadow's last
        // loaded URL stays null.
        assertEquals("网页地址错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void showsTheProgressAndThePagesTitle() {
        BrowserActivity activity = open("穿衣指数", "http://m.weatherapp.example/index/dress?cityid=340");
        BridgeWebView wv = webView(activity);
        ProgressBar progress = (ProgressBar) activity.findViewById(R.id.progressBar_webView);
        // Calls the chrome client the activity installed, as the WebView would while loading.
        // Progress 40 is copied into the bar and keeps it visible.
        shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 40);
        assertEquals(40, progress.getProgress());
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The page's title replaces the intent's title in the title bar. It is checked after
        // progress 100 to show the title stays once loading ends.
        shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, "上海 穿衣");
        shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
        // Progress 100 hides the bar.
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals("上海 穿衣", ((TextView) activity.findViewById(R.id.tv_title_name)).getText().toString());
    }

    @Test
    public void backGoesBackInTheHistoryAndTheTitlesBackCloses() {
        BrowserActivity activity = open("穿衣指数", "http://m.weatherapp.example/index/dress?cityid=340");
        BridgeWebView wv = webView(activity);
        // Two history entries make going back possible, so the back key has somewhere to go.
        shadowOf(wv).pushEntryToHistory("http://m.weatherapp.example/index/dress?cityid=340");
        shadowOf(wv).pushEntryToHistory("http://m.weatherapp.example/index/uv?cityid=340");
        // With history to go back to, onKeyDown returns true after one goBack and does not finish
        // the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        TextView title = (TextView) activity.findViewById(R.id.tv_title_name);
        ((ViewGroup) title.getParent()).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksLoadInPlaceAndOtherSchemesOpenOutside() {
        BridgeWebView wv = webView(open("穿衣指数", "http://m.weatherapp.example/index/dress?cityid=340"));
        WebViewClient client = shadowOf(wv).getWebViewClient();
        // An http link is overridden (true) and loaded by the activity itself in the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(wv, "http://m.weatherapp.example/index/uv?cityid=340"));
        assertEquals("http://m.weatherapp.example/index/uv?cityid=340", shadowOf(wv).getLastLoadedUrl());
        // A tel: URI also returns true, but it is sent out as ACTION_VIEW with the URI as data,
        // and the page's last loaded URL stays unchanged.
        assertTrue(client.shouldOverrideUrlLoading(wv, "tel:10086"));
        Intent view = shadowOf(AppSupport.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("tel:10086", view.getDataString());
        assertEquals("http://m.weatherapp.example/index/uv?cityid=340", shadowOf(wv).getLastLoadedUrl());
        // a scheme that no app on the device handles: the page stays
        shadowOf(AppSupport.app()).checkActivities(true);
        // Still true, and no exception reaches the test, so the activity handles the failure
        // itself and the page is not replaced.
        assertTrue(client.shouldOverrideUrlLoading(wv, "alipays://platformapi/startapp"));
    }

    /** The index pages allow sharing (appshare=1): the share button shows; the page hands its share content to jsObj; the click shares it. */
    @Test
    public void sharesThePageWhenItAllowsIt() {
        // Takes the first index item of a city updated from the server, so the title and URL come
        // from the app's own data.
        WeatherIndexInfo index = cityWithWeather(340, "上海").mWeatherIndexInfoList.get(0);
        String url = Util.formatUrl(index.mIndexWapUrl);
        BrowserActivity activity = open(index.mIndexName, url);
        BridgeWebView wv = webView(activity);
        View share = activity.findViewById(R.id.buttonShare);
        // The share button stays hidden until the page finishes loading, and onPageFinished is
        // what shows it.
        assertEquals(View.GONE, share.getVisibility());
        shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
        assertEquals(View.VISIBLE, share.getVisibility());

        share.performClick();
        // Clicking before the page has supplied share content starts nothing.
        assertNull(shadowOf(AppSupport.app()).getNextStartedActivity());

        ((JsInterface) shadowOf(wv).getJavascriptInterface("jsObj")).setShareContent("Shanghai Clothing", "Sweater",
                "http://m.weatherapp.example/index/dress?cityid=340&lang=EN", "http://img.weatherapp.example/index/dress.png",
                "http://img.weatherapp.example/index/dress_big.png");
        share.performClick();
        Intent chooser = shadowOf(AppSupport.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The expected text is the mojitalk string, then the title, "—" and the description, then
        // the link with "&tbs=0" appended. The two image URLs do not appear in the text.
        assertEquals(activity.getString(R.string.mojitalk) + "Shanghai Clothing—Sweater"
                + "http://m.weatherapp.example/index/dress?cityid=340&lang=EN&tbs=0", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** A download the page starts is asked about, handed to DownloadManager, and installed when it completes. */
    @Test
    public void pageDownloadsGoThroughDownloadManagerToTheInstaller() {
        BrowserActivity activity = open("日历", "http://m.weatherapp.example/index/dress?cityid=340");
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // a device's DownloadManager numbers downloads from 1; Robolectric's from 0: one earlier download
        manager.enqueue(new DownloadManager.Request(Uri.parse("http://m.weatherapp.example/app/other.apk")));

        // Calls the download listener the activity installed, as the WebView does when a page
        // starts a download.
        shadowOf(webView(activity)).getDownloadListener().onDownloadStart("http://m.weatherapp.example/app/calendar.apk",
                "Mozilla/5.0", "attachment; filename=calendar.apk", "application/vnd.android.package-archive", 2048);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // The download starts only after the dialog's positive button is clicked; the idle lets
        // the work that click posted run.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two requests: the earlier one at index 0 and the page's at index 1.
        assertEquals(2, shadowOf(manager).getRequestCount());
        assertEquals(Uri.parse("http://m.weatherapp.example/app/calendar.apk"), shadowOf(shadowOf(manager).getRequest(1)).getUri());
        // The request is titled wannianli.apk, not the calendar.apk named in the
        // Content-Disposition, so the activity names the file itself.
        assertEquals("wannianli.apk", shadowOf(shadowOf(manager).getRequest(1)).getTitle().toString());

        // Id 1 is the page's download, because it was the second one enqueued. Only a completion
        // for that id should lead to the installer, and the handling runs only once the main
        // looper idles.
        AppSupport.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(AppSupport.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer is opened with ACTION_VIEW, the APK MIME type and the downloaded
        // wannianli.apk as its data.
        assertEquals("wannianli.apk", install.getData().getLastPathSegment());
    }

    /** A new intent to the open browser loads its own URL. */
    @Test
    public void aNewIntentLoadsItsUrl() {
        // This intent carries only target_url, with no title or type extras, so the first load
        // must not depend on them.
        Intent first = new Intent(AppSupport.app(), BrowserActivity.class).putExtra("target_url", "http://m.weatherapp.example/index/dress?cityid=340");
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class, first).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // newIntent goes through onNewIntent on the running activity, which loads the second URL
        // without the activity being rebuilt.
        controller.newIntent(new Intent(AppSupport.app(), BrowserActivity.class).putExtra("target_url", "http://m.weatherapp.example/index/uv?cityid=340"));
        assertEquals("http://m.weatherapp.example/index/uv?cityid=340", shadowOf(webView(controller.get())).getLastLoadedUrl());
    }

    /**
     * What a page's WebViewJavascriptBridge.callHandler does: queue the message and point its iframe at
     * yy://__QUEUE_MESSAGE__/; when Java asks for the queue, hand it back as yy://return/_fetchQueue/.
     */
    public static void send(BridgeWebView wv, String handlerName, String data, String callbackId) throws Exception {
        WebViewClient client = shadowOf(wv).getWebViewClient();
        // The queue notice must be overridden, which returns true, and must be answered by loading
        // FETCH; otherwise the queue would never be asked for.
        assertTrue(client.shouldOverrideUrlLoading(wv, "yy://__QUEUE_MESSAGE__/"));
        assertEquals(FETCH, shadowOf(wv).getLastLoadedUrl());
        // data is inserted as raw JSON text, such as "{}". handlerName and callbackId are quoted
        // without escaping, so they must not contain quotes.
        String queue = "[{\"handlerName\":\"" + handlerName + "\",\"data\":" + data + ",\"callbackId\":\"" + callbackId + "\"}]";
        // URLEncoder writes a space as '+'. Swapping it for %20 keeps spaces decoding as spaces
        // whether or not the bridge's decoder treats '+' as a space. The result of this call is
        // not checked.
        client.shouldOverrideUrlLoading(wv, "yy://return/_fetchQueue/" + URLEncoder.encode(queue, "UTF-8").replace("+", "%20"));
    }

    /** send, then the responseData of the answer Java sends back to the page for callbackId. */
    public static String callHandler(BridgeWebView wv, String handlerName, String data, String callbackId) throws Exception {
        send(wv, handlerName, data, callbackId);
        // send has just made FETCH the last loaded URL, so an answer left from an earlier call
        // cannot satisfy this wait. The wait covers answers that arrive after send returns.
        AppSupport.waitFor("the answer to " + handlerName, () -> shadowOf(wv).getLastLoadedUrl().startsWith(FROM_NATIVE));
        String js = shadowOf(wv).getLastLoadedUrl();
        // For example, ('{\"responseId\":\"cb_1\",...}'); loses the prefix and the closing "');",
        // and unescaping leaves the JSON text that is parsed here.
        JSONObject message = new JSONObject(unescapeJs(js.substring(FROM_NATIVE.length(), js.length() - "');".length())));
        // The responseId must echo the callbackId, which shows the answer belongs to this call.
        assertEquals(callbackId, message.getString("responseId"));
        // responseData is returned as a string; callers parse it as JSON themselves.
        return message.getString("responseData");
    }

    /** The text of a single-quoted JS string literal. */
    static String unescapeJs(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Characters other than a backslash are copied unchanged. The input must be a complete
            // literal, because a backslash as the last character makes the next charAt throw.
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            c = s.charAt(++i);
            if (c == 'n') {
                sb.append('\n');
            } else if (c == 'r') {
                sb.append('\r');
            } else if (c == 'x') {
                // \x takes exactly two hex digits; for example, \x41 becomes 'A'. Adding 2 here
                // and the loop's own i++ step past both digits.
                sb.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c == 'u') {
                sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                // Any other escaped character, such as a quote, slash or backslash, stands for
                // itself.
                sb.append(c);
            }
        }
        return sb.toString();
    }
}

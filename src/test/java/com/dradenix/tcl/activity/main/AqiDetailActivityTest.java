/*
 * Checks the AQI detail screen in Robolectric. Before each test one city, 340 (上海), is added and
 * refreshed. Each test opens the activity with a plain intent and waits until the index text fills
 * in. The screen is then compared with the JSON that DetailSupport.replyTo gets for the app's own
 * request, so the expected values come from the server's reply and are not fixed in the test. The
 * other tests cover the share button after a failed request, the trend curve's delayed scroll, and
 * the English locale hiding the station list.
 */
package com.dradenix.tcl.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.tcl.AppSession;
import com.dradenix.tcl.AppSupport;
import com.dradenix.tcl.R;
import com.dradenix.tcl.util.UiUtil;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.server.StandInServer;

/** The AQI screen of a city page (WeatherFragment's cityview_pm sends a plain intent), fed by the server's aqi/json/detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AqiDetailActivityTest extends AppSession {
    /**
     * The host and path pair keys replyTo, the cityId check and failingHosts, so it must match
     * what the app sends.
     */
    private static final String HOST = "weather.weatherapp.example";
    private static final String PATH = "/aqi/json/detail";

    @Before
    public void setUp() {
        // The only city added is 340, which the request's cityId parameter is later asserted to
        // equal.
        AppSupport.addCity(340, "上海");
        AppSupport.refresh(0);
    }

    /**
     * Returns only once tv_caqi_index has text, which these tests take as the sign that the reply
     * has been bound; reads right after open rely on this wait.
     */
    private AqiDetailActivity open() {
        AqiDetailActivity activity = AppSupport.open(AqiDetailActivity.class,
                new Intent(AppSupport.app(), AqiDetailActivity.class));
        TextView index = activity.findViewById(R.id.tv_caqi_index);
        AppSupport.waitFor("the AQI on screen", () -> index.getText().length() > 0);
        return activity;
    }

    /**
     * The cast and the dereference fail the test with an exception if the id is missing or belongs
     * to something other than a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheServersIndexPollutantsAndStations() throws Exception {
        AqiDetailActivity activity = open();
        // Sends the app's last recorded request body again, so every assertion below follows
        // whatever JSON the server answers.
        JSONObject reply = DetailSupport.replyTo(HOST, PATH);
        assertEquals(340, StandInServer.requests().last(HOST, PATH).params().get("cityId").getAsInt());
        // Only the first entry of result is read, and it is the one the screen is expected to
        // show.
        JSONObject china = reply.getJSONArray("result").getJSONObject(0);
        JSONObject cityAqi = china.getJSONObject("city_aqi");
        JSONObject aqi = cityAqi.getJSONObject("aqi");
        View screen = activity.getWindow().getDecorView();

        assertEquals("上海", activity.titleName.getText().toString());
        assertEquals(String.valueOf(cityAqi.getInt("value")), text(screen, R.id.tv_caqi_index));
        assertEquals(cityAqi.getString("level"), text(screen, R.id.tv_caqi_level));
        assertEquals(china.getString("source"), text(screen, R.id.tv_caqi_source));
        assertEquals(cityAqi.getString("tips"), text(screen, R.id.tv_caqi_notice));
        assertEquals(String.valueOf(aqi.getInt("pm25")), text(screen, R.id.tv_caqi_pm25));
        assertEquals(String.valueOf(aqi.getInt("pm10")), text(screen, R.id.tv_caqi_pm10));
        assertEquals(String.valueOf(aqi.getInt("no2")), text(screen, R.id.tv_caqi_no2));

        // One row per station under the list's heading, each with the station's name and index.
        JSONArray stations = china.getJSONArray("point_aqi_list");
        LinearLayout list = activity.findViewById(R.id.aqi_observation_layout);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The layout's first child is the list heading, so station rows start at child 1; with 3
        // stations the layout has 4 children.
        assertEquals(stations.length(), list.getChildCount() - 1);
        for (int i = 0; i < stations.length(); i++) {
            View row = list.getChildAt(i + 1);
            assertEquals(stations.getJSONObject(i).getString("name"), text(row, R.id.aqi_detail_observation_name));
            assertEquals(String.valueOf(stations.getJSONObject(i).getInt("value")), text(row, R.id.aqi_detail_observation_index));
        }

        // Share: the system chooser with the city and its index.
        AppSupport.passClickGate();
        activity.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT, and the shared text is read
        // from that inner intent.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("上海") && shared.contains(String.valueOf(cityAqi.getInt("value"))));
    }

    /** Without the server's answer there is nothing to share: share does nothing. */
    @Test
    public void shareWithoutTheAnswerSharesNothing() {
        // The host is marked failing before the activity starts, so its very first request already
        // fails.
        StandInServer.failingHosts().add(HOST);
        AqiDetailActivity activity = AppSupport.open(AqiDetailActivity.class,
                new Intent(AppSupport.app(), AqiDetailActivity.class));
        // Waits until the failed request is recorded, then idles the main looper so the failure's
        // callbacks run before the share tap.
        AppSupport.waitFor("the failed request", () -> StandInServer.requests().last(HOST, PATH) != null);
        shadowOf(Looper.getMainLooper()).idle();
        AppSupport.passClickGate();
        activity.findViewById(R.id.btn_share).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void trendCurveRevealsAndScrollsToTheLatestHour() {
        AqiDetailActivity activity = open();
        // 24 hourly points, 51dp each, inside the horizontal scroller.
        assertEquals(24 * UiUtil.dpToPx(51), activity.curveView.getWidth());
        assertEquals(0, activity.trendScrollView.getScrollX());
        // The 700 ms reveal posts CurveScrollEvent(AQI, -1) at its end; 200 ms later the scroller moves to the newest hour.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // computeScroll is called by hand so the scroller's pending position is applied without a
        // draw pass.
        activity.trendScrollView.computeScroll();
        // A scroller that is fully scrolled right sits at the curve's width minus its own width.
        assertEquals(activity.curveView.getWidth() - activity.trendScrollView.getWidth(), activity.trendScrollView.getScrollX());
    }

    @Test
    @Config(qualifiers = "en")
    public void englishShowsNoStations() {
        // With the en qualifier the station layout is still GONE after the reply has arrived.
        AqiDetailActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.aqi_observation_layout).getVisibility());
    }
}

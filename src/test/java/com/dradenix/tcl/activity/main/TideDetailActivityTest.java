/*
 * Tests tide data for city 379 across two screens: the tide brief on today's page of
 * DailyDetailActivity, then TideDetailActivity opened from the intent a tap on that brief sends.
 * Before each test, setUp pins the default zone to Asia/Shanghai and refreshes city 0. The tests
 * compare the views with the server's replies and recorded request parameters. The helpers build
 * on each other: openTodaysPage opens the daily detail into daily, tapTodaysTide waits for the
 * brief and returns the tap's intent, and openTideDetail opens that intent and waits for the port
 * rows. The last test makes the host fail to reach the retry paths.
 */
package com.dradenix.tcl.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.tcl.AppSession;
import com.dradenix.tcl.AppSupport;
import com.dradenix.tcl.R;
import com.dradenix.tcl.data.weather.TideData;
import com.dradenix.tcl.data.weather.TideRangeData;
import com.dradenix.tcl.data.weather.WeatherDayDetailInfo;
import com.dradenix.tcl.util.UiUtil;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.draw.DataPointsConvertor;
import com.dradenix.tcl.view.TideCurveView;
import com.dradenix.tcl.view.TideFloatView;

import java.time.Duration;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.server.StandInServer;

/**
 * A port city's tides: the daily detail's tide brief (tide/json/tidebrief) and, from a tap on it, the tide detail
 * (tide/json/tidedetail). The device is in the city's zone, as the app's "today" and "now" assume.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class TideDetailActivityTest extends AppSession {
    private static final String HOST = "weather.weatherapp.example";
    /** Today's place in the day list, which starts with yesterday. */
    private static final int TODAY = 1;
    /**
     * Captured when the test instance is created, before setUp changes the zone, so tearDown can
     * put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private DailyDetailActivity daily;

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        AppSupport.addCity(379, "天津");
        AppSupport.refresh(0);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Today's page of the daily detail; a port city's asks for its tide brief 500 ms after it opens. */
    private View openTodaysPage() {
        daily = AppSupport.open(DailyDetailActivity.class,
                new Intent(AppSupport.app(), DailyDetailActivity.class).putExtra("DailyDetailActivity", TODAY));
        // 600 ms passes the 500 ms delay before the brief request is made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return daily.dayViews.get(TODAY);
    }

    /** Today's page of the daily detail, its tide brief shown, then a tap on it: the intent the app sends. */
    private Intent tapTodaysTide() throws Exception {
        openTodaysPage();
        View tide = daily.dayViews.get(TODAY).findViewById(R.id.daily_detail_tide_layout);
        AppSupport.waitFor("the tide brief", () -> tide.getVisibility() == View.VISIBLE);
        // Clears the app's one-tap-a-second gate so this click counts.
        AppSupport.passClickGate();
        tide.performClick();
        // The started intent is read from the daily activity's shadow, which removes it from its
        // queue.
        return shadowOf(daily).getNextStartedActivity();
    }

    private TideDetailActivity openTideDetail(Intent intent) {
        TideDetailActivity activity = AppSupport.open(TideDetailActivity.class, intent);
        LinearLayout ports = activity.findViewById(R.id.tide_detail_data_container_ll);
        // Port rows only appear once the detail reply is bound, so a row count above zero marks it
        // loaded.
        AppSupport.waitFor("the tide detail", () -> ports.getChildCount() > 0);
        return activity;
    }

    @Test
    public void briefOpensTheDetailWithTheServersPortsAndMoon() throws Exception {
        Intent intent = tapTodaysTide();
        WeatherDayDetailInfo today = daily.dayList.get(TODAY);
        // mDate uses slashes, while the brief's ranges and the detail request key the same day
        // with dashes.
        String date = today.mDate.replace('/', '-');

        // The brief: the server's high and low waters of today, in the order it sent them.
        JSONObject brief = DetailSupport.replyTo(HOST, "/tide/json/tidebrief");
        // The brief request carries the city id as cityId.
        assertEquals(379, StandInServer.requests().last(HOST, "/tide/json/tidebrief").params().get("cityId").getAsInt());
        JSONArray range = brief.getJSONObject("ranges").getJSONObject(date).getJSONArray("range");
        // The first brief's ranges must match the server's entries one for one, by timestamp and
        // by level.
        List<TideRangeData> shown = daily.tideBriefs.get(0).tideRanges;
        assertEquals(range.length(), shown.size());
        for (int i = 0; i < range.length(); i++) {
            assertEquals(range.getJSONObject(i).getLong("timestamp"), shown.get(i).getTime());
            assertEquals(range.getJSONObject(i).getInt("level"), shown.get(i).getLevel());
        }

        // The tap sends the day, the city and its week day.
        assertEquals(TideDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(today.mDate, intent.getStringExtra("date"));
        assertEquals(379, intent.getIntExtra("cityId", 0));
        assertEquals(Util.getDayOfWeekName(today.mWeek), intent.getStringExtra("week"));

        TideDetailActivity activity = openTideDetail(intent);
        JSONObject detail = DetailSupport.replyTo(HOST, "/tide/json/tidedetail");
        // The detail request sends the dashed date even though the intent carried the slashed one.
        assertEquals(date, StandInServer.requests().last(HOST, "/tide/json/tidedetail").params().get("date").getAsString());
        JSONArray details = detail.getJSONArray("details");
        LinearLayout ports = activity.findViewById(R.id.tide_detail_data_container_ll);
        // The reply holds two ports. Each becomes one row, in reply order, showing its name and
        // sea level.
        assertEquals(2, details.length());
        assertEquals(details.length(), ports.getChildCount());
        for (int i = 0; i < details.length(); i++) {
            JSONObject port = details.getJSONObject(i).getJSONObject("port");
            View view = ports.getChildAt(i);
            assertEquals(port.getString("name"), ((TextView) view.findViewById(R.id.tide_detail_port_name)).getText().toString());
            assertEquals(port.getString("seaLevel"), ((TextView) view.findViewById(R.id.tide_detail_sea_level)).getText().toString());
        }

        JSONObject moon = detail.getJSONObject("moonInfo");
        String[] names = activity.getResources().getStringArray(R.array.moon_name_array);
        // moonPhase counts from 1, so phase 1 picks the array's first name.
        assertEquals(names[moon.getInt("moonPhase") - 1], ((TextView) activity.findViewById(R.id.tide_detail_moon_name)).getText().toString());
        assertEquals(hourMinute(moon.getString("moonRise")), ((TextView) activity.findViewById(R.id.moon_rise_time)).getText().toString());
        assertEquals(hourMinute(moon.getString("moonSet")), ((TextView) activity.findViewById(R.id.moon_set_time)).getText().toString());
    }

    /** "yyyy-MM-dd HH:mm:ss" shows as "HH:mm"; no rise or set that day shows moon_time_null. */
    private static String hourMinute(String time) {
        // substring(11, 16) skips the 10-character date and the space and keeps the five
        // characters of HH:mm.
        return time.isEmpty() ? AppSupport.app().getString(R.string.moon_time_null) : time.substring(11, 16);
    }

    @Test
    public void curveOpensScrolledToNow() throws Exception {
        TideDetailActivity activity = openTideDetail(tapTodaysTide());
        View port = ((LinearLayout) activity.findViewById(R.id.tide_detail_data_container_ll)).getChildAt(0);
        View panel = port.findViewById(R.id.tide_detail_24hour_trend);
        TideCurveView curve = port.findViewById(R.id.tide_curve_view);
        TideFloatView floatView = port.findViewById(R.id.tide_float_view);
        HorizontalScrollView scroller = port.findViewById(R.id.scrollview_trend);
        // The trend panel stays hidden until the trend button is tapped.
        assertEquals(View.GONE, panel.getVisibility());

        AppSupport.passClickGate();
        port.findViewById(R.id.tide_detail_trend).performClick();
        // 100 ms lets the click's visibility change run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, panel.getVisibility());
        // 24 hours plus the day's high and low waters, 51dp each.
        TideData tide = activity.tideDataList.get(0);
        // For example, 26 trend points with dpToPx(51) equal to 51 give a curve 1326 px wide.
        assertEquals(tide.tideTrends.size() * UiUtil.dpToPx(51), curve.getWidth());

        // A frame draws the curve and its float view; 500 ms after the tap the scroller moves to the point labelled now.
        View decor = activity.getWindow().getDecorView();
        // The decor is drawn into a throwaway bitmap so the curve and float view run their drawing
        // code.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        // 1000 ms passes the 500 ms scroll delay; computeScroll then applies the scroller's
        // current position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        scroller.computeScroll();
        // The now label must be among the float view's points, and its offset, truncated to int,
        // must equal the scroll position.
        int now = DataPointsConvertor.indexOfLabel(floatView.getDataPoints(), activity.getString(R.string.now));
        assertTrue(now >= 0);
        assertEquals((int) floatView.getPointOffset(now), scroller.getScrollX());
    }

    @Test
    public void failedTideRepliesOfferARetry() throws Exception {
        // Adding the host makes every request to it fail until it is removed.
        StandInServer.failingHosts().add(HOST);
        View page = openTodaysPage();
        View error = page.findViewById(R.id.daily_detail_tide_layout_error);
        View tide = page.findViewById(R.id.daily_detail_tide_layout);
        AppSupport.waitFor("the brief's error view", () -> error.getVisibility() == View.VISIBLE);
        // On failure the brief layout stays GONE and only the error view is visible.
        assertEquals(View.GONE, tide.getVisibility());
        StandInServer.failingHosts().clear();
        error.performClick();
        // The loading view appears as soon as the retry is clicked, before the reply arrives.
        assertEquals(View.VISIBLE, page.findViewById(R.id.daily_detail_tide_layout_load).getVisibility());
        AppSupport.waitFor("the brief", () -> tide.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, error.getVisibility());

        // Failing again before the tap makes the detail screen's first request fail.
        StandInServer.failingHosts().add(HOST);
        AppSupport.passClickGate();
        tide.performClick();
        TideDetailActivity activity = AppSupport.open(TideDetailActivity.class, shadowOf(daily).getNextStartedActivity());
        AppSupport.waitFor("the detail's refresh view", () -> activity.refreshLayout.getVisibility() == View.VISIBLE);
        // While the refresh view shows, the content is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, activity.contentLayout.getVisibility());
        StandInServer.failingHosts().clear();
        AppSupport.passClickGate();
        activity.refreshLayout.performClick();
        AppSupport.waitFor("the detail", () -> activity.contentLayout.getVisibility() == View.VISIBLE);
        // After the retry, both ports from the reply are shown.
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.tide_detail_data_container_ll)).getChildCount());
    }
}

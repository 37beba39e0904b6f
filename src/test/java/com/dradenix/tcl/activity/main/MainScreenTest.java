/*
 * Robolectric tests drive the main weather screen through a MainScreen helper, with cities added
 * by AppSupport.addCity and the weather answered by StandInServer. Each test opens the screen and
 * waits on a condition built from WeatherData's city info and the page's text views. It then acts
 * with a swipe, a pull, a tap, a key or an EventBus post, and checks the views, the started
 * intents, the resident notification or the requests the server recorded. The private helpers
 * share that state: shows and assertShowsWeather compare a page with WeatherData, notified and
 * notificationText build the two sides of the notification check, and requestedCities reads the
 * city ids back out of the detail requests. Every test but the flipper one closes the screen in a
 * finally block, so it is closed even when an assertion fails.
 */
package com.dradenix.tcl.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.tcl.AppSession;
import com.dradenix.tcl.AppSupport;
import com.dradenix.tcl.R;
import com.dradenix.tcl.data.NotificationIntent;
import com.dradenix.tcl.data.enumdata.PUSH_TYPE;
import com.dradenix.tcl.data.event.CloseEvent;
import com.dradenix.tcl.data.event.PermDeniedEvent;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.data.weather.WeatherMainInfo;
import com.dradenix.tcl.service.NotifyService;
import com.dradenix.tcl.view.Hour24View;
import com.dradenix.tcl.voice.PlayerUtil;
import com.dradenix.tcl.x5webview.BrowserActivity;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stub.server.StandInServer;

/** The main screen: a page per city with its weather from the server, swiping, pull to refresh, taps, voice. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN")
public class MainScreenTest extends AppSession {
    @Test
    public void showsEachCitysWeatherAndSwipingChangesTheCity() throws Exception {
        // Cities are added in this order, so page 0 is city 340 and page 1 is city 64, and the
        // final requestedCities check expects that same order.
        AppSupport.addCity(340, "上海");
        AppSupport.addCity(64, "大连");
        MainScreen main = MainScreen.open();
        try {
            main.waitFor("上海's weather on its page", () -> shows(main, 0));
            assertEquals("上海", main.title());
            assertShowsWeather(main, 0);
            // notified(0) is built from the same WeatherData entry as the page, so this holds only
            // once NotifyService has posted that weather; notificationText runs any queued service
            // starts each time it is polled.
            main.waitFor("上海's weather in the notification", () -> notified(0).equals(notificationText()));

            main.swipeToNext();
            main.waitFor("大连's weather on its page", () -> shows(main, 1));
            assertEquals("大连", main.title());
            assertShowsWeather(main, 1);
            main.waitFor("大连's weather in the notification", () -> notified(1).equals(notificationText()));
            // One detail request per city in page order: swiping fetched 64 after 340, and neither
            // city was requested twice.
            assertEquals(List.of(340, 64), requestedCities());
        } finally {
            main.close();
        }
    }

    /** The page's wind and humidity flipper ticks while the screen is open, and its thread ends with the screen. */
    @Test
    public void theFlipperTickEndsWithTheScreen() throws Exception {
        AppSupport.addCity(340, "上海");
        // Threads alive before the screen opens are recorded, so only tick threads started by this
        // screen are collected below.
        Set<Thread> earlier = Thread.getAllStackTraces().keySet();
        MainScreen main = MainScreen.open();
        main.waitFor("上海's weather", () -> shows(main, 0));
        List<Thread> ticks = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof MessageTickThread && !earlier.contains(thread)) {
                ticks.add(thread);
            }
        }
        // At least one new MessageTickThread must exist, or the join loop below would pass with
        // nothing to check.
        assertFalse(ticks.isEmpty());
        main.close();
        for (Thread tick : ticks) {
            // join waits at most 10 seconds, so a thread that never stops fails the next assertion
            // instead of hanging the test.
            tick.join(10000);
            assertFalse(tick.isAlive());
        }
    }

    @Test
    public void pullingThePageDownUpdatesIt() throws Exception {
        AppSupport.addCity(318, "青岛");
        MainScreen main = MainScreen.open();
        try {
            main.waitFor("青岛's weather", () -> shows(main, 0));
            TextView temperature = (TextView) main.view(0, R.id.text_temp);
            // Clearing the temperature gives the wait below something to detect, since only a
            // fresh bind writes it back.
            temperature.setText("");

            main.pullDown(0);
            main.waitFor("the page bound again", () -> temperature.length() > 0);
            assertShowsWeather(main, 0);
            // Two requests for 318: one when the screen opened and one from the pull.
            assertEquals(List.of(318, 318), requestedCities());
        } finally {
            main.close();
        }
    }

    @Test
    public void pullingWithoutNetworkShowsTheNetworkMessage() throws Exception {
        AppSupport.addCity(318, "青岛");
        MainScreen main = MainScreen.open();
        try {
            main.waitFor("青岛's weather", () -> shows(main, 0));
            ConnectivityManager cm = (ConnectivityManager) AppSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network is what the pull sees as having no connection.
            shadowOf(cm).setActiveNetworkInfo(null);

            main.pullDown(0);
            main.waitFor("a message", () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(AppSupport.app().getString(R.string.network_connect_error), ShadowToast.getTextOfLatestToast());
            // The refresh indicator must still be cleared after the failure, and the request list
            // below shows no second request for 318 was sent.
            main.waitFor("the refresh to end", () -> !main.page(0).isRefreshing);
            assertEquals(List.of(318), requestedCities());
        } finally {
            main.close();
        }
    }

    @Test
    public void theSwitchOpensTheTwentyFourHourCurve() throws Exception {
        AppSupport.addCity(340, "上海");
        MainScreen main = MainScreen.open();
        try {
            main.waitFor("上海's weather", () -> shows(main, 0));
            Hour24View curve = (Hour24View) main.view(0, R.id.hour_24_forecast_view);
            // The curve starts hidden, and only the switch shows it.
            assertFalse(curve.isShown());
            AppSupport.passClickGate(); // the app takes one tap a second
            main.view(0, R.id.weather_24_layout_switch).performClick();
            main.waitFor("the curve shown", () -> curve.isShown() && curve.getWidth() > 0);
            // one point a 51dp column: the hours, "now", sunrise and sunset
            int columns = Math.round(curve.getWidth() / (51 * curve.getResources().getDisplayMetrics().density));
            // Width divided by the column width in pixels; at density 1.0 a 1300 pixel curve gives
            // round(1300 / 51) = 25 columns, and the 24 to 27 range allows 24 hourly points plus
            // up to three extra columns.
            assertTrue("columns " + columns, columns >= 24 && columns <= 27);
            // The curve is drawn only after twenty frames, not as soon as it is shown.
            for (int i = 0; i < 20; i++) {
                main.frame();
            }
            Bitmap drawn = Bitmap.createBitmap(curve.getWidth(), curve.getHeight(), Bitmap.Config.ARGB_8888);
            curve.draw(new Canvas(drawn));
            // The capture must differ from a blank transparent bitmap of the same size, so the
            // curve drew something.
            assertFalse(drawn.sameAs(Bitmap.createBitmap(curve.getWidth(), curve.getHeight(), Bitmap.Config.ARGB_8888)));
        } finally {
            main.close();
        }
    }

    @Test
    public void theVoiceButtonPlaysTheCitysForecastAndStopsIt() throws Exception {
        // The default zone is saved and restored in finally, because TimeZone.setDefault changes
        // it for the whole JVM and so for later tests.
        TimeZone zone = TimeZone.getDefault();
        // The device's clock in the morning (10 o'clock), when the forecast is broadcast.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", morningOffset())));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every media source is reported as 60000 ms long with a 10 ms prepare delay, so the clip
        // is still playing when it is checked and then stopped.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 10));
        AppSupport.addCity(340, "上海");
        MainScreen main = MainScreen.open();
        try {
            main.waitFor("上海's weather", () -> shows(main, 0));
            ImageView button = (ImageView) main.view(0, R.id.btn_voice);
            button.performClick();
            main.waitFor("the forecast playing", PlayerUtil::isPlaying);
            // While the forecast plays, the button shows an AnimationDrawable.
            assertTrue(button.getDrawable() instanceof AnimationDrawable);
            CityWeatherInfo city = WeatherData.getCityInfo(0);
            String clip = "city_340_zh_1.mp3";
            assertTrue(city.mVoice.sequence.contains(clip));
            // The voice domain is one leading character then an index into mDomainList; a domain
            // of X2 selects mDomainList.get(2).
            String domain = city.mDomainList.get(Integer.parseInt(city.mVoice.domain.substring(1)));
            StandInServer.Request fetched = StandInServer.requests().last("voice.weatherapp.example", "/voice/" + clip);
            // The clip must have been fetched from that domain, so the domain followed by the clip
            // name equals the recorded host and path.
            assertEquals(domain + clip, "http://" + fetched.host + fetched.path);

            AppSupport.passClickGate(); // the app takes one tap a second
            button.performClick();
            main.frame();
            // One frame after the second tap, playback has stopped and the animation has been
            // replaced.
            assertFalse(PlayerUtil.isPlaying());
            assertFalse(button.getDrawable() instanceof AnimationDrawable);
        } finally {
            main.close();
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void tapsOpenTheDetailScreensAndShareSendsTheComingDays() throws Exception {
        AppSupport.addCity(340, "上海");
        MainScreen main = MainScreen.open();
        try {
            main.waitFor("上海's weather", () -> shows(main, 0));
            CityWeatherInfo city = WeatherData.getCityInfo(0);

            // tap asserts the view is shown and that the tap started an activity, so each line
            // also fails if the view is hidden or does nothing.
            assertEquals(TodayDetailActivity.class.getName(), tap(main.view(0, R.id.weather_now_high_light)).getComponent().getClassName());
            assertEquals(AqiDetailActivity.class.getName(), tap(main.view(0, R.id.cityview_pm)).getComponent().getClassName());
            Intent day = tap(main.view(0, R.id.weather_today_forecast_layout));
            assertEquals(DailyDetailActivity.class.getName(), day.getComponent().getClassName());
            // The extra holds the tapped day's index into mWeatherTrendInfoList; a missing extra
            // gives -1, which makes the get below throw.
            int today = day.getIntExtra("DailyDetailActivity", -1);
            SimpleDateFormat cityDate = new SimpleDateFormat("yyyy/MM/dd");
            // Today is taken in the city's own time zone, not the device's, so the date matches
            // the trend entry even when the two zones are on different days.
            cityDate.setTimeZone(TimeZone.getTimeZone(city.mWeatherMainInfo.mTimezone));
            assertEquals(cityDate.format(new Date()), city.mWeatherTrendInfoList.get(today).mDate);

            ViewGroup indexes = (ViewGroup) main.view(0, R.id.life_layout);
            Intent index = tap(indexes.getChildAt(0));
            assertEquals(BrowserActivity.class.getName(), index.getComponent().getClassName());
            // The browser title must equal the second text line of the first index tile.
            assertEquals(((TextView) indexes.getChildAt(0).findViewById(R.id.life_text_2)).getText(), index.getStringExtra("title"));
            assertTrue(index.getStringExtra("target_url").startsWith("http://m.weatherapp.example/"));

            // The city-manage and share buttons belong to MainFragment's view, reached through its
            // static instance rather than through a page.
            MainFragment titleBar = MainFragment.instance;
            assertEquals(CityManageActivity.class.getName(), tap(titleBar.getView().findViewById(R.id.iv_title_back)).getComponent().getClassName());
            Intent chooser = tap(titleBar.getView().findViewById(R.id.btn_share));
            // The share button starts a chooser, and the ACTION_SEND intent travels inside it as
            // EXTRA_INTENT.
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            String text = share.getStringExtra(Intent.EXTRA_TEXT);
            // The text opens with the R.string.mojitalk string, a space, the city and a full-width
            // comma, and the loop below requires the high-weather descriptions of days 1 to 3.
            assertTrue(text, text.startsWith(AppSupport.app().getString(R.string.mojitalk) + " 上海，"));
            for (int i = 1; i <= 3; i++) {
                assertTrue(text, text.contains(city.mWeatherDayDetailInfoList.get(i).mHighWeatherDescription));
            }
        } finally {
            main.close();
        }
    }

    @Test
    public void aDeniedLocationAsksForThePermissionAndACloseEventRestartsTheScreen() throws Exception {
        AppSupport.addCity(340, "上海");
        MainScreen main = MainScreen.open();
        try {
            // A PermDeniedEvent on the default EventBus makes the screen show the location
            // permission dialog, checked after one frame.
            EventBus.getDefault().post(new PermDeniedEvent());
            main.frame();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(AppSupport.app().getString(R.string.no_location_permission),
                    ((TextView) dialog.findViewById(R.id.dialogtext_title)).getText().toString());
            // OK closes the dialog and starts the browser on the help page.
            dialog.findViewById(R.id.dialog_ok).performClick();
            assertFalse(dialog.isShowing());
            Intent help = shadowOf(AppSupport.app()).getNextStartedActivity();
            assertEquals(BrowserActivity.class.getName(), help.getComponent().getClassName());
            assertEquals("http://cdn.weatherapp.example/webpush/h5/app/position/position04.html", help.getStringExtra("target_url"));

            // A CloseEvent finishes this activity and starts a new MainActivity, the next started
            // activity after the help page.
            EventBus.getDefault().post(new CloseEvent());
            main.frame();
            assertTrue(main.activity.isFinishing());
            assertEquals(MainActivity.class.getName(), shadowOf(AppSupport.app()).getNextStartedActivity().getComponent().getClassName());
        } finally {
            main.close();
        }
    }

    @Test
    public void aPushOpensItsPageAndTheBackKeyLeaves() throws Exception {
        AppSupport.addCity(340, "上海");
        Bundle extras = new Bundle();
        extras.putString("target_url", "http://m.weatherapp.example/change/340.html");
        // The WEATHER_CHANGE push intent carries target_url in its extras, and opening with it
        // starts the browser on that URL at once.
        MainScreen main = MainScreen.open(new NotificationIntent(PUSH_TYPE.WEATHER_CHANGE, "天气变化", "明天降温", null, extras));
        try {
            Intent page = shadowOf(AppSupport.app()).getNextStartedActivity();
            assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
            assertEquals("http://m.weatherapp.example/change/340.html", page.getStringExtra("target_url"));

            // A single back-key down is enough to finish a screen that was opened from a push.
            main.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(main.activity.isFinishing());
        } finally {
            main.close();
        }
    }

    /** Taps the view as a user would (the app takes one tap a second) and returns the screen it opened. */
    private static Intent tap(View view) throws InterruptedException {
        AppSupport.passClickGate();
        assertTrue(view.isShown());
        view.performClick();
        // getNextStartedActivity takes the oldest unread start off the queue, so this returns the
        // tapped view's screen only if earlier starts were already read.
        Intent next = shadowOf(AppSupport.app()).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /** The offset from UTC at which it is 10 o'clock now. */
    private static int morningOffset() {
        // Hours from UTC to 10 o'clock, kept within the GMT range: at 02 UTC the offset is +8, and
        // at 23 UTC it is -13, below -12, so +11 is used, where it is also 10 o'clock.
        int offset = 10 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        return offset < -12 ? offset + 24 : offset;
    }

    private static boolean shows(MainScreen main, int page) {
        CityWeatherInfo city = WeatherData.getCityInfo(page);
        String temperature = main.text(page, R.id.text_temp);
        // A page counts as shown only when its WeatherData entry is ST_OK and its temperature view
        // holds text; a null text also counts as not shown.
        return city.mShowType == CityWeatherInfo.ShowType.ST_OK && temperature != null && temperature.length() > 0;
    }

    private static void assertShowsWeather(MainScreen main, int page) {
        WeatherMainInfo weather = WeatherData.getCityInfo(page).mWeatherMainInfo;
        // The description must be non-empty so that the equality below cannot pass with two empty
        // strings.
        assertTrue(weather.mWeatherDescription.length() > 0);
        // The view shows the temperature followed by a degree sign, so 23 is shown as 23°.
        assertEquals(weather.mCurrentTemperature + "°", main.text(page, R.id.text_temp));
        assertEquals(weather.mWeatherDescription, main.text(page, R.id.weather_now_desc));
    }

    /** The city and weather the resident notification shows for the city at this index. */
    private static String notified(int index) {
        CityWeatherInfo city = WeatherData.getCityInfo(index);
        // Single spaces match notificationText, which joins the city view and the describe view
        // with one space.
        return city.mCityName + " " + city.mWeatherMainInfo.mWeatherDescription + " " + city.mWeatherMainInfo.mCurrentTemperature + "°";
    }

    /** The resident notification's city and weather, once the NotifyService starts the app asked for have run as Android runs them. */
    private static String notificationText() {
        Intent intent;
        // The queue of service starts is drained, and each NotifyService start is run once with
        // its own intent; other starts are just dropped.
        while ((intent = shadowOf(AppSupport.app()).getNextStartedService()) != null) {
            if (NotifyService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(NotifyService.class, intent).create().startCommand(0, 1);
            }
        }
        NotificationManager nm = (NotificationManager) AppSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 100 is the resident notification; before it is posted this returns null, and the
        // callers' equals then reports no match.
        Notification n = shadowOf(nm).getNotification(100);
        if (n == null) {
            return null;
        }
        // The RemoteViews are inflated so their text views can be read as they would be shown.
        View shown = n.contentView.apply(AppSupport.app(), null);
        return ((TextView) shown.findViewById(R.id.tv_curr_city)).getText() + " " + ((TextView) shown.findViewById(R.id.tv_curr_describe)).getText();
    }

    /** The cities the server was asked for, in order. */
    private static List<Integer> requestedCities() {
        List<Integer> ids = new ArrayList<>();
        for (StandInServer.Request r : StandInServer.requests().find("weather.weatherapp.example", "/weather/pb/detail")) {
            // Each detail request's JSON body holds a city array, and only the first entry's id is
            // taken per request.
            ids.add(r.json().getAsJsonArray("city").get(0).getAsJsonObject().get("id").getAsInt());
        }
        return ids;
    }
}

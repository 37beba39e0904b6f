/*
 * Drives the 4x1 widget end to end. Each test places the widget through WidgetHost, which delivers
 * the provider's broadcasts and applies every RemoteViews the app pushes. The test then waits with
 * AppSupport.waitFor until the expected text or visibility appears. Most tests put cities and
 * their weather straight into WeatherData through AppSupport.addCity and cityWithWeather, so no
 * update has to run. The first test runs WeatherUpdateService instead. The @Config shadow
 * WidgetHost.Manager is what carries the app's provider-wide updates to the placed widget ids.
 */
package com.dradenix.tcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.AlarmClock;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dradenix.tcl.activity.main.MainActivity;
import com.dradenix.tcl.data.enumdata.UNIT_TEMP;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.service.ScreenService;
import com.dradenix.tcl.service.WeatherUpdateService;
import com.dradenix.tcl.util.NongliUtil;
import com.dradenix.tcl.widget.viewwidget.ViewRemoteViews;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The 4x1 home-screen widget: its states, its redraws and its taps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN", shadows = WidgetHost.Manager.class)
public class CMojiWidget4x1Test extends AppSession {
    @Test
    public void anUpdateOfTheCurrentCityRedrawsTheWidgetWithItsWeather() {
        AppSupport.addCity(340, "上海");
        int widget = WidgetHost.place(CMojiWidget4x1.class);
        // Right after placing, the widget shows the city name with the placeholder "--°", because
        // the city has no weather yet. Waiting for the placeholder makes sure the first push has
        // been applied before the name is read.
        AppSupport.waitFor("the loading state", () -> "--°".equals(WidgetHost.text(widget, R.id.tv_widget_temp)));
        assertEquals("上海", WidgetHost.text(widget, R.id.tv_widget_city));

        // startUpdate only starts the service, and runStartedServices runs it. The city reaches
        // ST_OK and the widget is redrawn later, so the wait below needs both conditions.
        WeatherUpdateService.startUpdate();
        AppSupport.runStartedServices();
        CityWeatherInfo city = WeatherData.getCityInfo(0);
        AppSupport.waitFor("the weather on the widget", () -> city.mShowType == CityWeatherInfo.ShowType.ST_OK
                && !"--°".equals(WidgetHost.text(widget, R.id.tv_widget_temp)));

        // The expected texts are built with the app's own helpers. The checks therefore hold
        // whatever temperature unit is set and whatever today's date and lunar month are.
        assertEquals(UNIT_TEMP.getValueStringByCurrentUnitTemp(city.mWeatherMainInfo.mCurrentTemperature, false) + "°",
                WidgetHost.text(widget, R.id.tv_widget_temp));
        assertEquals(city.mWeatherMainInfo.mWeatherDescription, WidgetHost.text(widget, R.id.tv_widget_weather));
        assertEquals("上海", WidgetHost.text(widget, R.id.tv_widget_city));
        assertEquals(new NongliUtil(Calendar.getInstance()).getChinaMonth(), WidgetHost.text(widget, R.id.tv_widget_china_month));
        assertEquals(ViewRemoteViews.getWeekdayName(0), WidgetHost.text(widget, R.id.tv_widget_week));
    }

    @Test
    public void placedWithoutACityItLocatesAndWithoutALocationItAsksForACityWhoseTapOpensTheApp() {
        // With both location permissions denied, the widget has no way to locate, so it must end
        // in the no-city state.
        shadowOf(AppSupport.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        int widget = WidgetHost.place(CMojiWidget4x1.class);
        // getCityInfo(0) already answers with id -99, the same id a located city gets in
        // AddCityTest, while getCityCount stays 0 (checked below).
        assertEquals(-99, WeatherData.getCityInfo(0).m_cityID);
        AppSupport.waitFor("the no-city state", () -> WidgetHost.find(widget, R.id.rl_widget_no_city) != null
                && WidgetHost.find(widget, R.id.rl_widget_no_city).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, WidgetHost.find(widget, R.id.ll_widget_bg).getVisibility());
        assertEquals(0, WeatherData.getCityCount());

        // In the no-city layout the tap goes to widgetOtherLayer. It must start CSplashScreen with
        // the configure action rather than the main screen.
        WidgetHost.find(widget, R.id.widgetOtherLayer).performClick();
        Intent started = shadowOf(AppSupport.app()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(CSplashScreen.class.getName(), started.getComponent().getClassName());
        assertEquals("com.dradenix.mjweather.widget.UsageMessageActivity.ACTION_WIDGET_CONFIGURE", started.getAction());
    }

    @Test
    public void theClockTickRedrawsTheWidget() {
        // Fills the first city as a finished update would, so the widget shows 21° without any
        // server round.
        CityWeatherInfo city = cityWithWeather(21);
        int widget = WidgetHost.place(CMojiWidget4x1.class);
        AppSupport.waitFor("the weather on the widget", () -> "21°".equals(WidgetHost.text(widget, R.id.tv_widget_temp)));
        // Placing the widget must have started ScreenService. Running it here has to come before
        // the tick is sent below.
        assertTrue(AppSupport.runStartedServices().contains(ScreenService.class.getName()));

        // Only the in-memory value changes and no update runs. So 21° can turn into 22° only
        // through a redraw that the tick causes.
        city.mWeatherMainInfo.mCurrentTemperature = 22;
        AppSupport.app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        AppSupport.waitFor("the redraw", () -> "22°".equals(WidgetHost.text(widget, R.id.tv_widget_temp)));
    }

    @Test
    public void theLeftHotAreaOpensTheAppAndTheRightOneThePhonesClock() {
        cityWithWeather(21);
        int widget = WidgetHost.place(CMojiWidget4x1.class);
        AppSupport.waitFor("the weather on the widget", () -> "21°".equals(WidgetHost.text(widget, R.id.tv_widget_temp)));

        WidgetHost.find(widget, R.id.TextInfoLeftHotArea).performClick();
        // Idling the main looper lets any work the click posted run before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(AppSupport.app()).getNextStartedActivity();
        assertEquals(CSplashScreen.class.getName(), started.getComponent().getClassName());
        assertEquals("widget", started.getStringExtra("Intent_From"));

        // The test device has no clock app, so an activity answering ACTION_SHOW_ALARMS in the
        // DEFAULT category is registered. An implicit activity intent resolves only through a
        // filter with that category.
        ComponentName clock = new ComponentName("com.example.clock", "com.example.clock.AlarmList");
        shadowOf(AppSupport.app().getPackageManager()).addActivityIfNotPresent(clock);
        IntentFilter showAlarms = new IntentFilter(AlarmClock.ACTION_SHOW_ALARMS);
        showAlarms.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(AppSupport.app().getPackageManager()).addIntentFilterForActivity(clock, showAlarms);
        WidgetHost.find(widget, R.id.TextInfoRightHotArea).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        started = shadowOf(AppSupport.app()).getNextStartedActivity();
        // Only the action is checked, so whichever activity answers the alarm list satisfies the
        // test.
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, started.getAction());
    }

    @Test
    public void turningToAnotherCitysPageRedrawsTheWidgetWithThatCity() {
        cityWithWeather(21);
        cityWithWeather(64, "大连", 12);
        // The main screen is opened with the same extras CSplashScreenTest sees the splash screen
        // pass to it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(AppSupport.app(), MainActivity.class).putExtra("first_splash", "from_splash")
                        .putExtra("Intent_From", "screen_icon")).setup();
        int widget = WidgetHost.place(CMojiWidget4x1.class);
        AppSupport.waitFor("the first city on the widget", () -> "上海".equals(WidgetHost.text(widget, R.id.tv_widget_city)));

        ((ViewPager) main.get().findViewById(R.id.main_pager)).setCurrentItem(1);

        // Turning the main pager to item 1 must move the widget from the first city to the second,
        // 大连, with its 12°.
        AppSupport.waitFor("the second city on the widget", () -> "大连".equals(WidgetHost.text(widget, R.id.tv_widget_city)));
        assertEquals("12°", WidgetHost.text(widget, R.id.tv_widget_temp));
        // Taking the activity through pause, stop and destroy leaves no live main screen behind
        // this test.
        main.pause().stop().destroy();
    }

    /** The first city, with today's weather as an update leaves it. */
    private static CityWeatherInfo cityWithWeather(int temperature) {
        return cityWithWeather(340, "上海", temperature);
    }

    /** A city with today's weather as an update leaves it. */
    private static CityWeatherInfo cityWithWeather(int id, String name, int temperature) {
        // Sets the fields the widget reads: ST_OK, a timestamp of now as a finished update leaves
        // it, weather id 0, the description 晴 and the given temperature.
        CityWeatherInfo city = AppSupport.addCity(id, name);
        city.mShowType = CityWeatherInfo.ShowType.ST_OK;
        city.mLastUpdateTimeStamp = System.currentTimeMillis();
        city.mWeatherMainInfo.mCityName = name;
        city.mWeatherMainInfo.mWeatherId = 0;
        city.mWeatherMainInfo.mWeatherDescription = "晴";
        city.mWeatherMainInfo.mCurrentTemperature = temperature;
        return city;
    }
}

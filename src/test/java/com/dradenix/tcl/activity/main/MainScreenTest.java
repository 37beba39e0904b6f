package com.dradenix.tcl.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.dradenix.tcl.AppSupport;
import com.dradenix.tcl.R;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.data.weather.WeatherMainInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.server.StandInServer;

/** The main screen: a page per city with its weather from the server, swiping, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class MainScreenTest {

    @Before
    public void setUp() {
        AppSupport.setUp();
    }

    @Test
    public void showsEachCitysWeatherAndSwipingChangesTheCity() throws Exception {
        AppSupport.addCity(340, "上海");
        AppSupport.addCity(64, "大连");
        MainScreen main = MainScreen.open();
        try {
            main.waitFor("上海's weather on its page", () -> shows(main, 0));
            assertEquals("上海", main.title());
            assertShowsWeather(main, 0);

            main.swipeToNext();
            main.waitFor("大连's weather on its page", () -> shows(main, 1));
            assertEquals("大连", main.title());
            assertShowsWeather(main, 1);
            assertEquals(List.of(340, 64), requestedCities());
        } finally {
            main.close();
        }
    }

    @Test
    public void pullingThePageDownUpdatesIt() throws Exception {
        AppSupport.addCity(318, "青岛");
        MainScreen main = MainScreen.open();
        try {
            main.waitFor("青岛's weather", () -> shows(main, 0));
            TextView temperature = (TextView) main.view(0, R.id.text_temp);
            temperature.setText("");

            main.pullDown(0);
            main.waitFor("the page bound again", () -> temperature.length() > 0);
            assertShowsWeather(main, 0);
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
            shadowOf(cm).setActiveNetworkInfo(null);

            main.pullDown(0);
            main.waitFor("a message", () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(AppSupport.app().getString(R.string.network_connect_error), ShadowToast.getTextOfLatestToast());
            main.waitFor("the refresh to end", () -> !main.page(0).isRefreshing);
            assertEquals(List.of(318), requestedCities());
        } finally {
            main.close();
        }
    }

    private static boolean shows(MainScreen main, int page) {
        CityWeatherInfo city = WeatherData.getCityInfo(page);
        String temperature = main.text(page, R.id.text_temp);
        return city.mShowType == CityWeatherInfo.ShowType.ST_OK && temperature != null && temperature.length() > 0;
    }

    private static void assertShowsWeather(MainScreen main, int page) {
        WeatherMainInfo weather = WeatherData.getCityInfo(page).mWeatherMainInfo;
        assertTrue(weather.mWeatherDescription.length() > 0);
        assertEquals(weather.mCurrentTemperature + "°", main.text(page, R.id.text_temp));
        assertEquals(weather.mWeatherDescription, main.text(page, R.id.weather_now_desc));
    }

    /** The cities the server was asked for, in order. */
    private static List<Integer> requestedCities() {
        List<Integer> ids = new ArrayList<>();
        for (StandInServer.Request r : StandInServer.requests().find("weather.weatherapp.example", "/weather/pb/detail")) {
            ids.add(r.json().getAsJsonArray("city").get(0).getAsJsonObject().get("id").getAsInt());
        }
        return ids;
    }
}

/*
 * Drives WeatherUpdater through AppSupport.refresh and WeatherUpdateService, against what
 * StandInServer serves and records. A city's weather comes from PRIMARY, then FALLBACK if that
 * host fails, then a backup file on BACKUP. A retry reply is asked again, user registration
 * happens once, and the located city (id -99) first asks the location service for its real city.
 * Each error path is pinned to a result status: 1 when all servers fail, 7 for an unparsable
 * reply, 9 without location permission, 11 for a position far from any city.
 */
package com.dradenix.tcl.util.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dradenix.tcl.AppSession;
import com.dradenix.tcl.AppSupport;
import com.dradenix.tcl.Gl;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.service.WeatherUpdateService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stub.server.StandInServer;

/** A city's weather refreshed against the server stand-in, and the error paths the update handles. */
@RunWith(RobolectricTestRunner.class)
public class WeatherUpdaterTest extends AppSession {
    /**
     * PRIMARY and FALLBACK serve the weather detail request; BACKUP serves the per-city backup
     * file.
     */
    private static final String PRIMARY = "weather.weatherapp.example";
    private static final String FALLBACK = "api.weatherapp3.example";
    private static final String BACKUP = "cdn.weather.example";

    /**
     * The Result gives the update's status and the city index it ran for; status 0 is what the
     * successful paths return.
     */
    private static WeatherUpdater.Result refresh(int index) {
        return AppSupport.refresh(index);
    }

    @Test
    public void theUpdateServiceRefreshesTheCityFromTheServer() {
        CityWeatherInfo city = AppSupport.addCity(340, "上海");
        WeatherUpdateService.startUpdate(true);
        // Robolectric only records startService, so the recorded intent is run through a
        // ServiceController by hand.
        Intent started = shadowOf(AppSupport.app()).getNextStartedService();
        ServiceController<WeatherUpdateService> service = Robolectric.buildService(WeatherUpdateService.class, started);
        service.create().startCommand(0, 1);
        // destroy in finally ends the service even when a wait times out.
        try {
            AppSupport.waitFor("the update", () -> city.mShowType == CityWeatherInfo.ShowType.ST_OK);
            AppSupport.waitFor("the service to stop", () -> shadowOf(service.get()).isStoppedBySelf());
        } finally {
            service.destroy();
        }

        assertEquals(CityWeatherInfo.ShowType.ST_OK, city.mShowType);
        assertEquals(340, city.mWeatherMainInfo.mCityId);
        // The served data is not fixed, so only plausible ranges and non-empty values are checked.
        assertTrue(city.mWeatherMainInfo.mCurrentTemperature > -50 && city.mWeatherMainInfo.mCurrentTemperature < 50);
        assertFalse(city.mWeatherMainInfo.mWeatherDescription.isEmpty());
        assertTrue(city.mWeatherTrendInfoList.size() >= 5);
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        // Today is formatted in the city's zone, since the trend dates are written in that zone.
        day.setTimeZone(TimeZone.getTimeZone(city.mWeatherMainInfo.mTimezone));
        String today = day.format(new Date());
        assertTrue(city.mWeatherTrendInfoList.stream().anyMatch(t -> today.equals(t.mDate)));
        assertTrue(city.mLastUpdateTimeStamp > 0);

        StandInServer.Request request = StandInServer.requests().last(PRIMARY, "/weather/pb/detail");
        assertEquals(340, request.json().getAsJsonArray("city").get(0).getAsJsonObject().get("id").getAsInt());
        // The city id travels in the JSON body, and uptype "2" in the query.
        assertEquals("2", request.query().get("uptype"));
        // saved: a fresh copy of the city reads the same weather back
        CityWeatherInfo saved = new CityWeatherInfo();
        saved.m_cityID = 340;
        WeatherData.loadWeatherData(saved);
        assertEquals(city.mWeatherMainInfo.mCurrentTemperature, saved.mWeatherMainInfo.mCurrentTemperature);
    }

    @Test
    public void withoutANetworkTheServiceAsksNothing() {
        AppSupport.addCity(340, "上海");
        ConnectivityManager cm = (ConnectivityManager) AppSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the service must stop without starting an update.
        shadowOf(cm).setActiveNetworkInfo(null);
        ServiceController<WeatherUpdateService> service = Robolectric.buildService(WeatherUpdateService.class,
                new Intent(AppSupport.app(), WeatherUpdateService.class));
        service.create().startCommand(0, 1);
        service.destroy();
        // stopped at once: no update was started
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE, WeatherData.getCityInfo(0).mShowType);
    }

    @Test
    public void registersOnceAndKeepsTheUserCode() {
        // A code of "0" makes the first refresh register. Afterwards the code must be a positive
        // number without a leading zero, and a second refresh must not register again.
        Gl.setUserRegisteredCode("0");
        AppSupport.addCity(340, "上海");
        assertEquals(0, refresh(0).status);
        String code = Gl.getUserRegisteredCode();
        assertTrue(code, code.matches("[1-9]\\d*"));
        assertEquals(1, StandInServer.requests().find("register.weatherapp2.example", "/").size());

        assertEquals(0, refresh(0).status);
        assertEquals(1, StandInServer.requests().find("register.weatherapp2.example", "/").size());
    }

    @Test
    public void aFailingPrimaryHostFallsBackToTheSecondHost() {
        CityWeatherInfo city = AppSupport.addCity(64, "大连");
        // Only PRIMARY fails, so the weather has to arrive from FALLBACK.
        StandInServer.failingHosts().add(PRIMARY);
        assertEquals(0, refresh(0).status);
        assertEquals(64, city.mWeatherMainInfo.mCityId);
        assertNotNull(StandInServer.requests().last(FALLBACK, "/weather/pb/detail"));
    }

    @Test
    public void bothHostsFailingReadTheBackupFile() {
        CityWeatherInfo city = AppSupport.addCity(64, "大连");
        StandInServer.failingHosts().add(PRIMARY);
        StandInServer.failingHosts().add(FALLBACK);
        assertEquals(0, refresh(0).status);
        assertEquals(64, city.mWeatherMainInfo.mCityId);
        // The backup file's path holds the city id, 64 here.
        assertNotNull(StandInServer.requests().last(BACKUP, "/pb/EN/64_2.xml"));
    }

    @Test
    public void allServersFailingLeaveTheCityToBeUpdated() {
        AppSupport.addCity(340, "上海");
        CityWeatherInfo city = AppSupport.addCity(64, "大连");
        StandInServer.failingHosts().add(PRIMARY);
        StandInServer.failingHosts().add(FALLBACK);
        StandInServer.failingHosts().add(BACKUP);
        // The second city is refreshed, so the result must carry index 1. Its timestamp staying 0
        // shows nothing was stored.
        WeatherUpdater.Result result = refresh(1);
        assertEquals(1, result.status);
        assertEquals(1, result.cityIndex);
        assertEquals(CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE, city.mShowType);
        assertEquals(0, city.mLastUpdateTimeStamp);
    }

    @Test
    public void aServerAskingForARetryIsAskedAgain() {
        CityWeatherInfo city = AppSupport.addCity(379, "天津");
        // The first weather reply asks for a retry; the second request is marked rtCount=1.
        StandInServer.retryNextWeather(1);
        assertEquals(0, refresh(0).status);
        assertEquals(379, city.mWeatherMainInfo.mCityId);
        List<StandInServer.Request> asked = StandInServer.requests().find(PRIMARY, "/weather/pb/detail");
        assertEquals(2, asked.size());
        assertEquals("1", asked.get(1).query().get("rtCount"));
    }

    @Test
    public void anUnparsableReplyGivesStatus7() {
        CityWeatherInfo city = AppSupport.addCity(379, "天津");
        StandInServer.setWeatherUnparsable(true);
        // The city stays waiting for an update rather than showing half-parsed data.
        assertEquals(7, refresh(0).status);
        assertEquals(CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE, city.mShowType);
    }

    @Test
    public void theLocatedCityAsksTheServerWhereItIs() {
        AppSupport.setPosition(38.92, 121.62);
        // m_cityID stays -99 while getCityID() returns the city the location service resolved (64
        // here). Code that needs the real city must use getCityID().
        CityWeatherInfo city = AppSupport.addCity(-99, "");
        assertEquals(0, refresh(0).status);

        StandInServer.Request query = StandInServer.requests().last("lbs.weatherapp.example", "/location/json/query");
        assertEquals(38.92, query.json().get("latitude").getAsDouble(), 1e-6);
        StandInServer.Request weather = StandInServer.requests().last(PRIMARY, "/weather/pb/detail");
        assertEquals(64, weather.json().getAsJsonArray("city").get(0).getAsJsonObject().get("id").getAsInt());
        assertEquals(-99, city.m_cityID);
        assertEquals(64, city.getCityID());
        assertEquals("Dalian", city.mCityName);
    }

    @Test
    public void aPositionFarFromAnyCityGivesStatus11() {
        // No weather request is made, and getCityID() stays 0, when the position matches no city.
        AppSupport.setPosition(0.5, -150);
        CityWeatherInfo city = AppSupport.addCity(-99, "");
        assertEquals(11, refresh(0).status);
        assertNull(StandInServer.requests().last(PRIMARY, "/weather/pb/detail"));
        assertEquals(0, city.getCityID());
    }

    @Test
    public void withoutTheLocationPermissionGivesStatus9() {
        // With both location permissions denied, refresh stops before asking for weather.
        shadowOf(AppSupport.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        AppSupport.addCity(-99, "");
        assertEquals(9, refresh(0).status);
        assertNull(StandInServer.requests().last(PRIMARY, "/weather/pb/detail"));
    }
}

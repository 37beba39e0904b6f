/*
 * After a weather update, the app posts a state report to the RT_STAT host. Gl's RtStateFailTime
 * holds the comma-separated yyyyMMdd dates of earlier reports that failed. An accepted report
 * sends them as FailDates and clears the list; a failed one adds today's date and keeps only the
 * two most recent earlier dates.
 */
package com.dradenix.tcl.util;

import static org.junit.Assert.assertEquals;

import com.dradenix.tcl.AppSession;
import com.dradenix.tcl.AppSupport;
import com.dradenix.tcl.Gl;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.util.weather.WeatherUpdater;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.server.StandInServer;

/** The app's state report after a weather update, carrying the dates of the reports that failed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AdUtilTest extends AppSession {
    private static final String RT_STAT = "rt.stat.weatherapp2.example";

    @Before
    public void setUp() {
        // update() refreshes the city at index 0, so every test first adds it.
        AppSupport.addCity(340, "上海");
    }

    @Test
    public void anUpdateReportsTheStateWithTheEarlierFailuresWhichAnAcceptedReportClears() {
        Gl.setRtStateFailTime("20240101");

        update();
        // The report is sent after the update finishes, so the test waits for the clear rather
        // than checking at once.
        AppSupport.waitFor("the failures cleared", () -> Gl.getRtStateFailTime().isEmpty());
        Map<String, String> report = StandInServer.requests().last(RT_STAT, "/").form();
        assertEquals("20240101", report.get("FailDates"));
        assertEquals("上海", report.get("City"));
        assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()), report.get("Date"));
    }

    @Test
    public void aFailedReportKeepsItsDateWithTheTwoBefore() {
        // Three dates are stored; a failed report drops the oldest. For example,
        // "20240101,20240102,20240103" becomes "20240102,20240103," followed by today's date.
        Gl.setRtStateFailTime("20240101,20240102,20240103");
        StandInServer.failingHosts().add(RT_STAT);

        update();

        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        AppSupport.waitFor("the failure kept", () -> Gl.getRtStateFailTime().equals("20240102,20240103," + today));
    }

    /**
     * Counting requests first makes the wait need a new detail request. Setting the city back to
     * ST_NEED_BE_UPDATE means an earlier ST_OK cannot satisfy the wait before this update
     * finishes.
     */
    private static void update() {
        int before = StandInServer.requests().find(null, "/weather/pb/detail").size();
        WeatherData.getCityInfo(0).mShowType = CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE;
        WeatherUpdater.newInstance().startCityUpdate(0, false);
        AppSupport.waitFor("the weather", () -> StandInServer.requests().find(null, "/weather/pb/detail").size() > before
                && WeatherData.getCityInfo(0).mShowType == CityWeatherInfo.ShowType.ST_OK);
    }
}

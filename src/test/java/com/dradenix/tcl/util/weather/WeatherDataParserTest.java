/*
 * WeatherDataParser.parseWeather copies one protobuf MojiWeather detail into a CityWeatherInfo and
 * returns whether current conditions were present. Dates and times are formatted in the city's own
 * timezone, taken from Main. The device zone is therefore set to UTC during each test, so output
 * formatted in the device zone would show a different day or hour.
 */
package com.dradenix.tcl.util.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherDayDetailInfo;
import com.dradenix.tcl.data.weather.WeatherTrendInfo;
import com.dradenix.weather.bean.protobuf.MojiWeather;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server's protobuf weather into the app's CityWeatherInfo, as every screen then reads it. */
@RunWith(RobolectricTestRunner.class)
public class WeatherDataParserTest {
    // 2026-12-15 00:00 in Shanghai = 2026-12-14 16:00 UTC
    private static final long SHANGHAI_MIDNIGHT = 1797264000000L;
    /**
     * Holds the JVM default zone so tearDown can restore it for later tests.
     */
    private TimeZone deviceZone;

    @Before
    public void setUp() {
        deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void fillsTheCityWithDatesInTheCitysTimeZone() {
        // Main carries the current conditions and the zone; trend, day, hour, alert and aqi each
        // fill their own list or field.
        MojiWeather.Detail detail = MojiWeather.Detail.newBuilder()
                .setCityId(340)
                .setMain(MojiWeather.Main.newBuilder().setCityId(340).setCityName("上海").setTimezone("Asia/Shanghai")
                        .setTimestamp(77).setUpdateTime(SHANGHAI_MIDNIGHT + 8 * 3600000L).setWeatherId(1)
                        .setWeatherDesc("多云").setTemp(12).setHumidity(48.5f).setPressure(1021).setWindLevel("3"))
                .addTrend(MojiWeather.Day.newBuilder().setDate(SHANGHAI_MIDNIGHT).setHighTemp(14).setLowTemp(6)
                        .setDayWeatherId(1).setDayWeatherDesc("多云"))
                .addDay(MojiWeather.Day.newBuilder().setDate(SHANGHAI_MIDNIGHT + 86400000L).setHighTemp(10).setLowTemp(3)
                        .setDress(MojiWeather.Dress.newBuilder().setTitle("穿衣")
                                .addItem(MojiWeather.DressItem.newBuilder().setImageUrl("http://img/1.png"))))
                .addHour(MojiWeather.Hour.newBuilder().setTime(SHANGHAI_MIDNIGHT + 9 * 3600000L).setTemp(9).setWeatherId(0))
                .addAlert(MojiWeather.Alert.newBuilder().setIcon("12").setLevel(2).setDesc("大风蓝色预警"))
                .setAqi(MojiWeather.Aqi.newBuilder().setValue(68).setDesc("良"))
                .build();
        CityWeatherInfo info = new CityWeatherInfo();
        // True means the detail was parsed.
        assertTrue(WeatherDataParser.parseWeather(MojiWeather.Weather.newBuilder().addDetail(detail).build(), info));

        assertEquals(340, info.m_cityID);
        assertEquals("上海", info.mWeatherMainInfo.mCityName);
        assertEquals(12, info.mWeatherMainInfo.mCurrentTemperature);
        assertEquals("多云", info.mWeatherMainInfo.mWeatherDescription);
        assertEquals(77, info.mWeatherMainInfo.mTimeStamp);
        // The int pressure 1021 is stored as a string.
        assertEquals("1021", info.mWeatherMainInfo.mAirPressure);
        // The update time is 08:00 in Shanghai and 00:00 in UTC, so "08:00" proves the city's zone
        // was used.
        assertEquals("08:00", info.mWeatherMainInfo.mLastUpdateTime);
        // not sent: the "no data" values stay
        assertEquals(100, info.mWeatherMainInfo.mHighTemperature);

        WeatherTrendInfo today = info.mWeatherTrendInfoList.get(0);
        // In UTC this instant falls on 2026/12/14; "2026/12/15" and Tuesday come only from
        // formatting in Asia/Shanghai.
        assertEquals("2026/12/15", today.mDate);
        assertEquals(Calendar.TUESDAY, today.mWeek);
        assertEquals(14, today.mHighTemperature);
        WeatherDayDetailInfo tomorrow = info.mWeatherDayDetailInfoList.get(0);
        // Day entries go to the day-detail list, separate from the trend list, and this one is the
        // following day.
        assertEquals("2026/12/16", tomorrow.mDate);
        assertEquals("http://img/1.png", tomorrow.mDressInfo.mItems.get(0).mImageUrl);
        // The hour's int temperature 9 is stored as the string "9".
        assertEquals("9", info.m24HourForecastList.get(0).mTmpOf24HoursForecast);
        assertEquals("12", info.mWeatherAlertInfoList.get(0).mAlertIconId);
        assertEquals(68, info.mPMInfo.mQualityIndex);
    }

    @Test
    public void aReplyWithoutCurrentConditionsIsNoWeather() {
        // A detail that only asks for a retry has no Main, and the default instance has no detail
        // at all; both return false.
        MojiWeather.Weather retry = MojiWeather.Weather.newBuilder()
                .addDetail(MojiWeather.Detail.newBuilder().setRetry(1).setCityId(340)).build();
        assertFalse(WeatherDataParser.parseWeather(retry, new CityWeatherInfo()));
        assertFalse(WeatherDataParser.parseWeather(MojiWeather.Weather.getDefaultInstance(), new CityWeatherInfo()));
    }
}

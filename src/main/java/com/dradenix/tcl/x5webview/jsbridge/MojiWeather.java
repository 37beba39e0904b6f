/*
 * Builds JSON strings for the JS bridge from the WeatherData entry at index
 * Gl.getLastForceCityIndex(): current conditions, a per-day forecast list and a per-hour forecast
 * list. Each method has an encrypted branch, where every value except the date goes through
 * DESUtil.encrypt, and a plain branch with raw values. The forecast methods choose day or night
 * fields from UiUtil.isDay(cityInfo). On an exception each returns code 0 with a msg and whatever
 * data was built so far.
 */
package com.dradenix.tcl.x5webview.jsbridge;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.data.weather.WeatherDayDetailInfo;
import com.dradenix.tcl.util.DESUtil;
import com.dradenix.tcl.util.UiUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MojiWeather {
    public static String getWeatherNow(Boolean isNeedEncrypted) {
        // The lookup sits outside the try, so an exception here is not turned into the code 0
        // reply and reaches the caller.
        CityWeatherInfo cityWeatherInfo = WeatherData.getCityInfo(Gl.getLastForceCityIndex());
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            if (isNeedEncrypted) {
                // Numeric fields are joined with "" so DESUtil.encrypt receives text, e.g. a
                // temperature of 23 is encrypted as "23".
                data.put("weather_now",DESUtil.encrypt(cityWeatherInfo.mWeatherMainInfo.mWeatherDescription));
                data.put("temp_now",DESUtil.encrypt(cityWeatherInfo.mWeatherMainInfo.mCurrentTemperature+""));
                data.put("wind_power",DESUtil.encrypt(cityWeatherInfo.mWeatherMainInfo.mWindLevel));
                data.put("wind_direction",DESUtil.encrypt(cityWeatherInfo.mWeatherMainInfo.mWindDirection));
                data.put("aqi",DESUtil.encrypt(cityWeatherInfo.mPMInfo.mQualityIndex+""));
                data.put("aqi_data",DESUtil.encrypt(cityWeatherInfo.mPMInfo.mPM2p5+""));
                data.put("humidity",DESUtil.encrypt(cityWeatherInfo.mWeatherMainInfo.mHumidity+""));
                data.put("air_pressure",DESUtil.encrypt(cityWeatherInfo.mWeatherMainInfo.mAirPressure));
                data.put("ultraviolet",DESUtil.encrypt(cityWeatherInfo.mWeatherMainInfo.mUV));
                data.put("sunrise",DESUtil.encrypt(cityWeatherInfo.mWeatherMainInfo.mSunRise+""));
                data.put("sunset",DESUtil.encrypt(cityWeatherInfo.mWeatherMainInfo.mSunSet+""));
            } else {
                // The plain branch keeps numeric fields as JSON numbers, not strings.
                data.put("weather_now",cityWeatherInfo.mWeatherMainInfo.mWeatherDescription);
                data.put("temp_now",cityWeatherInfo.mWeatherMainInfo.mCurrentTemperature);
                data.put("wind_power",cityWeatherInfo.mWeatherMainInfo.mWindLevel);
                data.put("wind_direction",cityWeatherInfo.mWeatherMainInfo.mWindDirection);
                data.put("aqi",cityWeatherInfo.mPMInfo.mQualityIndex);
                data.put("aqi_data",cityWeatherInfo.mPMInfo.mPM2p5);
                data.put("humidity",cityWeatherInfo.mWeatherMainInfo.mHumidity);
                data.put("air_pressure",cityWeatherInfo.mWeatherMainInfo.mAirPressure);
                data.put("ultraviolet",cityWeatherInfo.mWeatherMainInfo.mUV);
                data.put("sunrise",cityWeatherInfo.mWeatherMainInfo.mSunRise);
                data.put("sunset",cityWeatherInfo.mWeatherMainInfo.mSunSet);
            }
            json.put("data",data);
            // The success code here is the string "1", whereas the failure path puts the number 0
            // and the other methods use the number 1.
            json.put("code", "1");
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // data may be partly filled if a field threw, and it is returned as is alongside code
            // 0.
            try {
                json.put("data", data);
                json.put("code", 0);
                json.put("msg", "无法获取天气信息");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return json.toString();
    }

    /**
     * Emits one object per entry of mWeatherDayDetailInfoList, in list order. Day uses
     * mHighWeatherDescription with the day wind fields, and night uses mLowWeatherDescription with
     * the night wind fields. Example: isDay true and two entries give two objects, each with date,
     * weather_future, wind_direction, wind_power, temp_high, temp_low, sunrise and sunset.
     */
    public static String getWeatherFuture(Boolean isNeedEncrypted) {
        // A null cityInfo throws here, before the try and outside the code 0 handling.
        CityWeatherInfo cityInfo = WeatherData.getCityInfo(Gl.getLastForceCityIndex());
        JSONArray array = new JSONArray();
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        // Read before the try. An empty list gives data [] with code 1.
        List<WeatherDayDetailInfo> list = cityInfo.mWeatherDayDetailInfoList;
        try {
            if (isNeedEncrypted) {
                for (int i = 0; i < list.size(); i++) {
                    WeatherDayDetailInfo info = list.get(i);
                    // A fresh object per entry keeps entries from sharing keys.
                    data = new JSONObject();
                    if (UiUtil.isDay(cityInfo)) {
                        // The date is put unencrypted in both branches.
                        data.put("date",info.mDate);
                        data.put("weather_future", info.mDate);
                        data.put("weather_future", DESUtil.encrypt(info.mHighWeatherDescription));
                        data.put("wind_direction", DESUtil.encrypt(info.mWindDirectionDay));
                        data.put("wind_power", DESUtil.encrypt(info.mWindLevelDay + ""));
                    } else {
                        data.put("date",info.mDate);
                        data.put("weather_future", DESUtil.encrypt(info.mLowWeatherDescription));
                        data.put("wind_direction", DESUtil.encrypt(info.mWindDirectionNight));
                        data.put("wind_power", DESUtil.encrypt(info.mWindLevelNight + ""));
                    }
                    // These four fields don't depend on day or night.
                    data.put("temp_high", DESUtil.encrypt(info.mHighTemperature + ""));
                    data.put("temp_low", DESUtil.encrypt(info.mLowTemperature + ""));
                    data.put("sunrise", DESUtil.encrypt(info.mSunRise + ""));
                    data.put("sunset", DESUtil.encrypt(info.mSunSet + ""));
                    array.put(data);
                }
            } else {
                for (int i = 0; i < list.size(); i++) {
                    WeatherDayDetailInfo info = list.get(i);
                    data = new JSONObject();
                    data.put("date", info.mDate);
                    if (UiUtil.isDay(cityInfo)) {
                        data.put("weather_future", info.mHighWeatherDescription);
                        data.put("wind_direction", info.mWindDirectionDay);
                        data.put("wind_power", info.mWindLevelDay);
                    } else {
                        data.put("weather_future", info.mLowWeatherDescription);
                        data.put("wind_direction", info.mWindDirectionNight);
                        data.put("wind_power", info.mWindLevelNight);
                    }
                    data.put("temp_high", info.mHighTemperature);
                    data.put("temp_low", info.mLowTemperature);
                    data.put("sunrise", info.mSunRise);
                    data.put("sunset", info.mSunSet);
                    array.put(data);
                }
            }
            // Example: a three-day list yields {"data":[d1,d2,d3],"code":1}.
            json.put("data", array);
            json.put("code", 1);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // array holds only the entries finished before the failure, since array.put is the
                // last step for each entry.
                json.put("data", array);
                json.put("code", 0);
                json.put("msg", "无法获取你想要的天气信息");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return json.toString();
    }

    /**
     * Same shape as getWeatherFuture but over m24HourForecastList, with only weather_hour, temp,
     * wind_direction and wind_power. temp comes from mTmpOf24HoursForecast whether day or night.
     */
    public static String getWeatherHourly(Boolean isNeedEncrypted) {
        CityWeatherInfo cityInfo = WeatherData.getCityInfo(Gl.getLastForceCityIndex());
        JSONArray array = new JSONArray();
        JSONObject json = new JSONObject();

        List<WeatherDayDetailInfo> list = cityInfo.m24HourForecastList;
        try {
            if (isNeedEncrypted) {
                JSONObject data = null;
                for (int i = 0; i < list.size(); i++) {
                    WeatherDayDetailInfo info = list.get(i);
                    data = new JSONObject();
                    // Day reads mWeatherDescription and mWindSpeedDays, and night reads
                    // mLowWeatherDescription and mWindSpeedNights, all from the same hourly entry.
                    // The choice depends on the city, not on the entry's hour.
                    if (UiUtil.isDay(cityInfo)) {
                        data.put("weather_hour", DESUtil.encrypt(info.mWeatherDescription));
                        data.put("temp", DESUtil.encrypt(info.mTmpOf24HoursForecast));
                        data.put("wind_direction", DESUtil.encrypt(info.mWindDirectionDay));
                        data.put("wind_power", DESUtil.encrypt(info.mWindSpeedDays + ""));
                    } else {
                        data.put("weather_hour", DESUtil.encrypt(info.mLowWeatherDescription));
                        data.put("temp", DESUtil.encrypt(info.mTmpOf24HoursForecast));
                        data.put("wind_direction", DESUtil.encrypt(info.mWindDirectionNight));
                        data.put("wind_power", DESUtil.encrypt(info.mWindSpeedNights + ""));
                    }
                    array.put(data);
                }
            } else {
                JSONObject data = null;
                for (int i = 0; i < list.size(); i++) {
                    WeatherDayDetailInfo info = list.get(i);
                    data = new JSONObject();
                    if (UiUtil.isDay(cityInfo)) {
                        data.put("weather_hour", info.mWeatherDescription);
                        data.put("temp", info.mTmpOf24HoursForecast);
                        data.put("wind_direction", info.mWindDirectionDay);
                        data.put("wind_power", info.mWindSpeedDays);
                    } else {
                        data.put("weather_hour", info.mLowWeatherDescription);
                        data.put("temp", info.mTmpOf24HoursForecast);
                        data.put("wind_direction", info.mWindDirectionNight);
                        data.put("wind_power", info.mWindSpeedNights);
                    }
                    array.put(data);
                }
            }
            // An empty hourly list still gives code 1 with data [].
            json.put("data", array);
            json.put("code", 1);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // As in getWeatherFuture, only fully built hourly entries are in array.
                json.put("data", array);
                json.put("code", 0);
                json.put("msg", "无法获取你想要的天气信息");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return json.toString();
    }
}

/*
 * Flat, string-valued snapshot of one forecast day, built from a CityWeatherInfo and the index of
 * one of its trend entries, with a getter and setter for each field. The field names equal the
 * column names in WeatherDbData.Columns. The constructor copies the city name, the day's high and
 * low temperatures, description, wind and air quality, maps the weather id through
 * getConditionCode, parses the day's date to epoch milliseconds and takes humidity from the main
 * info. The current_* fields reuse that same day's values rather than separate current readings.
 */
package com.dradenix.tcl.aliyunos;

import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherTrendInfo;
import com.dradenix.tcl.util.log.MojiLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class WeatherOtherData {

        /**
         * Each instance has its own formatter. Dates must be in yyyy/MM/dd form and are read in
         * the default locale and time zone. Transient: not part of the weather_info JSON.
         */
        transient SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd",
                Locale.getDefault());//定义日期格式

    public String city;
    public String max_temperature;
    public String min_temperature;
    public String temperature_unit;
    public String condition;
    public String condition_code;
    public String pm25_level;
    public String pm25_value;
    public Long last_update;
    public String current_temperature;
    public String current_wind_direction;
    public String current_wind_force;
    public String current_condition;
    public String current_condition_code;
    public String current_humidity;
    public String is_location;

    /**
     * Maps an integer weather id to a code string: 0 gives 100, 1 gives 101, 2 gives 102,
     * 3/7/8/10/19 give 103, 4 gives 107, 5/6/13/16/17 give 104, 18 gives 105 and 20/29 give 106;
     * any other id, negatives included, falls back to 100, the same as 0.
     */
    public static String getConditionCode(int weatherId) {

        String condition_code;
        switch ( weatherId )
        {
            case 0:
                condition_code = "100";
                break;
            case 1:
                condition_code = "101";
                break;

            case 2:
                condition_code = "102";
                break;
            case 3:
            case 7:
            case 8:
            case 10:
            case 19:
                condition_code = "103";
                break;
            case 4:
                condition_code = "107";
                break;
            case 5:
            case 6:
            case 13:
            case 16:
            case 17:
                condition_code = "104";
                break;
            case 18:
                condition_code = "105";
                break;
            case 20:
            case 29:
                condition_code = "106";
                break;

            default:
                condition_code = "100";
                break;
        }

        return condition_code;

    }

    public WeatherOtherData(CityWeatherInfo Weather,int index){
        // List.get throws for an index outside the trend list, so the index must be in range.
        WeatherTrendInfo weatherTrendInfo = Weather.mWeatherTrendInfoList.get(index);

        this.city = Weather.mWeatherMainInfo.mCityName;
        this.max_temperature = Integer.toString(weatherTrendInfo.mHighTemperature);
        this.min_temperature = Integer.toString(weatherTrendInfo.mLowTemperature);
        // The unit is fixed to the string "1", whatever the source data holds.
        this.temperature_unit = "1";
        this.condition = weatherTrendInfo.mHighTempDes;
        this.condition_code = getConditionCode(weatherTrendInfo.mHightWeatherID);
        this.pm25_level = weatherTrendInfo.mAqiDescription;
        this.pm25_value = Integer.toString(weatherTrendInfo.mAqiValue);
        try {
            // The date is read as yyyy/MM/dd at local midnight in the default time zone and
            // converted to milliseconds; if the text does not match, the exception is only logged
            // and last_update stays null.
            this.last_update = dateFormat.parse(weatherTrendInfo.mDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // current_temperature takes the day's high, so it always equals max_temperature.
        this.current_temperature = Integer.toString(weatherTrendInfo.mHighTemperature);
        this.current_wind_direction = weatherTrendInfo.mHighTempWindDirection;
        this.current_wind_force = weatherTrendInfo.mHighTempWindLevel;
        this.current_condition = weatherTrendInfo.mHighTempDes;
        this.current_condition_code  = getConditionCode(weatherTrendInfo.mHightWeatherID);
        MojiLog.debug("dev_tag","condition_code = "+this.condition_code);
        // Humidity is cast to int before formatting, so a fractional value is truncated: 65.8
        // gives "65".
        this.current_humidity = Integer.toString((int)Weather.mWeatherMainInfo.mHumidity);
        // is_location is "1" only when m_cityID is -99; any other id gives "0".
        if (Weather.m_cityID == -99){
            this.is_location = "1";
        }else {
            this.is_location = "0";
        }

    }

    /**
     * The accessors below read and write the fields directly; the setters accept any value without
     * checks.
     */
    public String getCity() {

        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getMax_temperature() {
        return max_temperature;
    }

    public void setMax_temperature(String max_temperature) {
        this.max_temperature = max_temperature;
    }

    public String getMin_temperature() {
        return min_temperature;
    }

    public void setMin_temperature(String min_temperature) {
        this.min_temperature = min_temperature;
    }

    public String getTemperature_unit() {
        return temperature_unit;
    }

    public void setTemperature_unit(String temperature_unit) {
        this.temperature_unit = temperature_unit;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getCondition_code() {
        return condition_code;
    }

    public void setCondition_code(String condition_code) {
        this.condition_code = condition_code;
    }

    public String getPm25_level() {
        return pm25_level;
    }

    public void setPm25_level(String pm25_level) {
        this.pm25_level = pm25_level;
    }

    public String getPm25_value() {
        return pm25_value;
    }

    public void setPm25_value(String pm25_value) {
        this.pm25_value = pm25_value;
    }

    /**
     * Boxed Long that is null when date parsing failed, so unboxing it can throw.
     */
    public Long getLast_update() {
        return last_update;
    }

    public void setLast_update(Long last_update) {
        this.last_update = last_update;
    }

    public String getCurrent_temperature() {
        return current_temperature;
    }

    public void setCurrent_temperature(String current_temperature) {
        this.current_temperature = current_temperature;
    }

    public String getCurrent_wind_direction() {
        return current_wind_direction;
    }

    public void setCurrent_wind_direction(String current_wind_direction) {
        this.current_wind_direction = current_wind_direction;
    }

    public String getCurrent_wind_force() {
        return current_wind_force;
    }

    public void setCurrent_wind_force(String current_wind_force) {
        this.current_wind_force = current_wind_force;
    }

    public String getCurrent_condition() {
        return current_condition;
    }

    public void setCurrent_condition(String current_condition) {
        this.current_condition = current_condition;
    }

    public String getCurrent_condition_code() {
        return current_condition_code;
    }

    public void setCurrent_condition_code(String current_condition_code) {
        this.current_condition_code = current_condition_code;
    }

    public String getCurrent_humidity() {
        return current_humidity;
    }

    public void setCurrent_humidity(String current_humidity) {
        this.current_humidity = current_humidity;
    }

    /**
     * The constructor sets only "1" or "0" here, but the setter accepts any string.
     */
    public String getIs_location() {
        return is_location;
    }

    public void setIs_location(String is_location) {
        this.is_location = is_location;
    }
}

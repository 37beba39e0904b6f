/*
 * Holds one day of the multi-day forecast in public serializable fields, with day and night
 * weather, wind and air quality side by side.
 */
package com.dradenix.tcl.data.weather;

import java.io.Serializable;

/**
 * 多天预报中的一天。温度为摄氏度，风速为 m/s。
 */
public class WeatherTrendInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    // "yyyy/MM/dd"
    public String mDate = "";
    // Calendar.DAY_OF_WEEK：1 为周日 ... 7 为周六
    public int mWeek = 1;
    public int mHighTemperature = 100;
    public int mLowTemperature = 100;
    public int mHightWeatherID = 44;
    public int mLowWeatherID = 44;
    public String mHighTempDes = "";
    public String mLowTempDes = "";
    public String mHighTempWindDirection = "";
    public String mLowTempWindDirection = "";
    public String mHighTempWindLevel = "";
    public String mLowTempWindLevel = "";
    public double mWindSpeedDays = 0;
    public double mWindSpeedNights = 0;
    public String mAqiDescription = "";
    public int mAqiLevel = 0;
    /**
     * Numeric air-quality value kept alongside the level and the text; it stays 0 until set.
     */
    public int mAqiValue = 0;
}

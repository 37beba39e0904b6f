/*
 * Holds the forecast for one day or one hour in public serializable fields, with an optional
 * nested DressInfo that lists clothing suggestions as image and page URL pairs.
 */
package com.dradenix.tcl.data.weather;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一天的详细预报，也用于 24 小时预报中的一个小时。温度为摄氏度，风速为 m/s，时间为毫秒。
 */
public class WeatherDayDetailInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    // "yyyy/MM/dd"
    public String mDate = "";
    // 预报时间（毫秒）：天为当天 0 点，小时为该小时
    public long mPredictDate = 0;
    // Calendar.DAY_OF_WEEK：1 为周日 ... 7 为周六
    public int mWeek = 1;
    /**
     * The defaults of 100 for the high temperature and 44 for the weather and icon ids match the
     * no-data markers that WeatherMainInfo documents.
     */
    public int mHighTemperature = 100;
    public int mLowTemperature = 100;
    public String mHighWeatherDescription = "";
    public String mLowWeatherDescription = "";
    // 逐小时：该小时的天气描述
    public String mWeatherDescription = "";
    // 逐小时：该小时的温度（摄氏度，整数字符串）
    public String mTmpOf24HoursForecast = "";
    public int mHightWeatherID = 44;
    public int mHighWeatherIconId = 44;
    public int mLowWeatherIconId = 44;
    public String mWindDirectionDay = "";
    public String mWindDirectionNight = "";
    public String mWindLevelDay = "";
    public String mWindLevelNight = "";
    public double mWindSpeedDays = 0;
    public double mWindSpeedNights = 0;
    /**
     * Sunrise and sunset are epoch milliseconds and stay 0 until set.
     */
    public long mSunRise = 0;
    public long mSunSet = 0;
    public String mAqiDescription = "";
    public int mAqiLevel = 0;
    public String mCarLimit = "";
    // 限行尾号，逗号分隔
    public String mLimitTn = "";
    // 其他信息，"标题：内容"
    public String mOtherInfo = "";
    // 穿衣，可能为 null
    public DressInfo mDressInfo;

    /**
     * 穿衣推荐
     */
    public static class DressInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        public String mDressTitle = "";
        /**
         * Starts as an empty list rather than null, so callers can iterate over it without a
         * check.
         */
        public List<Content> mItems = new ArrayList<Content>();

        public static class Content implements Serializable {

            private static final long serialVersionUID = 1L;

            public String mImageUrl = "";
            public String mWapUrl = "";
        }
    }
}

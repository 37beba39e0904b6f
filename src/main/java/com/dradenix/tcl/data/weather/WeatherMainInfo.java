/*
 * Holds the current conditions for one city in public serializable fields. Each field starts at a
 * default that marks it as not yet filled, so a fresh object can be told apart from parsed
 * readings by comparing against those defaults.
 */
package com.dradenix.tcl.data.weather;

import java.io.Serializable;

/**
 * 实况天气。温度为摄氏度，风速为 m/s，时间为毫秒；
 * 当前温度 -100、最低温 -274、最高温 100、天气 id 44 表示没有数据。
 */
public class WeatherMainInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int mCityId = 0;
    public String mCityName = "";
    // TimeZone id，例如 "Asia/Shanghai"
    public String mTimezone = "";
    // 服务器数据的时间戳，请求时作为 ts 回传
    public long mTimeStamp = 0;
    // 发布时间（毫秒）
    public long mUpdateTimeMillis = 0;
    // 发布时间 "HH:mm"（城市时区）
    public String mLastUpdateTime = "";
    // 发布日期 "yyyy/MM/dd"（城市时区）
    public String mSolarUpdateDate = "";
    public int mWeatherId = 44;
    public String mWeatherDescription = "";
    public int mCurrentTemperature = -100;
    public int mHighTemperature = 100;
    public int mLowTemperature = -274;
    // 相对湿度 %
    public float mHumidity = 0;
    // 体感温度（摄氏度，整数字符串）
    public String mRealFeel = "";
    // 气压（hPa，整数字符串）
    public String mAirPressure = "";
    // 紫外线
    public String mUV = "";
    /**
     * Holds the direction text only; the strength is in mWindLevel and mWindSpeeds.
     */
    public String mWindDirection = "";
    // 风力等级（蒲福风级数字）
    public String mWindLevel = "";
    // 风速 m/s
    public double mWindSpeeds = 0;
    // 当天日出日落（毫秒）
    public long mSunRise = 0;
    /**
     * Sunset, like sunrise, is in epoch milliseconds for the current day and stays 0 until set.
     */
    public long mSunSet = 0;
    // 提示语，以 "||" 分隔
    public String mTips = "";
    public boolean mIsSpecialWeather = false;
    // 1 表示有潮汐数据
    public int mIsPort = 0;
    // 限行，"1" 表示不限行
    public String mLimit = "";
}

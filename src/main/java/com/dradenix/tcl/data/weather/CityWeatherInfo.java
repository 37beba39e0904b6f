/*
 * Holds one city's weather as a single serializable object: its identity and display state, plus
 * every weather part and list, each created at construction. Clean swaps all weather parts for new
 * empty objects but keeps the city id, name and display state, and getCityID resolves the
 * located-city marker through mWeatherMainInfo.
 */
package com.dradenix.tcl.data.weather;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个城市的天气数据，整个对象序列化缓存到文件（见 WeatherData.saveWeatherData）。
 * 构造时创建全部子对象，调用方不需要判空。
 */
public class CityWeatherInfo implements Serializable {

    /**
     * Fixed so that cached objects can still be read back; changing it makes existing cache files
     * fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 城市在界面上的显示状态
     */
    public enum ShowType {
        ST_NOSET, ST_SET_NONE_DATA, ST_NEED_BE_UPDATE, ST_UPDATING, ST_LOCATIONING, ST_OK
    }

    /**
     * -99 表示定位城市，0 表示未设置
     */
    public int m_cityID = 0;
    public String mCityName = "";
    public ShowType mShowType = ShowType.ST_NOSET;
    // 最近一次更新成功的本地时间（毫秒），0 表示从未更新
    public long mLastUpdateTimeStamp = 0;
    public boolean forceUpdate = false;

    public WeatherMainInfo mWeatherMainInfo = new WeatherMainInfo();
    // 多天预报
    public List<WeatherTrendInfo> mWeatherTrendInfoList = new ArrayList<WeatherTrendInfo>();
    // 每天的详情
    public List<WeatherDayDetailInfo> mWeatherDayDetailInfoList = new ArrayList<WeatherDayDetailInfo>();
    // 24小时逐小时预报
    public List<WeatherDayDetailInfo> m24HourForecastList = new ArrayList<WeatherDayDetailInfo>();
    // 生活指数
    public List<WeatherIndexInfo> mWeatherIndexInfoList = new ArrayList<WeatherIndexInfo>();
    // 预警
    public List<WeatherAlertInfo> mWeatherAlertInfoList = new ArrayList<WeatherAlertInfo>();
    // 节日
    public List<WeatherFestivalInfo> mFestivalInfoList = new ArrayList<WeatherFestivalInfo>();
    public PMInfo.PMItem mPMInfo = new PMInfo.PMItem();
    public Advertisement mAdvertisement = new Advertisement();
    public Voice mVoice = new Voice();
    // 语音资源域名，Voice.domain 为 "x<n>" 时取第 n 个
    public List<String> mDomainList = new ArrayList<String>();

    /**
     * 清空天气数据，回到新建对象的状态（城市 id、名称与显示状态不变）
     */
    public void Clean() {
        // New objects are assigned rather than old ones emptied, so lists a caller already holds
        // keep their old contents.
        mLastUpdateTimeStamp = 0;
        forceUpdate = false;
        mWeatherMainInfo = new WeatherMainInfo();
        mWeatherTrendInfoList = new ArrayList<WeatherTrendInfo>();
        mWeatherDayDetailInfoList = new ArrayList<WeatherDayDetailInfo>();
        m24HourForecastList = new ArrayList<WeatherDayDetailInfo>();
        mWeatherIndexInfoList = new ArrayList<WeatherIndexInfo>();
        mWeatherAlertInfoList = new ArrayList<WeatherAlertInfo>();
        mFestivalInfoList = new ArrayList<WeatherFestivalInfo>();
        mPMInfo = new PMInfo.PMItem();
        mAdvertisement = new Advertisement();
        mVoice = new Voice();
        mDomainList = new ArrayList<String>();
    }

    /**
     * 真实城市 id：定位城市返回服务器给出的城市 id
     */
    public int getCityID() {
        if (m_cityID == -99) {
            // After Clean this reads the new empty WeatherMainInfo, not the last id the server
            // gave.
            return mWeatherMainInfo.mCityId;
        }
        return m_cityID;
    }
}

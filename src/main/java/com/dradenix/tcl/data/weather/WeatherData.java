/*
 * Keeps the user's cities in one static in-memory list and moves each city's weather between that
 * list and a per-city serialized file in the app files directory. A caller fills a
 * CityWeatherInfo, calls loadWeatherData to pull its cached weather, mergeWeatherInfo to fold in
 * freshly parsed weather and saveWeatherData to write it back. loadFileData separately fills the
 * festival, splash and version fields at startup. The list, the PushInfo and these three fields
 * are shared static state with no locking of their own.
 */
package com.dradenix.tcl.data.weather;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.data.PushInfo;
import com.dradenix.tcl.util.FileUtil;
import com.dradenix.tcl.util.log.MojiLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户添加的城市（最多 9 个）及其天气缓存。每个城市的天气序列化保存为应用 files 目录下的
 * 一个文件，节日、开屏与版本信息读自 WeatherUpdater 写下的 .ser 文件。
 */
public class WeatherData {

    private static final String TAG = "WeatherData";

    // WeatherUpdater 通过 FileUtil.saveObject 写入的文件
    private static final String FESTIVAL_FILE = "weatherFestival.ser";
    private static final String SPLASH_FILE = "weatherSplash.ser";
    private static final String VERSION_FILE = "weatherVersion.ser";

    public static FestivalData festivalData;
    // 未收到开屏数据前为空列表（MainActivity、PushSplashActivity 直接读取 splashs）
    public static SplashData splashData = new SplashData();
    public static VersionData versionData;

    /**
     * Position in this list is the index that getCityInfo takes and that Gl's current-city index
     * points at, so reordering the list changes which city is current.
     */
    private static final List<CityWeatherInfo> mCityList = new ArrayList<CityWeatherInfo>();
    private static final PushInfo mPushInfo = new PushInfo();

    public static void addCityWeather(CityWeatherInfo info) {
        mCityList.add(info);
    }

    /**
     * 返回城市列表本身，调用方可以直接增删
     */
    public static List<CityWeatherInfo> getAllCityWeathers() {
        return mCityList;
    }

    public static int getCityCount() {
        return mCityList.size();
    }

    /**
     * 序号超出范围时返回一个空白对象（不加入列表）
     */
    public static CityWeatherInfo getCityInfo(int index) {
        // A bad index and a null entry both yield a fresh empty object, so callers never get null,
        // but any changes made to that object are lost.
        if (index >= 0 && index < mCityList.size()) {
            CityWeatherInfo info = mCityList.get(index);
            if (info != null) {
                return info;
            }
        }
        return new CityWeatherInfo();
    }

    public static CityWeatherInfo getCurrentCityInfo() {
        return getCityInfo(Gl.getLastForceCityIndex());
    }

    /**
     * 当前城市的真实城市 id（定位城市取服务器返回的 id）
     */
    public static int getCurrentCityID() {
        return getCurrentCityInfo().getCityID();
    }

    /**
     * 不在列表中的新对象
     */
    public static CityWeatherInfo getNewCityInfo() {
        return new CityWeatherInfo();
    }

    public static PushInfo getPushInfo() {
        return mPushInfo;
    }

    public static boolean hasLocationCity() {
        for (CityWeatherInfo info : mCityList) {
            // Id -99 marks the location city, the same id that mergeWeatherInfo checks.
            if (info.m_cityID == -99) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFirstCity(CityWeatherInfo info) {
        // Compares by reference, so an equal-looking copy of the first city still gives false.
        return !mCityList.isEmpty() && mCityList.get(0) == info;
    }

    /**
     * 至少设置了一个城市（含定位城市）
     */
    public static boolean isSetCity() {
        for (CityWeatherInfo info : mCityList) {
            // Id 0 marks a slot with no city yet, so a list holding only such slots counts as
            // unset.
            if (info.m_cityID != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 启动时读入节日、开屏与版本缓存
     */
    public static void loadFileData() {
        // Each field is replaced only when its file reads back as the right type; a missing or
        // unreadable file leaves the earlier value, so splashData keeps its empty default.
        Object festival = readObject(FESTIVAL_FILE);
        if (festival instanceof FestivalData) {
            festivalData = (FestivalData) festival;
        }
        Object splash = readObject(SPLASH_FILE);
        if (splash instanceof SplashData) {
            splashData = (SplashData) splash;
        }
        Object version = readObject(VERSION_FILE);
        if (version instanceof VersionData) {
            versionData = (VersionData) version;
        }
    }

    /**
     * 读入该城市缓存的天气；城市 id、名称与显示状态保持调用方设置的值
     */
    public static void loadWeatherData(CityWeatherInfo info) {
        // The file is chosen by the caller's m_cityID, so the id must be set before this call; for
        // example, id 12 reads cityWeather_12.ser.
        Object cached = readObject(getSerFileName(info.m_cityID));
        if (cached instanceof CityWeatherInfo) {
            CityWeatherInfo saved = (CityWeatherInfo) cached;
            copyWeather(info, saved);
            info.mLastUpdateTimeStamp = saved.mLastUpdateTimeStamp;
        }
    }

    public static void saveWeatherData(CityWeatherInfo info) {
        FileUtil.saveObject(info, getSerFileName(info.m_cityID));
    }

    public static void removeSerFile(int cityId) {
        File file = Gl.getAppContext().getFileStreamPath(getSerFileName(cityId));
        // A missing file is not an error; only a failed delete of an existing file is logged.
        if (file.exists() && !file.delete()) {
            MojiLog.warn(TAG, "delete failed: " + file);
        }
    }

    /**
     * 把解析出的天气并入已保存的城市：保留城市 id，定位城市改用服务器给出的城市名；
     * 新建的空城市（id 为 0）取服务器给出的城市 id 和城市名
     */
    public static void mergeWeatherInfo(CityWeatherInfo stored, CityWeatherInfo parsed) {
        copyWeather(stored, parsed);
        // Runs after copyWeather, so the two branches differ only in id and name: an empty slot
        // takes both from the parsed data, while a location city keeps id -99 and takes only a
        // non-empty parsed name.
        if (stored.m_cityID == 0) {
            stored.m_cityID = parsed.m_cityID;
            stored.mCityName = parsed.mCityName;
        }
        if (stored.m_cityID == -99 && parsed.mCityName != null && parsed.mCityName.length() > 0) {
            stored.mCityName = parsed.mCityName;
        }
        stored.mShowType = CityWeatherInfo.ShowType.ST_OK;
    }

    /**
     * 单位或语言改变后，所有已设置的城市都需要重新更新
     */
    public static void needCityInfoUpdate() {
        for (CityWeatherInfo info : mCityList) {
            if (info.m_cityID != 0) {
                // Empty slots with id 0 are left alone because they have nothing to refresh.
                info.mShowType = CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE;
            }
        }
    }

    /**
     * 清空所有城市的天气数据
     */
    public static void resetAllCityInfo() {
        for (CityWeatherInfo info : mCityList) {
            info.Clean();
        }
    }

    /**
     * Assigns references, so after the call both objects share the same lists and sub-objects, and
     * a later change through one is seen through the other.
     */
    private static void copyWeather(CityWeatherInfo to, CityWeatherInfo from) {
        to.mWeatherMainInfo = from.mWeatherMainInfo;
        to.mWeatherTrendInfoList = from.mWeatherTrendInfoList;
        to.mWeatherDayDetailInfoList = from.mWeatherDayDetailInfoList;
        to.m24HourForecastList = from.m24HourForecastList;
        to.mWeatherIndexInfoList = from.mWeatherIndexInfoList;
        to.mWeatherAlertInfoList = from.mWeatherAlertInfoList;
        to.mFestivalInfoList = from.mFestivalInfoList;
        to.mPMInfo = from.mPMInfo;
        to.mAdvertisement = from.mAdvertisement;
        to.mVoice = from.mVoice;
        to.mDomainList = from.mDomainList;
    }

    private static String getSerFileName(int cityId) {
        // City id 5 maps to cityWeather_5.ser and the location city to cityWeather_-99.ser.
        return "cityWeather_" + cityId + ".ser";
    }

    private static Object readObject(String fileName) {
        File file = Gl.getAppContext().getFileStreamPath(fileName);
        // Returns null for a missing file and also for any read or deserialize failure, so a
        // caller can tell these cases apart only from the log.
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            MojiLog.warn(TAG, "read " + fileName + " failed", e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    MojiLog.warn(TAG, e);
                }
            }
        }
    }
}

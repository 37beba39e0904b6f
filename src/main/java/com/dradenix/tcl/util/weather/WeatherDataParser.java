/*
 * Converts one server protobuf Weather message into client data objects. Festival, splash and
 * version data become new objects, or null when absent, while parseWeather clears and refills a
 * CityWeatherInfo the caller owns, using the first city detail. parseWeather fills the main block
 * first because the time zone resolved there formats every trend, day, hour and AQI date
 * afterwards. Optional fields are copied only when present, leaving the target's current value
 * otherwise, and repeated fields are appended in server order. All methods are static and share no
 * state, and a fresh date formatter is built for each call.
 */
package com.dradenix.tcl.util.weather;

import com.dradenix.tcl.data.weather.Advertisement;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.FestivalData;
import com.dradenix.tcl.data.weather.PMInfo;
import com.dradenix.tcl.data.weather.SplashData;
import com.dradenix.tcl.data.weather.VersionData;
import com.dradenix.tcl.data.weather.Voice;
import com.dradenix.tcl.data.weather.WeatherAlertInfo;
import com.dradenix.tcl.data.weather.WeatherAvatarInfo;
import com.dradenix.tcl.data.weather.WeatherDayDetailInfo;
import com.dradenix.tcl.data.weather.WeatherFestivalInfo;
import com.dradenix.tcl.data.weather.WeatherIndexInfo;
import com.dradenix.tcl.data.weather.WeatherMainInfo;
import com.dradenix.tcl.data.weather.WeatherTrendInfo;
import com.dradenix.weather.bean.protobuf.MojiWeather;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 把服务器的 protobuf 天气数据填入客户端的数据类。
 * 温度为摄氏度，风速为 m/s，时间为毫秒；日期按城市时区格式化。
 */
public class WeatherDataParser {

    /**
     * 节日数据；服务器没有下发（既无节日也无版本）时返回 null，沿用缓存
     */
    public static FestivalData parseFestival(MojiWeather.Weather weather) {
        // Null comes back only when both checks fail. A present update time with an empty list
        // still yields an object whose festival list is empty.
        if (weather.getFestivalCount() == 0 && !weather.hasFestivalUpdateTime()) {
            return null;
        }
        FestivalData data = new FestivalData();
        // When festivals arrive without an update time, this takes the field's protobuf default.
        data.updateTime = weather.getFestivalUpdateTime();
        // Festivals are appended in server order, each field copied one to one.
        for (MojiWeather.Festival f : weather.getFestivalList()) {
            FestivalData.Festival festival = new FestivalData.Festival();
            festival.push = f.getPush();
            festival.pushTitle = f.getPushTitle();
            festival.pushIcon = f.getPushIcon();
            festival.date = f.getDate();
            festival.icon = f.getIcon();
            festival.name = f.getName();
            festival.content = f.getContent();
            festival.url = f.getUrl();
            festival.show = f.getShow();
            festival.type = f.getType();
            data.festivals.add(festival);
        }
        return data;
    }

    /**
     * 开屏数据；服务器没有下发时返回 null，沿用缓存
     */
    public static SplashData parseSplash(MojiWeather.Weather weather) {
        // Same rule as festivals: an update time alone is enough to return an object with an empty
        // splash list.
        if (weather.getSplashCount() == 0 && !weather.hasSplashUpdateTime()) {
            return null;
        }
        SplashData data = new SplashData();
        data.updateTime = weather.getSplashUpdateTime();
        // The force-update flag is copied even when unsent, taking the field's default.
        data.forceupdate = weather.getSplashForceUpdate();
        for (MojiWeather.Splash s : weather.getSplashList()) {
            SplashData.Splash splash = new SplashData.Splash();
            splash.name = s.getName();
            splash.url = s.getUrl();
            splash.timeStart = s.getTimeStart();
            splash.timeEnd = s.getTimeEnd();
            splash.id = s.getId();
            splash.duration = s.getDuration();
            splash.callback = s.getCallback();
            splash.imgcallback = s.getImgcallback();
            // The image object is built only when sent; otherwise splash.image keeps the value a
            // new Splash starts with.
            if (s.hasImage()) {
                SplashData.Image image = new SplashData.Image();
                image.image = s.getImage().getImage();
                image.width = s.getImage().getWidth();
                image.height = s.getImage().getHeight();
                image.ratio = s.getImage().getRatio();
                splash.image = image;
            }
            splash.showTimes = s.getShowTimes();
            splash.priority = s.getPriority();
            splash.type = s.getType();
            data.splashs.add(splash);
        }
        return data;
    }

    /**
     * 新版本信息；没有时返回 null
     */
    public static VersionData parseVersion(MojiWeather.Weather weather) {
        // Only the presence of the Version message decides; its inner fields are copied even when
        // unset, as their defaults.
        if (!weather.hasVersion()) {
            return null;
        }
        MojiWeather.Version v = weather.getVersion();
        VersionData version = new VersionData();
        version.code = v.getCode();
        version.description = v.getDescription();
        version.url = v.getUrl();
        version.forceUpdate = v.getForceUpdate();
        version.title = v.getTitle();
        return version;
    }

    /**
     * 第一个城市的天气填入 info；没有实况数据时返回 false
     */
    public static boolean parseWeather(MojiWeather.Weather weather, CityWeatherInfo info) {
        // Only detail 0 is ever read, and further details are ignored. The false return happens
        // before info is touched, so a failed parse leaves the caller's previous data in place.
        if (weather.getDetailCount() == 0 || !weather.getDetail(0).hasMain()) {
            return false;
        }
        MojiWeather.Detail detail = weather.getDetail(0);
        // Runs only once the check has passed; everything below appends to info's lists rather
        // than replacing them.
        info.Clean();

        WeatherMainInfo main = info.mWeatherMainInfo;
        // Must come before the time zone is read, since parseMain resolves mTimezone and falls
        // back to the device zone.
        parseMain(detail, main);
        // TimeZone.getTimeZone returns GMT for an unrecognised ID instead of failing, so a bad
        // zone string formats every date below in GMT.
        TimeZone tz = TimeZone.getTimeZone(main.mTimezone);
        // City id and name are taken from main after its fallbacks to the detail-level fields have
        // been applied.
        info.m_cityID = main.mCityId;
        info.mCityName = main.mCityName;

        // Trend and day lists are both built from Day messages but into different types, and hours
        // also become WeatherDayDetailInfo through parseHour.
        for (MojiWeather.Day d : detail.getTrendList()) {
            info.mWeatherTrendInfoList.add(parseTrend(d, tz));
        }
        for (MojiWeather.Day d : detail.getDayList()) {
            info.mWeatherDayDetailInfoList.add(parseDay(d, tz));
        }
        for (MojiWeather.Hour h : detail.getHourList()) {
            info.m24HourForecastList.add(parseHour(h, tz));
        }
        // Index, alert and festival entries are plain one-to-one copies appended in server order.
        for (MojiWeather.Index i : detail.getIndexList()) {
            WeatherIndexInfo index = new WeatherIndexInfo();
            index.mIndexType = i.getType();
            index.mIndexName = i.getName();
            index.mIndexLevel = i.getLevel();
            index.mIndexDes = i.getDesc();
            index.mIndexDetail = i.getDetail();
            index.mIndexUrl = i.getUrl();
            index.mIndexWapUrl = i.getWapUrl();
            index.mIndexImgUrl = i.getImgUrl();
            index.mIconUrl = i.getIconUrl();
            info.mWeatherIndexInfoList.add(index);
        }
        for (MojiWeather.Alert a : detail.getAlertList()) {
            WeatherAlertInfo alert = new WeatherAlertInfo();
            alert.mAlertDetailInfo = a.getInfo();
            alert.mAlertIconId = a.getIcon();
            alert.mPublicTime = a.getPublishTime();
            alert.mEndTime = a.getEndTime();
            alert.mAlertDescription = a.getDesc();
            alert.mAlertLevel = a.getLevel();
            alert.mPublishSector = a.getPublisher();
            info.mWeatherAlertInfoList.add(alert);
        }
        for (MojiWeather.FestivalInfo f : detail.getFestivalInfoList()) {
            WeatherFestivalInfo festival = new WeatherFestivalInfo();
            festival.mFestivalName = f.getName();
            festival.mFestivalTimeMillies = f.getTime();
            festival.mUrl = f.getUrl();
            festival.mContent = f.getContent();
            info.mFestivalInfoList.add(festival);
        }
        // AQI, ads and voice write into objects info already holds, and only when the message is
        // present; otherwise those objects keep their current contents.
        if (detail.hasAqi()) {
            parseAqi(detail.getAqi(), info.mPMInfo, tz);
        }
        if (detail.hasAds()) {
            parseAds(detail.getAds(), info.mAdvertisement);
        }
        if (detail.hasVoice()) {
            Voice voice = info.mVoice;
            voice.domain = detail.getVoice().getDomain();
            voice.background = detail.getVoice().getBackground();
            voice.sequence = detail.getVoice().getSequence();
        }
        // Domains are appended exactly as given, duplicates included.
        info.mDomainList.addAll(detail.getDomainList());
        return true;
    }

    /**
     * City id and name fall back to the detail's own fields when Main lacks them. Weather id,
     * temperatures and update-time strings are set only when present. For example, in zone
     * GMT+08:00 an update time lying at 23:30 UTC formats to 07:30, and the yyyy/MM/dd string
     * shows the next calendar day.
     */
    private static void parseMain(MojiWeather.Detail detail, WeatherMainInfo main) {
        MojiWeather.Main m = detail.getMain();
        main.mCityId = m.hasCityId() ? m.getCityId() : detail.getCityId();
        main.mCityName = m.hasCityName() ? m.getCityName() : detail.getCityName();
        // With no zone sent, the device's default zone ID is stored and later used for every date
        // in this city.
        main.mTimezone = m.hasTimezone() ? m.getTimezone() : TimeZone.getDefault().getID();
        main.mTimeStamp = m.getTimestamp();
        main.mUpdateTimeMillis = m.getUpdateTime();
        if (m.hasUpdateTime()) {
            TimeZone tz = TimeZone.getTimeZone(main.mTimezone);
            main.mLastUpdateTime = format(m.getUpdateTime(), "HH:mm", tz);
            main.mSolarUpdateDate = format(m.getUpdateTime(), "yyyy/MM/dd", tz);
        }
        if (m.hasWeatherId()) {
            main.mWeatherId = m.getWeatherId();
        }
        main.mWeatherDescription = m.getWeatherDesc();
        if (m.hasTemp()) {
            main.mCurrentTemperature = m.getTemp();
        }
        if (m.hasHighTemp()) {
            main.mHighTemperature = m.getHighTemp();
        }
        if (m.hasLowTemp()) {
            main.mLowTemperature = m.getLowTemp();
        }
        main.mHumidity = m.getHumidity();
        // Real feel and pressure become text, and an unsent value gives an empty string rather
        // than a default number; for example, a pressure of 1013 becomes "1013".
        main.mRealFeel = m.hasRealFeel() ? String.valueOf(m.getRealFeel()) : "";
        main.mAirPressure = m.hasPressure() ? String.valueOf(m.getPressure()) : "";
        main.mUV = m.getUv();
        main.mWindDirection = m.getWindDir();
        main.mWindLevel = m.getWindLevel();
        main.mWindSpeeds = m.getWindSpeed();
        main.mSunRise = m.getSunrise();
        main.mSunSet = m.getSunset();
        main.mTips = m.getTips();
        main.mIsSpecialWeather = m.getSpecial();
        main.mIsPort = m.getIsPort();
        main.mLimit = m.getLimit();
    }

    /**
     * Day values map to the high fields and night values to the low fields, and unset temperatures
     * and ids keep the new object's initial values. Date and weekday use the city zone, so a
     * timestamp at midnight UTC can fall on the neighbouring local day.
     */
    private static WeatherTrendInfo parseTrend(MojiWeather.Day d, TimeZone tz) {
        WeatherTrendInfo trend = new WeatherTrendInfo();
        trend.mDate = format(d.getDate(), "yyyy/MM/dd", tz);
        trend.mWeek = getWeek(d.getDate(), tz);
        if (d.hasHighTemp()) {
            trend.mHighTemperature = d.getHighTemp();
        }
        if (d.hasLowTemp()) {
            trend.mLowTemperature = d.getLowTemp();
        }
        if (d.hasDayWeatherId()) {
            trend.mHightWeatherID = d.getDayWeatherId();
        }
        if (d.hasNightWeatherId()) {
            trend.mLowWeatherID = d.getNightWeatherId();
        }
        trend.mHighTempDes = d.getDayWeatherDesc();
        trend.mLowTempDes = d.getNightWeatherDesc();
        trend.mHighTempWindDirection = d.getDayWindDir();
        trend.mLowTempWindDirection = d.getNightWindDir();
        trend.mHighTempWindLevel = d.getDayWindLevel();
        trend.mLowTempWindLevel = d.getNightWindLevel();
        trend.mWindSpeedDays = d.getDayWindSpeed();
        trend.mWindSpeedNights = d.getNightWindSpeed();
        trend.mAqiDescription = d.getAqiDesc();
        trend.mAqiLevel = d.getAqiLevel();
        trend.mAqiValue = d.getAqiValue();
        return trend;
    }

    /**
     * Keeps the raw milliseconds in mPredictDate beside the formatted mDate. The day weather id
     * fills both mHightWeatherID and mHighWeatherIconId, and mWeatherDescription repeats the day
     * description.
     */
    private static WeatherDayDetailInfo parseDay(MojiWeather.Day d, TimeZone tz) {
        WeatherDayDetailInfo day = new WeatherDayDetailInfo();
        day.mDate = format(d.getDate(), "yyyy/MM/dd", tz);
        day.mPredictDate = d.getDate();
        day.mWeek = getWeek(d.getDate(), tz);
        if (d.hasHighTemp()) {
            day.mHighTemperature = d.getHighTemp();
        }
        if (d.hasLowTemp()) {
            day.mLowTemperature = d.getLowTemp();
        }
        day.mHighWeatherDescription = d.getDayWeatherDesc();
        day.mLowWeatherDescription = d.getNightWeatherDesc();
        day.mWeatherDescription = d.getDayWeatherDesc();
        if (d.hasDayWeatherId()) {
            day.mHightWeatherID = d.getDayWeatherId();
            day.mHighWeatherIconId = d.getDayWeatherId();
        }
        if (d.hasNightWeatherId()) {
            day.mLowWeatherIconId = d.getNightWeatherId();
        }
        day.mWindDirectionDay = d.getDayWindDir();
        day.mWindDirectionNight = d.getNightWindDir();
        day.mWindLevelDay = d.getDayWindLevel();
        day.mWindLevelNight = d.getNightWindLevel();
        day.mWindSpeedDays = d.getDayWindSpeed();
        day.mWindSpeedNights = d.getNightWindSpeed();
        day.mSunRise = d.getSunrise();
        day.mSunSet = d.getSunset();
        day.mAqiDescription = d.getAqiDesc();
        day.mAqiLevel = d.getAqiLevel();
        day.mCarLimit = d.getCarLimit();
        day.mLimitTn = d.getLimitTn();
        day.mOtherInfo = d.getOtherInfo();
        // Dress info is built only when sent; otherwise mDressInfo keeps its initial value, and
        // items are appended in server order.
        if (d.hasDress()) {
            WeatherDayDetailInfo.DressInfo dress = new WeatherDayDetailInfo.DressInfo();
            dress.mDressTitle = d.getDress().getTitle();
            for (MojiWeather.DressItem item : d.getDress().getItemList()) {
                WeatherDayDetailInfo.DressInfo.Content content = new WeatherDayDetailInfo.DressInfo.Content();
                content.mImageUrl = item.getImageUrl();
                content.mWapUrl = item.getWapUrl();
                dress.mItems.add(content);
            }
            day.mDressInfo = dress;
        }
        return day;
    }

    /**
     * 一个小时只有一种天气：白天与夜间的字段取同样的值
     */
    private static WeatherDayDetailInfo parseHour(MojiWeather.Hour h, TimeZone tz) {
        // The hour's time goes through the day formatting, so mDate is the hour's local calendar
        // day. mTmpOf24HoursForecast holds the temperature as text, for example -3 becoming "-3",
        // and is set only when a temperature is sent.
        WeatherDayDetailInfo hour = new WeatherDayDetailInfo();
        hour.mDate = format(h.getTime(), "yyyy/MM/dd", tz);
        hour.mPredictDate = h.getTime();
        hour.mWeek = getWeek(h.getTime(), tz);
        if (h.hasTemp()) {
            hour.mHighTemperature = h.getTemp();
            hour.mLowTemperature = h.getTemp();
            hour.mTmpOf24HoursForecast = String.valueOf(h.getTemp());
        }
        hour.mWeatherDescription = h.getWeatherDesc();
        hour.mHighWeatherDescription = h.getWeatherDesc();
        hour.mLowWeatherDescription = h.getWeatherDesc();
        if (h.hasWeatherId()) {
            hour.mHightWeatherID = h.getWeatherId();
            hour.mHighWeatherIconId = h.getWeatherId();
            hour.mLowWeatherIconId = h.getWeatherId();
        }
        hour.mWindDirectionDay = h.getWindDir();
        hour.mWindDirectionNight = h.getWindDir();
        hour.mWindLevelDay = h.getWindLevel();
        hour.mWindLevelNight = h.getWindLevel();
        hour.mWindSpeedDays = h.getWindSpeed();
        hour.mWindSpeedNights = h.getWindSpeed();
        return hour;
    }

    /**
     * Writes into the PMItem the caller owns; the publish time is formatted down to minutes in the
     * city zone and left unchanged when absent.
     */
    private static void parseAqi(MojiWeather.Aqi a, PMInfo.PMItem pm, TimeZone tz) {
        pm.mPMCityId = a.getCityId();
        pm.mPMCityName = a.getCityName();
        pm.mQualityIndex = a.getValue();
        pm.mQualityLeavel = a.getLevel();
        pm.mQualityDescribe = a.getDesc();
        pm.mAqiGrade = a.getGrade();
        pm.mPM2p5 = a.getPm25();
        pm.mPM10 = a.getPm10();
        pm.mSo2 = a.getSo2();
        pm.mCo = a.getCo();
        pm.mNo2 = a.getNo2();
        pm.mO3 = a.getO3();
        pm.mPrimaryPollutant = a.getPrimaryPollutant();
        if (a.hasPublishTime()) {
            pm.mPublishTime = format(a.getPublishTime(), "yyyy-MM-dd HH:mm", tz);
        }
        pm.mContent = a.getContent();
        pm.mNeedPopUp = a.getNeedPopup();
        pm.mColourLevel = a.getColourLevel();
        pm.mSource = a.getSource();
    }

    /**
     * Ads are appended to the existing adList. Each AdInfo is created through the outer
     * Advertisement because it is an inner class, and only the fields of the item and image
     * objects it already holds are set.
     */
    private static void parseAds(MojiWeather.Ads a, Advertisement ad) {
        ad.updateTime = a.getUpdateTime();
        ad.avatarForceUpdate = a.getAvatarForceUpdate();
        for (MojiWeather.AdInfo i : a.getAdList()) {
            Advertisement.AdInfo adInfo = ad.new AdInfo();
            adInfo.position = i.getPosition();
            adInfo.forceUpdate = i.getForceUpdate();
            adInfo.startTime = i.getStartTime();
            adInfo.endTime = i.getEndTime();
            MojiWeather.AdItem it = i.getItem();
            Advertisement.AdInfo.Item item = adInfo.item;
            item.type = it.getType();
            item.title = it.getTitle();
            item.description = it.getDescription();
            item.icon = it.getIcon();
            item.url = it.getUrl();
            item.showType = it.getShowType();
            item.id = it.getId();
            item.callback = it.getCallback();
            item.iconCallback = it.getIconCallback();
            if (it.hasImage()) {
                item.image.image = it.getImage().getImage();
                item.image.callback = it.getImage().getCallback();
                item.image.width = it.getImage().getWidth();
                item.image.height = it.getImage().getHeight();
            }
            ad.adList.add(adInfo);
        }
        WeatherAvatarInfo avatar = ad.avatar;
        // Unlike adList, the avatar is cleared before refilling, so an ads message without an
        // avatar leaves it cleared with isEmpty true.
        avatar.clear();
        avatar.isEmpty = !a.hasAvatar();
        if (a.hasAvatar()) {
            MojiWeather.Avatar av = a.getAvatar();
            avatar.id = av.getId();
            avatar.avatarId = av.getAvatarId();
            avatar.type = av.getType();
            avatar.updatetime = av.getUpdateTime();
            for (MojiWeather.AvatarLayer l : av.getLayerList()) {
                WeatherAvatarInfo.Layer layer = new WeatherAvatarInfo.Layer();
                layer.code = l.getCode();
                layer.position = l.getPosition();
                layer.callback = l.getCallback();
                layer.clickCallback = l.getClickCallback();
                avatar.layers.add(layer);
            }
            for (MojiWeather.AvatarWord w : av.getWordList()) {
                WeatherAvatarInfo.Word word = new WeatherAvatarInfo.Word();
                word.order = w.getOrder();
                word.entry = w.getEntry();
                word.url = w.getUrl();
                word.description = w.getDescription();
                word.callback = w.getCallback();
                word.wordCallback = w.getWordCallback();
                avatar.words.add(word);
            }
            for (MojiWeather.AvatarAssist s : av.getAssistList()) {
                WeatherAvatarInfo.Assist assist = new WeatherAvatarInfo.Assist();
                assist.id = s.getId();
                assist.image = s.getImage();
                assist.setting = s.getSetting();
                assist.url = s.getUrl();
                assist.callback = s.getCallback();
                assist.imgCallback = s.getImgCallback();
                avatar.mAssistArr.add(assist);
            }
        }
    }

    /**
     * Builds a new SimpleDateFormat per call, so no instance is shared across threads, which that
     * class does not tolerate. Locale.US keeps digits and separators ASCII whatever the device
     * locale.
     */
    private static String format(long millis, String pattern, TimeZone tz) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(tz);
        return format.format(new Date(millis));
    }

    /**
     * Calendar.DAY_OF_WEEK：1 为周日 ... 7 为周六
     */
    private static int getWeek(long millis, TimeZone tz) {
        // Uses a Calendar in the city zone so the weekday agrees with the formatted date; for
        // example, one instant can be Sunday (1) in one zone and Monday (2) in another.
        Calendar calendar = Calendar.getInstance(tz);
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
}

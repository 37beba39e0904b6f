/*
 * Serves as the application object and as a process-wide static store of app settings backed by
 * SharedPreferences. On process start, onCreate records the application context and calls
 * initForProcess, which sets the analytics key, opens the preference files and, outside the push
 * and skin processes, applies the saved language and restores the saved city list into
 * WeatherData. Most static methods pair a getter and a setter for one preference key and cache the
 * value in a static field, where null, 0, -1 or an empty string marks "not loaded yet". Setters
 * that use commit() update the cache only when the write succeeds. Nearly every accessor needs
 * initForProcess to have opened the preferences first, which never happens in the push service
 * process.
 */
package com.dradenix.tcl;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.view.Display;

import com.dradenix.tcl.activity.main.ListviewItemTag;
import com.dradenix.tcl.activity.main.MainActivity;
import com.dradenix.tcl.data.ad.AdData;
import com.dradenix.tcl.data.enumdata.AD_TYPE;
import com.dradenix.tcl.data.enumdata.LANGUAGE;
import com.dradenix.tcl.data.enumdata.PUSH_TYPE;
import com.dradenix.tcl.data.enumdata.UNIT_PRESSURE;
import com.dradenix.tcl.data.enumdata.UNIT_SPEED;
import com.dradenix.tcl.data.enumdata.UNIT_TEMP;
import com.dradenix.tcl.data.enumdata.VOICE_LANGUAGE;
import com.dradenix.tcl.data.event.MessageEvent;
import com.dradenix.tcl.data.liveview.FeedBackData;
import com.dradenix.tcl.data.skin.SkinInfo;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.network.UserAsynClient;
import com.dradenix.tcl.util.AdEventUtil;
import com.dradenix.tcl.util.JSONHelper;
import com.dradenix.tcl.util.JsonUtils;
import com.dradenix.tcl.util.MojiSharedPref;
import com.dradenix.tcl.util.NotificationUtil;
import com.dradenix.tcl.util.ResUtil;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.log.MojiLog;
import com.dradenix.tcl.util.log.UserLog;
import com.dradenix.tcl.widget.WidgetSharedPref;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so every component of a process shares one copy; separate processes each
 * hold their own copy and share data only through the preference files.
 */
public final class Gl extends Application {
    private static String m_SessionID;

    private static String m_sPushClientId;

    private static Context m_AppCxt;

    /**
     * Opened in initForProcess and left null in the push service process; getCurrentLanguage is
     * the only reader shown here that checks for null first.
     */
    private static SharedPreferences weatherPrefs;
    private static SharedPreferences mTimeForCheckCachePrefs;
    private static SharedPreferences mSharedPrefs;
    private static SharedPreferences defaultPrefs;

    private static Boolean m_bNewVersionFlag;
    /**
     * The volatile flags are read and written from different threads without locking, so each read
     * sees the latest write, but a check followed by a set is not atomic.
     */
    private static volatile boolean isAlreadyChecked;

    private static volatile boolean m_bIsUpdating;

    /**
     * Refreshed from preferences on every getStatusBarHeight call, so setStatusBarHeight compares
     * against the value last read or written.
     */
    private static Integer m_iStatusBarHeight;

    private static Integer mRegionId = null;

    private static Integer mSubscribeId = null;

    private static String mNotifyKey = null;

    private static String mAdKey = null;

    public static boolean useDefaultUnit = true;

    private static Boolean mAutoSwitch = null;

    /**
     * Null means not read yet; setOverwrite fills it only after a successful commit, and
     * clearOverwriteFlag empties it again without touching the stored value.
     */
    private static Boolean m_bOverwrite = null;

    //用于记录当前通知栏的背景色
    public static int notifyBackColor = 0;

    /**
     * Once this becomes true, isExtendNotification stops re-reading preferences, so only
     * setExtendNotification can turn it back to false.
     */
    public static boolean extendNotificationEnabled = false;

    private static String m_sPartnerID = null;

    /**
     * 0 doubles as the "not loaded" marker, so a stored 0 is read again on every getVersionId
     * call.
     */
    private static long versionId = 0;

    private static String m_UserRegisterdCode = null;
    private static String m_UserRegisterdCode_beta = null;

    private static String m_cdnSecret = null;

    /**
     * In-memory only and reset on each process start; while true, city loading and saving, the
     * force index and the push city id are bypassed.
     */
    private static boolean ignoreCurrentCity = false;

    /**
     * Null until read; setForceCityIndex changes only this memory copy, while
     * setLastForceCityIndex also persists it.
     */
    private static Integer lastForceCityIndex = null;

    private static String startUpdateTime = null;
    private static String endUpdateTime = null;
    private static Float updaterIntervalTime = null;
    /**
     * Null until getRandomNumber loads it; a valid value lies in -15..15.
     */
    private static Integer mRandomNumber = null;

    private static Integer mAutoUpdateFailCount = null;
    private static String mlastCheckVersionAdDate = null;

    private static Boolean mWeatherEnableAnim = null;

    private static Boolean mWeatherEnableGps = null;

    private static String mCitySearchHeaderName = null;

    private static String mCitySearchHeaderContent = null;

    private static SkinInfo m_SkinInfo = null;

    private static Integer mWidgetUseBackground = null;

    /**
     * 1 is both the default and the "not loaded" marker, so a stored value of 1 is re-read on each
     * getUserTimes call.
     */
    private static int userTimes = 1;

    /**
     * 0 marks "not loaded"; getResetAutoUpdateTime re-reads while it is 0.
     */
    private static long resetAutoUpdateTime = 0;

    private static int lastSavedInt;
    public static int defaultIndex = -1;
    public static boolean sharedFlag;

    /**
     * -1 marks both "not loaded" and "no city stored".
     */
    private static int pushCityId = -1;

    private static Boolean AdWeatherBgSwitch = null;
    /**
     * Only ever raised by setAdWeatherBgTimestamp, never lowered.
     */
    private static long adWeatherBgTimestamp = 0;

    private static String weatherBgAdMd5 = null;
    /**
     * Maps a city id, written as decimal text, to an ad id; loaded lazily from JSON by
     * getWeatherBgAdRelation.
     */
    private static Map<String, String> WeatherBgAdRelation = null;
    private static String weatherBgDefaultMd5 = null;
    private static String openGameParams = null;

    private static String lastTagString = "";

    private static int cacheLimit = 300;
    public static String sharedText = "";
    public static Integer preTutorialVersion = null;

    public static long lastAqiUpdateTimeAll = 0;

    /** 最近一次定位的时间，"yyyy-MM-dd HH:mm:ss"；WeatherUpdater 写入，网页定位接口读取 */
    public static String cachedMessage;

    /** 每次天气更新后置为 true */
    public static boolean isTestMode;

    /**
     * Whether this process started before the user accepted the first-run dialog, read from
     * CSplashScreen's "share" preferences when the process starts.
     */
    private static boolean firstRun = true;

    private static boolean packageAdded = false;

    /**
     * The application context is stored first because both shared-preference singletons and
     * initForProcess read it; the elapsed time is only logged.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        long time1 = System.currentTimeMillis();
        MojiLog.debug("Gl", "Gl onCreate");
        m_AppCxt = this.getApplicationContext();
        WidgetSharedPref.getInstance().init(m_AppCxt);
        MojiSharedPref.getInstance().init(m_AppCxt);
        initForProcess(m_AppCxt);
        long time2 = System.currentTimeMillis();
        MojiLog.debug("TIME", "GL onCreate time = " + (time2 - time1));
    }

    /**
     * Tests the lowest bit of getVersionCode: an odd code such as 10000403 gives 10000403 & 1 = 1
     * and returns true, while an even code returns false.
     */
    public static boolean hasBuildFlagSet() {
        int flag = getVersionCode() & 1;
        return flag == 1;
    }

    public static String getUmengAppKey() {
        return "YOUR_UMENG_APP_KEY";
    }

    /**
     * UMeng channel: the build's flavor id.
     */
    public static String getChannel() {
        return getFlavorId();
    }

    /**
     * True on the run in which the first-run consent dialog was still due when the app started
     * (prefs "share", key "isFirstRun", which CSplashScreen clears on consent).
     */
    public static boolean isFirstRun() {
        return firstRun;
    }

    /**
     * The key is "UseWidget_" followed by the widget type's string form, for example "UseWidget_"
     * plus the enum name; it defaults to false when never written.
     */
    public static boolean isUseWidget(SkinInfo.SkinType widgetType) {
        boolean isUse = weatherPrefs.getBoolean("UseWidget_" + widgetType, false);
        return isUse;
    }

    public static Class<?> getSplashClass() {
        return CSplashScreen.class;
    }

    public static SharedPreferences getWeatherPrefs() {
        return weatherPrefs;
    }

    /**
     * Compares the resolved language's text with "EN". Because getCurrentLanguage(false) turns
     * DEFAULT into a concrete language, a user who kept the default follows the system locale
     * here.
     */
    public static boolean isEnglishLanguage() {
        return getCurrentLanguage(false).toString().equals("EN");
    }


    /**
     * On API 21 and above (SDK_INT > 20), the screen counts as off when any attached display
     * reports STATE_OFF; older versions ask PowerManager. Any exception is logged and the initial
     * value true is returned.
     */
    public static boolean isScreenOn2() {
        boolean isScreenOn = true;
        try {
            if (Build.VERSION.SDK_INT > 20) {
                DisplayManager dm = (DisplayManager) m_AppCxt.getSystemService(Context.DISPLAY_SERVICE);
                // A single display in STATE_OFF is enough to report off, even when another display
                // is on, because the flag is never set back to true inside the loop.
                for (Display display : dm.getDisplays()) {
                    if (display.getState() == Display.STATE_OFF) {
                        isScreenOn = false;
                    }
                }
            } else {
                PowerManager pm = (PowerManager) m_AppCxt.getSystemService(Context.POWER_SERVICE);
                isScreenOn = pm.isScreenOn();
            }
        } catch (Exception e) {
            MojiLog.error("Gl", "get screen on/off state failed", e);
        }
        return isScreenOn;
    }

    public static void setFeedBackLastId(String lastId) {
        // Overwrites the stored id with apply(), so the write happens in the background while the
        // in-memory preferences change at once.
        weatherPrefs.edit().putString("feed_back_last_id", lastId).apply();
    }

    /**
     * MultiDex.install must run here, before onCreate, so that classes kept in secondary dex files
     * can be loaded when onCreate and initForProcess reference them.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * The key is "W" + size + "CustomHotAreLoaderValue" + ID; for example ("4x1", 2) reads
     * "W4x1CustomHotAreLoaderValue2". A stored value always wins. When nothing is stored, the
     * default is "phone_clock|phone_clock" for slot 2 of the 4x1 size and "default|default" for
     * every other slot. A null sizeString throws, because equals is called on it.
     */
    public static String getCustomHotAreaValue(int ID, String sizeString) {
        //4x1这个尺寸需要将默认值修改为“手机时钟”
        if (sizeString.equals("4x1")) {
            if (ID == 2) {
                return weatherPrefs.getString("W" + sizeString + "CustomHotAreLoaderValue" + ID, "phone_clock|phone_clock");
            }
        }
        return weatherPrefs.getString("W" + sizeString + "CustomHotAreLoaderValue" + ID, "default|default");
    }

    public static void clearFeedDataList(List<FeedBackData> oldFeedDataList) {
        if (oldFeedDataList != null && oldFeedDataList.size() != 0) {

        }
        // Always writes an empty string to "feed_data_list"; the list argument does not change
        // what is stored.
        weatherPrefs.edit().putString("feed_data_list", "").apply();
    }

    /**
     * A fixed number compared by isVersionChanged and bit-tested by hasBuildFlagSet; it is
     * separate from getBuildVersionCode, which reads BuildConfig.
     */
    public static int getVersionCode() {
        return 10000402;
    }

    public static int getBuildVersionCode() {
        return BuildConfig.versionCode;
    }

    public static String getFlavorId() {
        return "1";
    }

    /**
     * Runs once per process from onCreate in stages that the process name cuts short. Analytics
     * setup runs in every process. Preferences are opened in all but the push service process.
     * Locale, the city list and WeatherData file data load only in processes other than the push
     * service and skin processes.
     */
    @SuppressLint("WorldReadableFiles")
    public void initForProcess(Context cxt) {
        AnalyticsConfig.setAppkey(m_AppCxt, getUmengAppKey());

        String processName = Util.getProcessName(m_AppCxt);
        MojiLog.debug("Gl", "processName = " + processName);

        // An odd version code turns off the analytics library's capture of uncaught exceptions,
        // leaving them to the default handler.
        if (hasBuildFlagSet()) {
            MobclickAgent.setCatchUncaughtExceptions(false);
        }

        // 推送服务进程不需要后续逻辑
        if ("com.dradenix.tcl:pushservice".equals(processName)) {
            return;
        }

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(cxt);
        weatherPrefs = cxt.getSharedPreferences("mojiWeatherInfo", Context.MODE_APPEND);
        mSharedPrefs = cxt.getSharedPreferences("ANDROID_SDK", Context.MODE_APPEND);
        mTimeForCheckCachePrefs = cxt.getSharedPreferences("TimeForCheckCache", Context.MODE_APPEND);
        // Read from the "share" file with a default of true, so a missing key counts as a first
        // run.
        firstRun = cxt.getSharedPreferences("share", 0).getBoolean("isFirstRun", true);

			/*皮肤down服务不需要后续逻辑*/
        if ("com.dradenix.tcl:Skin".equals(processName)) {
            return;
        }

        // The locale is applied before cities load, so any text produced while cities load already
        // uses the chosen language.
        applyLocale();

        //兼容老代码
        migrateLegacyCityPrefs();
        //加载保存的城市
        loadSavedCities();
        WeatherData.loadFileData();

        long time1 = System.currentTimeMillis();
        long time2 = System.currentTimeMillis();
        MojiLog.debug("Gl", "initMmuSDK" + (time2 - time1));

    }

    /**
     * Returns null both when nothing is stored (an empty string) and when parsing fails, since
     * parseFeedBacks gives null for any bad entry. Callers must therefore handle null rather than
     * expect an empty list.
     */
    public static List<FeedBackData> loadFailedFeedBacks() {
        List<FeedBackData> dataList = null;
        String dataListStr = weatherPrefs.getString("feed_send_failed_list", "");
        if (!dataListStr.equals("")) {
            try {
                dataList = parseFeedBacks(dataListStr);
            } catch (Exception e) {
                MojiLog.warn("Gl", "", e);
            }
        }
        return dataList;
    }

    /**
     * Each array element is turned back into text and parsed as its own JSONObject. All seven
     * fields are required, so one missing or mistyped field, or a malformed string, makes the
     * whole result null instead of a partial list. For example, two entries where the second lacks
     * "send_status" yield null.
     */
    public static List<FeedBackData> parseFeedBacks(String dataStr) {
        List<FeedBackData> dataList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(dataStr);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = new JSONObject(array.get(i).toString());
                FeedBackData data = new FeedBackData();
                data.id = obj.getString("id");
                data.create_time = obj.getLong("create_time");
                data.content = obj.getString("content");
                data.from_sns_id = obj.getString("from_sns_id");
                data.isFirst = obj.getBoolean("isFirst");
                data.reply_type = obj.getString("reply_type");
                data.send_status = obj.getInt("send_status");
                dataList.add(data);
            }
        } catch (Exception e) {
            dataList = null;
        }
        return dataList;
    }

    /**
     * A null or empty list is stored as an empty string, which loadFailedFeedBacks reads back as
     * null.
     */
    public static void saveFailedFeedBacks(List<FeedBackData> dataList) {
        String data = "";
        if (dataList != null && dataList.size() != 0) {
            data = JSONHelper.toJson(dataList);
        }
        weatherPrefs.edit().putString("feed_send_failed_list", data).apply();
    }

    /**
     * With isOrigin true, the user's stored choice comes back as is, including DEFAULT. With
     * false, DEFAULT is resolved through the system locale and falls back to CN when the locale is
     * not recognised. Before preferences are open, the result is DEFAULT or CN. Example: stored
     * DEFAULT with system locale fr_FR gives DEFAULT from detection and then CN; with zh_HK it
     * gives HK.
     */
    public static LANGUAGE getCurrentLanguage(boolean isOrigin) {

        LANGUAGE curLanguage;

        if (weatherPrefs == null) {
            curLanguage = isOrigin ? LANGUAGE.DEFAULT : LANGUAGE.CN;
        } else {
            // A missing key reads as DEFAULT's name; how an unknown stored name is handled is up
            // to LANGUAGE.getLanguageByName.
            curLanguage = LANGUAGE.getLanguageByName(weatherPrefs.getString("Current_Language", LANGUAGE.DEFAULT.name()));
            if (!isOrigin && curLanguage == LANGUAGE.DEFAULT) {
                curLanguage = detectSystemLanguage();
                if (curLanguage == LANGUAGE.DEFAULT) {
                    curLanguage = LANGUAGE.CN;
                }
            }
        }
        return curLanguage;


    }

    /**
     * Null is stored as DEFAULT, which returns the app to following the system locale. commit()
     * writes to disk before returning, but resources only change the next time applyLocale runs.
     */
    public static void setCurrentLanguage(LANGUAGE language) {
        String languageName = language == null ? LANGUAGE.DEFAULT.name() : language.name();
        weatherPrefs.edit().putString("Current_Language", languageName).commit();
    }

    /**
     * Chinese is split by country: HK and TW map to their own values, and any other country or
     * none maps to CN (for example zh_CN, zh_SG or plain zh). English in any country maps to EN,
     * and every other language maps to DEFAULT, which getCurrentLanguage then turns into CN.
     */
    private static LANGUAGE detectSystemLanguage() {
        Locale currentLocale = Locale.getDefault();
        String currentLanguage = currentLocale.getLanguage().toUpperCase(currentLocale);
        String currentCountry = currentLocale.getCountry();

        if ("zh".equalsIgnoreCase(currentLanguage)) {
            if ("HK".equalsIgnoreCase(currentCountry)) {
                return LANGUAGE.HK;
            } else if ("TW".equalsIgnoreCase(currentCountry)) {
                return LANGUAGE.TW;
            } else {
                return LANGUAGE.CN;
            }
        } else if ("en".equalsIgnoreCase(currentLanguage)) {
            return LANGUAGE.EN;
        }

        return LANGUAGE.DEFAULT;
    }

    /**
     * An explicit voice choice is returned as stored. DEFAULT_VOICE with isOrigin false follows
     * the resolved app language by name. For example, app language HK maps to the VOICE_LANGUAGE
     * constant named "HK" if one exists, and to CN otherwise.
     */
    public static VOICE_LANGUAGE getVoiceLanguage(boolean isOrigin) {
        VOICE_LANGUAGE voiceLanguage = VOICE_LANGUAGE.getVoiceLanguageByName(weatherPrefs.getString("Current_Voice_Language", VOICE_LANGUAGE.DEFAULT_VOICE.name()));
        if (!isOrigin && voiceLanguage == VOICE_LANGUAGE.DEFAULT_VOICE) {
            String language = getCurrentLanguage(false).name();
            //语音使用默认语言时，如果当前的默认语言不存在
            if (!VOICE_LANGUAGE.containsName(language)) {
                voiceLanguage = VOICE_LANGUAGE.CN;
            } else {
                voiceLanguage = VOICE_LANGUAGE.getVoiceLanguageByName(language);
            }
        }
        return voiceLanguage;
    }

    public static void setVoiceLanguage(VOICE_LANGUAGE voiceLanguage) {
        // Null stores DEFAULT_VOICE, so the voice again follows the app language.
        String languageName = voiceLanguage == null ? VOICE_LANGUAGE.DEFAULT_VOICE.name() : voiceLanguage.name();
        weatherPrefs.edit().putString("Current_Voice_Language", languageName).commit();
    }

    /**
     * Pushes the resolved language's Locale into this application's resources; it is called at
     * start-up and after every configuration change.
     */
    private void applyLocale() {
        Util.updateLocale(getResources(), getCurrentLanguage(false).getLocale());
    }

    /**
     * A configuration change, for example a new device locale, replaces the resources'
     * configuration, so the chosen language is applied again. The push service process is skipped
     * because its preferences were never opened.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        String processName = Util.getProcessName(m_AppCxt);
        MojiLog.debug("Gl", "processName = " + processName);
        if ("com.dradenix.tcl:pushservice".equals(processName)) {
            return;
        }
        applyLocale();
    }

    /**
     * Updates the public field at once and persists with apply(); isUseDefaultUnit will read the
     * new value back.
     */
    public static void setUseDefaultUnit(boolean isUseDefaultUnit) {
        useDefaultUnit = isUseDefaultUnit;
        weatherPrefs.edit().putBoolean("User_Unit_Default", useDefaultUnit).apply();
    }

    /**
     * Reads preferences on every call instead of caching, and overwrites the public field, so the
     * field mirrors the stored value after any call.
     */
    public static boolean isUseDefaultUnit() {
        useDefaultUnit = weatherPrefs.getBoolean("User_Unit_Default", true);
        return useDefaultUnit;
    }

    /**
     * While default units are on, the unit comes from the current language and any stored choice
     * is ignored; otherwise the stored choice is used.
     */
    public static UNIT_TEMP getTempUnit() {
        if (isUseDefaultUnit()) {
            return UNIT_TEMP.getUnitTempByCurrentLanguage();
        }

        return loadTempUnit();
    }

    /**
     * A missing key gives CENTIGRADE. A stored name that is not a constant of the enum falls back
     * to the language-based unit instead of letting valueOf throw.
     */
    private static UNIT_TEMP loadTempUnit() {
        String curName = weatherPrefs.getString("User_Unit_Temp", UNIT_TEMP.CENTIGRADE.name());

        if (UNIT_TEMP.containsName(curName)) {
            return UNIT_TEMP.valueOf(curName);
        }

        return UNIT_TEMP.getUnitTempByCurrentLanguage();
    }

    /**
     * Null is ignored and the previous choice stays; only the name is stored, which loadTempUnit
     * checks again on reading.
     */
    public static void setTempUnit(UNIT_TEMP temp) {
        if (temp != null) {
            weatherPrefs.edit().putString("User_Unit_Temp", temp.name()).apply();
        }
    }

    public static UNIT_SPEED getSpeedUnit() {
        if (isUseDefaultUnit()) {
            return UNIT_SPEED.getUnitSpeedByCurrentLanguage();
        }

        return loadSpeedUnit();
    }

    /**
     * Works the same as loadTempUnit, with BEAUFORT_SCALE when the key is missing and the
     * language-based unit for an unknown name.
     */
    private static UNIT_SPEED loadSpeedUnit() {
        String curName = weatherPrefs.getString("User_Unit_Speed", UNIT_SPEED.BEAUFORT_SCALE.name());

        if (UNIT_SPEED.containsName(curName)) {
            return UNIT_SPEED.valueOf(curName);
        }

        return UNIT_SPEED.getUnitSpeedByCurrentLanguage();
    }

    public static void setSpeedUnit(UNIT_SPEED speed) {
        if (speed != null) {
            weatherPrefs.edit().putString("User_Unit_Speed", speed.name()).apply();
        }
    }

    public static UNIT_PRESSURE getPressureUnit() {
        if (isUseDefaultUnit()) {
            return UNIT_PRESSURE.getUnitPressureByCurrentLanguage();
        }

        return loadPressureUnit();
    }

    /**
     * Works the same as loadTempUnit, with HECTOPASCAL when the key is missing.
     */
    private static UNIT_PRESSURE loadPressureUnit() {
        String curName = weatherPrefs.getString("User_Unit_Pressure", UNIT_PRESSURE.HECTOPASCAL.name());

        if (UNIT_PRESSURE.containsName(curName)) {
            return UNIT_PRESSURE.valueOf(curName);
        }

        return UNIT_PRESSURE.getUnitPressureByCurrentLanguage();
    }

    public static void setPressureUnit(UNIT_PRESSURE pressure) {
        if (pressure != null) {
            weatherPrefs.edit().putString("User_Unit_Pressure", pressure.name()).apply();
        }
    }

    /**
     * Returns the BuildConfig build number as text.
     */
    public static String getAppVersionName() {
        return String.valueOf(BuildConfig.buildNumber);
    }

    public static Context getAppContext() {
        return m_AppCxt;
    }

    public static Class<?> getMainActivityClass() {
        return MainActivity.class;
    }

    public static boolean isCheckboxPreference() {
        return defaultPrefs.getBoolean("checkbox_preference", true);
    }

    public static void setCheckboxPreference(boolean bCheckboxPreference) {
        defaultPrefs.edit().putBoolean("checkbox_preference", bCheckboxPreference).apply();
    }

    /**
     * Drops only the cached copy; the stored "isOverwrite" value is left as it was.
     */
    public static void clearOverwriteFlag() {
        m_bOverwrite = null;
    }

    /**
     * The cache changes only when commit reports success, so after a failed write memory and disk
     * still agree.
     */
    public static void setOverwrite(boolean bIsOverwrite) {
        if (weatherPrefs.edit().putBoolean("isOverwrite", bIsOverwrite).commit()) {
            m_bOverwrite = bIsOverwrite;
        }
    }

    /**
     * Negative times are clamped, so -5 is stored as 0.
     */
    public static void setAdUpdateTime(long bTime) {
        if (bTime < 0) {
            bTime = 0;
        }
        weatherPrefs.edit().putLong("AD_UPDATE_TIME", bTime).apply();
    }

    /**
     * The key is the ad type's constant name, and a negative time is stored as 0. commit() writes
     * synchronously, unlike most setters here.
     */
    public static void setAdTime(AD_TYPE adType, long bTime) {
        if (bTime < 0) {
            bTime = 0;
        }
        MojiLog.debug("taobao", "taobao" + adType.name() + bTime);
        weatherPrefs.edit().putLong(adType.name(), bTime).commit();
    }

    /**
     * AD_SINGLE_PICTURE_BOTTOM is read through the multi-process view of the same file, so a value
     * written by another process is seen; if that view cannot be opened, the result is 0. All
     * other types read the cached weatherPrefs.
     */
    public static long getAdTime(AD_TYPE adType) {
        long bTime = 0;
        if (AD_TYPE.AD_SINGLE_PICTURE_BOTTOM == adType) {
            try {
                MojiLog.debug("taobao", "taobao" + adType.name() + "getAdCloseTime");
                SharedPreferences weatherPrefsOtherPackage = getWeatherPrefsOtherPackage();
                bTime = weatherPrefsOtherPackage.getLong(adType.name(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            bTime = weatherPrefs.getLong(adType.name(), 0);
        }
        return bTime;
    }

    /**
     * The index is kept as a string, as list preferences store it, so a non-numeric stored value
     * makes parseInt throw NumberFormatException.
     */
    public static int getNotifyColorIndex() {
        return Integer.parseInt(defaultPrefs.getString("notify_color_list_preference", "0"));
    }

    public static void setNotifyColorIndex(int colorIndex) {
        defaultPrefs.edit().putString("notify_color_list_preference", "" + colorIndex).apply();
    }

    /**
     * 0 is the "not loaded" marker, so a stored 0 causes a preference read on every call.
     */
    public static int getNotifyBackColor() {

        if (notifyBackColor == 0) {
            notifyBackColor = defaultPrefs.getInt("notify_back_color_list_preference", 0);
        }
        return notifyBackColor;
    }

    /**
     * Skips the write when the value equals the cache, and updates the cache only after commit
     * succeeds.
     */
    public static void setNotifyBackColor(int colorIndex) {
        if (notifyBackColor != colorIndex) {
            if (defaultPrefs.edit().putInt("notify_back_color_list_preference", colorIndex).commit()) {
                notifyBackColor = colorIndex;
            }
        }
    }

    public static boolean isNotifyCheckbox() {
        return defaultPrefs.getBoolean("notify_checkbox_preference", true);
    }

    public static void setNotifyCheckbox(boolean value) {
        defaultPrefs.edit().putBoolean("notify_checkbox_preference", value).apply();
    }

    /**
     * Reads preferences only while the cached flag is false; see the field note for why true
     * sticks.
     */
    public static boolean isExtendNotification() {
        if (!extendNotificationEnabled) {
            extendNotificationEnabled = weatherPrefs.getBoolean("extend_notification_enable", false);
        }
        return extendNotificationEnabled;
    }

    /**
     * Writes only when the value differs from the cache, but always sets the cache; apply() makes
     * the write asynchronous.
     */
    public static void setExtendNotification(boolean isExtend) {
        if (extendNotificationEnabled != isExtend) {
            weatherPrefs.edit().putBoolean("extend_notification_enable", isExtend).apply();
        }
        extendNotificationEnabled = isExtend;
    }

    public static boolean isAlertCheckboxEnabled() {
        return defaultPrefs.getBoolean("alert_checkbox_notification", true);
    }

    public static void setAlertCheckbox(boolean enabled) {
        defaultPrefs.edit().putBoolean("alert_checkbox_notification", enabled).apply();
    }

    public static boolean isAqiCheckboxEnabled() {
        return defaultPrefs.getBoolean("aqi_checkbox_notification", true);
    }

    public static void setAqiCheckbox(boolean enabled) {
        defaultPrefs.edit().putBoolean("aqi_checkbox_notification", enabled).apply();
    }

    public static boolean isVoiceCheckbox() {
        return defaultPrefs.getBoolean("checkbox_voice", true);
    }

    public static boolean isShakeCheckbox() {
        return defaultPrefs.getBoolean("checkbox_shake", false);
    }

    /**
     * Writes only on a change from the cached id, and caches the new id only after a successful
     * commit.
     */
    public static void setPartnerId(String partnerId) {
        if (m_sPartnerID == null || !m_sPartnerID.equals(partnerId)) {
            if (weatherPrefs.edit().putString("PartnerID", partnerId).commit()) {
                m_sPartnerID = partnerId;
            }
        }
    }

    /**
     * Loaded lazily; because 0 is the marker, a missing or zero VERSION_ID is read again on each
     * call.
     */
    public static long getVersionId() {
        if (versionId == 0) {
            versionId = weatherPrefs.getLong("VERSION_ID", 0);
        }
        return versionId;
    }

    /**
     * True whenever the stored VERSION_ID differs from getVersionCode, which includes a fresh
     * install where nothing is stored and the value reads as 0.
     */
    public static boolean isVersionChanged() {
        return getVersionId() != getVersionCode();
    }

    public static void setUserRegisteredCode(String userRegisteredCode) {

        if ("2".equals("1")) {
            if (m_UserRegisterdCode_beta == null || !m_UserRegisterdCode_beta.equals(userRegisteredCode)) {
                if (weatherPrefs.edit().putString("UserRegisterdCode_beta", userRegisteredCode).commit()) {
                    m_UserRegisterdCode_beta = userRegisteredCode;
                }
            }
        } else {
            // Writes only when the code differs from the cached copy, and caches it only after
            // commit succeeds.
            if (m_UserRegisterdCode == null || !m_UserRegisterdCode.equals(userRegisteredCode)) {
                if (weatherPrefs.edit().putString("UserRegisterdCode", userRegisteredCode).commit()) {
                    m_UserRegisterdCode = userRegisteredCode;
                }
            }
        }
    }

    public static String getUserRegisteredCode() {
        String userRegisterdCodeStr = null;
        if ("2".equals("1")) {
            if (m_UserRegisterdCode_beta == null) {
                m_UserRegisterdCode_beta = weatherPrefs.getString("UserRegisterdCode_beta", "0");
            }
            userRegisterdCodeStr = m_UserRegisterdCode_beta;
        } else {
            // Loaded once from preferences; "0" is returned when no code has been stored.
            if (m_UserRegisterdCode == null) {
                m_UserRegisterdCode = weatherPrefs.getString("UserRegisterdCode", "0");
            }
            userRegisterdCodeStr = m_UserRegisterdCode;
        }
        return userRegisterdCodeStr;
    }

    public static void setCdnSecret(String cdnSecret) {
        // Same change-then-commit rule as the other commit setters; getCdnSecret caches an empty
        // string when the key is missing.
        if (m_cdnSecret == null || !m_cdnSecret.equals(cdnSecret)) {
            if (weatherPrefs.edit().putString("CDNSecret", cdnSecret).commit()) {
                m_cdnSecret = cdnSecret;
            }
        }
    }

    public static String getCdnSecret() {
        if (m_cdnSecret == null) {
            m_cdnSecret = weatherPrefs.getString("CDNSecret", "");
        }
        return m_cdnSecret;
    }

    /**
     * Sets the in-memory ignore flag. True makes loadSavedCities, saveCityWeathers,
     * setLastForceCityIndex and setPushCityId return early, and makes getLastForceCityIndex report
     * 0.
     */
    public static void setCityForceDisabled(boolean enable) {
        ignoreCurrentCity = enable;
    }

    public static boolean isFeatureEnabledStub() {
        return false;
    }


    /**
     * Persists the index with commit and caches it only on success; it does nothing while cities
     * are ignored.
     */
    public static void setLastForceCityIndex(int index) {
        if (ignoreCurrentCity) {
            return;
        }
        if (weatherPrefs.edit().putInt("LastForceCityIndex", index).commit()) {
            lastForceCityIndex = index;
        }
    }

    /**
     * Changes only the memory copy, so getLastForceCityIndex returns it for the rest of this
     * process while the stored index stays as it was.
     */
    public static void setForceCityIndex(int index) {
        if (lastForceCityIndex == null || !lastForceCityIndex.equals(index)) {
            lastForceCityIndex = index;
        }
    }

    /**
     * Index 0 is returned while cities are ignored, and also when nothing was ever stored.
     */
    public static int getLastForceCityIndex() {
        if (ignoreCurrentCity) {
            return 0;
        }
        if (lastForceCityIndex == null) {
            lastForceCityIndex = weatherPrefs.getInt("LastForceCityIndex", 0);
        }
        return lastForceCityIndex;
    }

    /**
     * SharedPreferences读取城市
     */
    public static void loadSavedCities() {
        //屏蔽城市
        if (ignoreCurrentCity) {
            return;
        }
        // The stored value is a JSON array of {city_code, city_name} objects. Each entry becomes
        // one CityWeatherInfo appended to WeatherData in array order, so an entry's array position
        // becomes its city index.
        String strJSonSavedNodes = weatherPrefs.getString("citys", "");
        if (!TextUtils.isEmpty(strJSonSavedNodes)) {
            try {
                JSONArray arys = new JSONArray(strJSonSavedNodes);
                for (int index = 0; index < arys.length(); index++) {
                    JSONObject jsonObj = arys.getJSONObject(index);

                    CityWeatherInfo wtNode = new CityWeatherInfo();
                    int cityId = jsonObj.getInt("city_code");
                    // City code 0 marks an empty slot. Its node is still added with ST_NOSET and
                    // no name, so later cities keep their positions; a real city gets its cached
                    // weather loaded and is flagged for update.
                    if (cityId != 0) {
                        wtNode = new CityWeatherInfo();
                        wtNode.m_cityID = cityId;
                        wtNode.mShowType = CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE;
                        wtNode.mCityName = jsonObj.getString("city_name");
                        WeatherData.loadWeatherData(wtNode);
                    } else {
                        wtNode.mShowType = CityWeatherInfo.ShowType.ST_NOSET;
                    }
                    WeatherData.addCityWeather(wtNode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将旧格式保存的城市迁移到 "citys"
     */
    public static void migrateLegacyCityPrefs() {
        // Scans the nine old slots Item0 to Item8 and skips those whose code is 0. For example,
        // Item0 code 101 and Item3 code 202 become a two-entry array in slot order, and their old
        // keys are removed.
        JSONArray itemList = new JSONArray();
        String itemName;
        int cityCode;
        try {
            //兼容老代码
            SharedPreferences.Editor weatherPrefsEditor = weatherPrefs.edit();
            for (int i = 0; i < 9; i++) {
                cityCode = weatherPrefs.getInt("Item" + i + "CityCode", 0);
                if (cityCode == 0) {
                    continue;
                }
                JSONObject itemObj = new JSONObject();
                itemName = weatherPrefs.getString("Item" + i + "CityName", "");
                itemObj.put("city_code", cityCode);
                itemObj.put("city_name", itemName);
                itemList.put(itemObj);
                weatherPrefsEditor.remove("Item" + i + "CityName");
                weatherPrefsEditor.remove("Item" + i + "CityCode");
            }
            // The result is saved only when at least one slot was found; it then replaces any
            // existing "citys" value. With no slots found, the editor is dropped and nothing
            // changes.
            if (itemList.length() != 0) {
                weatherPrefsEditor.putString("citys", itemList.toString());
                weatherPrefsEditor.apply();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * SharedPreferences 保存当前用户添加的城市列表
     */
    public static void saveCityWeathers() {
        //屏蔽城市
        if (ignoreCurrentCity) {
            return;
        }

        JSONObject itemObj;
        // Rebuilds the whole array from WeatherData in its current order, including code-0 slots,
        // so loadSavedCities restores the same positions; apply() writes in the background.
        JSONArray itemList = new JSONArray();
        try {
            SharedPreferences.Editor weatherPrefsEditor = weatherPrefs.edit();
            CityWeatherInfo cwNode;
            for (Iterator<CityWeatherInfo> i = WeatherData.getAllCityWeathers().iterator(); i.hasNext(); ) {
                cwNode = i.next();
                itemObj = new JSONObject();
                itemObj.put("city_code", cwNode.m_cityID);
                itemObj.put("city_name", cwNode.mCityName);
                itemList.put(itemObj);
            }
            weatherPrefsEditor.putString("citys", itemList.toString());
            weatherPrefsEditor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The same change-then-commit pattern is used by the update-time, interval, random-number and
     * fail-count setters: write only on change, cache only on success.
     */
    public static void setStartUpdateTime(String mDate) {
        if (startUpdateTime == null || !startUpdateTime.equals(mDate)) {
            if (weatherPrefs.edit().putString("StartUpdateTime", mDate).commit()) {
                startUpdateTime = mDate;
            }
        }
    }

    public static String getStartUpdateTime() {
        if (startUpdateTime == null) {
            // Times are kept as text; defaults are "08:00" here and "22:00" for the end time.
            startUpdateTime = weatherPrefs.getString("StartUpdateTime", "08:00");
        }
        return startUpdateTime;
    }

    public static void setEndUpdateTime(String mDate) {
        if (endUpdateTime == null || !endUpdateTime.equals(mDate)) {
            if (weatherPrefs.edit().putString("EndUpdateTime", mDate).commit()) {
                endUpdateTime = mDate;
            }
        }
    }

    public static String getEndUpdateTime() {
        if (endUpdateTime == null) {
            endUpdateTime = weatherPrefs.getString("EndUpdateTime", "22:00");
        }
        return endUpdateTime;
    }

    public static void setUpdaterIntervalTime(float mInterval) {
        if (updaterIntervalTime == null || !updaterIntervalTime.equals(mInterval)) {
            if (weatherPrefs.edit().putFloat("UpdaterIntervalTime", mInterval).commit()) {
                updaterIntervalTime = mInterval;
            }
        }
    }

    public static float getUpdaterIntervalTime() {
        if (updaterIntervalTime == null) {
            // The default interval is 2 when none was stored.
            updaterIntervalTime = weatherPrefs.getFloat("UpdaterIntervalTime", 2);
        }
        return updaterIntervalTime;
    }

    public static void setRandomNumber(int mNumber) {
        if (mRandomNumber == null || !mRandomNumber.equals(mNumber)) {
            if (weatherPrefs.edit().putInt("RandomNumber", mNumber).commit()) {
                mRandomNumber = mNumber;
            }
        }
    }

    /**
     * -100 marks a missing value. A missing or out-of-range value is replaced by (current millis %
     * 31) - 15, which always lies in -15..15; for example, a remainder of 3 gives -12. Once saved,
     * it stays the same across restarts. mRandomNumber takes the new value only if
     * setRandomNumber's commit succeeds.
     */
    public static int getRandomNumber() {
        if (mRandomNumber == null) {
            mRandomNumber = weatherPrefs.getInt("RandomNumber", -100);
            // 要保证Random的值有效，范围在-15到15之间
            if (mRandomNumber == -100 || mRandomNumber > 15 || mRandomNumber < -15) {
                long curTime = System.currentTimeMillis();
                int randomNumber = (int) (curTime % 31) - 15;
                setRandomNumber(randomNumber);
            }
        }
        return mRandomNumber;
    }

    public static void setAutoUpdateFailCount(int count) {
        if (mAutoUpdateFailCount == null || !mAutoUpdateFailCount.equals(count)) {
            if (weatherPrefs.edit().putInt("auto_update_fail_count", count).commit()) {
                mAutoUpdateFailCount = count;
            }
        }
    }

    public static int getAutoUpdateFailCount() {
        if (mAutoUpdateFailCount == null) {
            mAutoUpdateFailCount = weatherPrefs.getInt("auto_update_fail_count", 0);
        }
        return mAutoUpdateFailCount;
    }

    /**
     * Uses apply() and updates the cache unconditionally, unlike the commit-based setters.
     */
    public static void setLastCheckVersionAdDate(String lastCheckVersionAdDate) {
        if (mlastCheckVersionAdDate == null || !mlastCheckVersionAdDate.equals(lastCheckVersionAdDate)) {
            weatherPrefs.edit().putString("last_check_version_ad_date", lastCheckVersionAdDate).apply();
            mlastCheckVersionAdDate = lastCheckVersionAdDate;
        }
    }

    public static String getLastCheckVersionAdDate() {
        if (mlastCheckVersionAdDate == null) {
            // "0000-00-00" is returned when no check date was stored.
            mlastCheckVersionAdDate = weatherPrefs.getString("last_check_version_ad_date", "0000-00-00");
        }
        return mlastCheckVersionAdDate;
    }

    public static void setLastSavedInt(int b) {
        lastSavedInt = b;
    }

    /**
     * Read once and cached, with default true; later changes to the stored key are not seen
     * through this cache.
     */
    public static boolean isWeatherAnimEnabled() {
        if (mWeatherEnableAnim == null) {
            mWeatherEnableAnim = weatherPrefs.getBoolean("CheckBox_Weather_Anim", true);
        }
        return mWeatherEnableAnim;
    }

    public static void setWeatherGpsEnabled(boolean mEnable) {
        // Comparing the Boolean cache with a boolean unboxes it, which is only reached once the
        // null check has failed.
        if (mWeatherEnableGps == null || mWeatherEnableGps != mEnable) {
            if (weatherPrefs.edit().putBoolean("CheckBox_Weather_GPS", mEnable).commit()) {
                mWeatherEnableGps = mEnable;
            }
        }
    }

    public static boolean isWeatherGpsEnabled() {
        if (mWeatherEnableGps == null) {
            mWeatherEnableGps = weatherPrefs.getBoolean("CheckBox_Weather_GPS", true);
        }
        return mWeatherEnableGps;
    }

    public static void setAlreadyChecked(boolean b) {
        isAlreadyChecked = b;
    }

    public static boolean isAlreadyChecked() {
        return isAlreadyChecked;
    }

    public static void setUpdating(boolean isUpdating) {
        m_bIsUpdating = isUpdating;
    }

    public static boolean isUpdating() {
        return m_bIsUpdating;
    }

    /**
     * When the current city's weather was last updated (ms), 0 if never.
     */
    public static long getLastUpdateTime() {
        // Uses the current force index; if WeatherData has no city at that index, the result is 0.
        CityWeatherInfo info = WeatherData.getCityInfo(getLastForceCityIndex());
        return info == null ? 0 : info.mLastUpdateTimeStamp;
    }

    /**
     * Height of the main screen's bottom ad bar: 0 while no bottom ad is shown.
     */
    public static int getBottomAdHeight() {
        // Both conditions must hold: the main-bottom ad data is valid and the user has not closed
        // it. Otherwise the bar takes no height.
        if (AdData.isValid(AdEventUtil.getAdData(AD_TYPE.AD_MAIN_BOTTOM)) && !AdEventUtil.isAdClosed(AD_TYPE.AD_MAIN_BOTTOM)) {
            return (int) ResUtil.getDimension2(R.dimen.manage_ad_height);
        }
        return 0;
    }

    /**
     * Some package was installed.
     */
    public static void onPackageAdded() {
        packageAdded = true;
    }

    public static void setInitialized(boolean initialized) {
        weatherPrefs.edit().putBoolean("initialized", initialized).apply();
    }

    public static void setAppUpgraded(boolean upgraded) {
        weatherPrefs.edit().putBoolean("app_upgraded", upgraded).apply();
    }

    public static void setNewVersionFlag(boolean flag) {
        // The flag is cached only after a successful commit.
        if (weatherPrefs.edit().putBoolean("newVersion", flag).commit()) {
            m_bNewVersionFlag = flag;
        }
    }

    public static String getSessionId() {
        // While the cached id is empty it is read again on each call, so a session id stored later
        // is picked up without restarting.
        if (Util.isEmpty(m_SessionID)) {
            m_SessionID = weatherPrefs.getString("S_SESSIONID", "");
        }
        return m_SessionID;
    }


    public static boolean hasSessionId() {
        return !Util.isEmpty(getSessionId());
    }

    /**
     * Opens this app's own "mojiWeatherInfo" file through a package context. On API 11 and above
     * it uses MODE_MULTI_PROCESS, which reloads the file when another process has changed it.
     * Failure to create the package context is thrown to the caller.
     */
    public static SharedPreferences getWeatherPrefsOtherPackage() throws Exception {

        Context contextOtherPackage = getAppContext().createPackageContext(getAppContext().getPackageName(), Context.CONTEXT_IGNORE_SECURITY);
        SharedPreferences preferences;
        if (Build.VERSION.SDK_INT >= 11) {
            preferences = contextOtherPackage.getSharedPreferences("mojiWeatherInfo", Context.MODE_MULTI_PROCESS);
        } else {
            preferences = contextOtherPackage.getSharedPreferences("mojiWeatherInfo", Context.MODE_APPEND);
        }
        return preferences;
    }


    /**
     * Unlike hasSessionId, this reads through the multi-process view and ignores the cache, so a
     * session saved by another process counts; any failure gives false.
     */
    public static boolean hasSessionIdInPrefs() {
        try {
            SharedPreferences weatherPrefsOtherPackage = getWeatherPrefsOtherPackage();
            String sessionId = weatherPrefsOtherPackage.getString("S_SESSIONID", "");
            return !Util.isEmpty(sessionId);
        } catch (Exception e) {
            MojiLog.error("Gl", "", e);
        }
        return false;
    }


    public static String getBlankValue() {
        return "";
    }

    public static void setAqiNotifyDate(String mDate, int mCityId) {
        // The key includes the city id, so city 101 uses "AQI_Notify_Date101"; getAqiNotifyDate
        // returns an empty string when no date was stored.
        weatherPrefs.edit().putString("AQI_Notify_Date" + mCityId, mDate).apply();
    }

    public static String getAqiNotifyDate(int mCityId) {
        return weatherPrefs.getString("AQI_Notify_Date" + mCityId, "");
    }

    public static void setCitySearchHeaderName(String citySearchHeaderName) {
        // Writes when the cache is empty or differs from the new value, and caches it only after
        // commit succeeds.
        if (!Util.isNotEmpty(mCitySearchHeaderName) || !mCitySearchHeaderName.equals(citySearchHeaderName)) {
            if (weatherPrefs.edit().putString("city_search_header_name", citySearchHeaderName).commit()) {
                mCitySearchHeaderName = citySearchHeaderName;
            }
        }
    }

    public static String getCitySearchHeaderName() {
        // An empty stored value is cached as a non-null string, so it is not read again.
        if (mCitySearchHeaderName == null) {
            mCitySearchHeaderName = weatherPrefs.getString("city_search_header_name", "");
        }
        return mCitySearchHeaderName;
    }

    public static void setCitySearchHeaderContent(String citySearchHeaderContent) {
        if (!Util.isNotEmpty(mCitySearchHeaderContent) || !mCitySearchHeaderContent.equals(citySearchHeaderContent)) {
            if (weatherPrefs.edit().putString("city_search_header_content", citySearchHeaderContent).commit()) {
                mCitySearchHeaderContent = citySearchHeaderContent;
            }
        }
    }

    public static String getCitySearchHeaderContent() {
        if (mCitySearchHeaderContent == null) {
            mCitySearchHeaderContent = weatherPrefs.getString("city_search_header_content", "");
        }
        return mCitySearchHeaderContent;
    }

    /**
     * An empty key is ignored and nothing is written.
     */
    public static void saveIntByKey(String key, int value) {
        SharedPreferences.Editor editor = weatherPrefs.edit();
        if (!Util.isEmpty(key)) {
            editor.putInt(key, value).apply();
        }
    }

    public static Boolean firstAddDefaultAlarm;

    /**
     * A public cache where null means not loaded; the stored default is false.
     */
    public static boolean isFirstAddDefaultAlarm() {


        if (firstAddDefaultAlarm == null) {
            firstAddDefaultAlarm = weatherPrefs.getBoolean("firstToAddDefaultAlarm", false);
        }
        return firstAddDefaultAlarm;
    }

    public static void setFirstAddDefaultAlarm(boolean isFirst) {

        // Writes and caches when not loaded yet or changed; the write uses apply().
        if (firstAddDefaultAlarm == null || !(firstAddDefaultAlarm == isFirst)) {
            weatherPrefs.edit().putBoolean("firstToAddDefaultAlarm", isFirst).apply();
            firstAddDefaultAlarm = isFirst;
        }
    }

    public static void setPushClientId(String clientId) {
        UserLog.debug("PushClientId", "setPushClientId================" + clientId);
        MojiLog.info("PushClientId", "setPushClientId================" + clientId);
        // The client id is written only when it differs from the cache, but the cache is always
        // set; getPushClientId re-reads while the cache is empty.
        if (Util.isEmpty(m_sPushClientId) || !m_sPushClientId.equals(clientId)) {
            defaultPrefs.edit().putString("push_client_id", clientId).apply();
        }
        m_sPushClientId = clientId;
    }

    public static String getPushClientId() {
        if (Util.isEmpty(m_sPushClientId)) {
            m_sPushClientId = defaultPrefs.getString("push_client_id", "");
        }
        return m_sPushClientId;
    }

    public static int getWidgetUseBackground() {
        if (mWidgetUseBackground == null) {
            // The default is 1 when nothing is stored; the key carries the "_org" suffix.
            mWidgetUseBackground = weatherPrefs.getInt("WidgetUseBackground_org", 1);
        }
        return mWidgetUseBackground;
    }

    public static void setRtStateTime(long time) {
        weatherPrefs.edit().putLong("rt_state_time", time).apply();
    }

    public static long getRtStateTime() {
        return weatherPrefs.getLong("rt_state_time", 0);
    }

    public static void setRtStateFailTime(String time) {
        weatherPrefs.edit().putString("rt_state_fail_time", time).apply();
    }

    public static String getRtStateFailTime() {
        return weatherPrefs.getString("rt_state_fail_time", "");
    }

    public static int getStatusBarHeight() {
        // Always re-reads and caches the stored height. The default is 25 dp converted with the
        // screen density, so a density of 2.0 gives 50 pixels.
        m_iStatusBarHeight = weatherPrefs.getInt("statusbar_height", (int) (25 * ResUtil.getDensity()));
        return m_iStatusBarHeight;
    }

    public static void setStatusBarHeight(int statusBarHeight) {
        // Writes only when the new height differs from the last height read or written.
        if (m_iStatusBarHeight == null || m_iStatusBarHeight != statusBarHeight) {
            weatherPrefs.edit().putInt("statusbar_height", statusBarHeight).apply();
            m_iStatusBarHeight = statusBarHeight;
        }
    }

    public static void setCurrentVersion(int version) {
        weatherPrefs.edit().putInt("current_version", version).apply();
    }

    public static int getCurrentVersion() {
        return weatherPrefs.getInt("current_version", 0);
    }

    public static void setUserTimes(int times) {
        // Writes only on change, and caches only when commit succeeds.
        if (userTimes != times) {
            if (weatherPrefs.edit().putInt("S_UER_TIMES", times).commit()) {
                userTimes = times;
            }
        }
    }

    public static int getUserTimes() {
        if (userTimes == 1) {
            userTimes = weatherPrefs.getInt("S_UER_TIMES", 1);
        }
        return userTimes;
    }

    public static void setResetAutoUpdateTime(long time) {
        // The same rule applies: write on change, cache only on successful commit.
        if (resetAutoUpdateTime != time) {
            if (weatherPrefs.edit().putLong("S_RESET_AUTO_UPDATE_TIME", time).commit()) {
                resetAutoUpdateTime = time;
            }
        }
    }

    public static long getResetAutoUpdateTime() {
        if (resetAutoUpdateTime == 0) {
            resetAutoUpdateTime = weatherPrefs.getLong("S_RESET_AUTO_UPDATE_TIME", 0);
        }
        return resetAutoUpdateTime;
    }

    /**
     * Counts are stored as text in the "newMessage" map, keyed by the type's name. A null type, a
     * missing entry or unparsable text all give 0, because the parse failure is swallowed.
     */
    public static int getMessageCount(MessageEvent.TYPE type) {
        if (type == null) {
            return 0;
        }
        HashMap<String, String> msgStatusMap = loadStringMap("newMessage");
        String countStr = msgStatusMap.get(type.name());
        int count = 0;
        try {
            count = Integer.parseInt(countStr);
        } catch (Exception e) {

        }
        return count;

    }

    /**
     * Keeps a per-push-type counter in the "Notification_Id" map that cycles through 0..499 and
     * adds it to the type's base id from NotificationUtil. A missing or unparsable counter starts
     * at 0; "7" becomes 8; "499" becomes 500 and wraps to 0. The new counter is saved before
     * returning, and a null type gives -1.
     */
    public static int nextNotificationId(PUSH_TYPE pushType) {
        if (pushType == null) {
            return -1;
        }
        final int MAX_COUNT = 500;
        int count = -1;
        HashMap<String, String> notifyIdMap = loadStringMap("Notification_Id");
        try {
            count = Integer.parseInt(notifyIdMap.get(pushType.name()));
        } catch (Exception e) {

        }
        if (count < 0) {
            count = 0;
        } else {
            // 自增
            count++;
            // 模
            if (count >= MAX_COUNT) {
                count = 0;
            }
        }
        notifyIdMap.put(pushType.name(), "" + count);
        saveStringMap("Notification_Id", notifyIdMap);
        int offset = NotificationUtil.getNotificationId(pushType);
        return (offset + count);
    }

    /**
     * An empty key or an empty stored string gives a new empty map; otherwise the stored JSON is
     * converted by JsonUtils.
     */
    private static HashMap<String, String> loadStringMap(String key) {
        HashMap<String, String> list = new HashMap<>();
        if (Util.isEmpty(key)) {
            return list;
        }
        String str = weatherPrefs.getString(key, "");
        if (!str.equals("")) {
            return JsonUtils.toStringMap(str);
        }
        return list;
    }

    /**
     * Returns false only for a null map; with an empty key it writes nothing but still returns
     * true.
     */
    private static boolean saveStringMap(String key, HashMap<String, String> map) {
        if (map == null) {
            return false;
        }
        String value = JsonUtils.toJson(map);
        SharedPreferences.Editor editor = weatherPrefs.edit();
        if (!Util.isEmpty(key)) {
            editor.putString(key, value).apply();
        }
        return true;
    }

    /**
     * Always returns 0 whatever tag is passed, and setTagIndex has no effect.
     */
    public static int getTagIndex(ListviewItemTag lastIndexTag) {
        return 0;
    }

    public static void setTagIndex(ListviewItemTag lastIndexTag, int index) {
        return;
    }

    public static void setPushMessage(boolean isCorrect) {
        defaultPrefs.edit().putBoolean("PUSH_MESSAGE", isCorrect).apply();
    }

    public static void setWeatherWarn(boolean isCorrect) {
        defaultPrefs.edit().putBoolean("WEATHER_WARN", isCorrect).apply();
    }

    /**
     * 判断是否打开 "PUSH_MESSAGE" 用于设置：提醒
     * 英文环境下始终为关闭
     */
    public static boolean isPushMessageEnabled() {
        // English turns the reminder off regardless of the stored flag; otherwise the stored flag
        // decides and defaults to on.
        LANGUAGE curLanguage = getCurrentLanguage(false);
        if (curLanguage == LANGUAGE.EN) {
            return false;
        }
        if (curLanguage == LANGUAGE.DEFAULT) {
            Configuration config = getAppContext().getResources().getConfiguration();
            Locale currentLocale = config.locale;
            String languageName = currentLocale.getLanguage().toLowerCase();
            if (languageName.contains("en")) {
                return false;
            }
        }
        return defaultPrefs.getBoolean("PUSH_MESSAGE", true);
    }

    /**
     * 判断是否打开 "WEATHER_WARN" 用于设置：气象
     */
    public static boolean isWeatherWarnEnabled() {

        // Defaults to on when never set.
        return defaultPrefs.getBoolean("WEATHER_WARN", true);
    }

    /**
     * Builds the terminal record with the push client id, terminal type 1, subscription and alert
     * flags set to 1, and the resolved language name. The current city is attached as the alert
     * city only while alerts are enabled, and it is also saved as the push city before the
     * asynchronous sync is sent. Any exception, including from JSON building, is only logged.
     */
    public static void uploadSubscribeInfo() {
        try {
            JSONObject populars = new JSONObject();
            populars.put("terminal", getPushClientId());
            UserLog.info("ClientId", getPushClientId());

            populars.put("terminal_type", 1);

            populars.put("subscribe_enabled", 1);

            populars.put("alert_enabled", 1);

            populars.put("language", Gl.getCurrentLanguage(false).name());
            if (Gl.isAlertCheckboxEnabled()) {
                populars.put("alert_cityids", WeatherData.getCurrentCityID());
            }
            Gl.setPushCityId(WeatherData.getCurrentCityID());
            UserAsynClient.syncTerminal(populars, new DefaultJsonResponseHandler());
        } catch (Exception e) {

            MojiLog.warn("Gl", e);
        }
    }

    public static void setInfoByKey(String key, String value) {
        // The stored key is the given key plus "info", so "abc" is stored as "abcinfo";
        // getInfoByKey returns an empty string when nothing is stored.
        weatherPrefs.edit().putString(key + "info", value).apply();
    }

    public static String getInfoByKey(String key) {
        return weatherPrefs.getString(key + "info", "");
    }

    public static long alertPushVersion;

    public static long getAlertPushVersion() {
        // 0 marks "not loaded", so a stored 0 is read again on each call.
        if (alertPushVersion == 0) {
            alertPushVersion = weatherPrefs.getLong("SLASTALERTPUSHVERSION", 0);
        }
        return alertPushVersion;
    }

    public static void setMiuiV6(boolean value) {
        weatherPrefs.edit().putBoolean("isMIUIV6", value).apply();
    }

    public static boolean isMiuiV6() {
        return weatherPrefs.getBoolean("isMIUIV6", false);
    }

    /**
     * 存储透明状态栏下状态栏的高度
     */
    public static void setStatusBarHeightTransparent(int statusBarHeight) {
        weatherPrefs.edit().putInt("status_bar_height_transparent", statusBarHeight).apply();
    }

    /**
     * 获取上一次存储的透明状态栏下的高度
     */
    public static int getStatusBarHeightTransparent() {
        return weatherPrefs.getInt("status_bar_height_transparent", 0);
    }

    /**
     * 保存用于推送的城市Id
     */
    public static void setPushCityId(int mPushCityId) {
        if (ignoreCurrentCity) {
            return;
        }
        // Persists and caches the city id only when it changes; this is skipped entirely while
        // cities are ignored.
        if (pushCityId == -1 || pushCityId != mPushCityId) {
            SharedPreferences.Editor editor = weatherPrefs.edit();
            editor.putInt("S_PUSH_CITY_ID", mPushCityId);
            editor.apply();
            pushCityId = mPushCityId;
        }
    }

    public static int getPushCityId() {
        // Re-read from preferences while the value is -1, so -1 is returned until some city has
        // been stored.
        if (pushCityId == -1) {
            pushCityId = weatherPrefs.getInt("S_PUSH_CITY_ID", -1);
        }
        return pushCityId;
    }

    private static String snsIdForLogin = null;

    public static String getSnsIdForLogin() {
        // An empty cached id is read again on each call.
        if (Util.isEmpty(snsIdForLogin)) {
            snsIdForLogin = weatherPrefs.getString("snsIdForLogin", "");
        }
        return snsIdForLogin;
    }

    public static void setAdWeatherBgSwitch(boolean onOff) {
        // The switch is cached only after a successful commit.
        if (AdWeatherBgSwitch == null || AdWeatherBgSwitch != onOff) {
            if (weatherPrefs.edit().putBoolean("AD_WEATHER_BG_SWITCH", onOff).commit()) {
                AdWeatherBgSwitch = onOff;
            }
        }
    }

    public static void setAdWeatherBgTimestamp(long tiemStamp) {
        // The timestamp only moves forward: with 500 cached, a call with 300 is ignored and a call
        // with 800 is stored.
        if (adWeatherBgTimestamp < tiemStamp) {
            if (weatherPrefs.edit().putLong("AD_WEATHER_BG_TIMESTAMP", tiemStamp).commit()) {
                adWeatherBgTimestamp = tiemStamp;
            }
        }
    }

    public static long getAdWeatherBgTimestamp() {
        if (adWeatherBgTimestamp == 0) {
            adWeatherBgTimestamp = weatherPrefs.getLong("AD_WEATHER_BG_TIMESTAMP", 0);
        }
        return adWeatherBgTimestamp;
    }

    static private Map<String, Long> adUpdateTimeMap = null;

    /**
     * Goes through getAdMap so the stored map is loaded before one entry is added. The whole map
     * is then serialised again and written with apply().
     */
    public static void setAdMapValue(String key, long value) {
        if (getAdMap() != null) {
            adUpdateTimeMap.put(key, value);
        } else {
            adUpdateTimeMap = new HashMap<String, Long>();
            adUpdateTimeMap.put(key, value);
        }
        String json = JsonUtils.toJson(adUpdateTimeMap);
        weatherPrefs.edit().putString("", json).apply();
    }

    /**
     * Loaded once and cached. Callers get the cached map itself, so their changes are included the
     * next time setAdMapValue writes it.
     */
    public static Map<String, Long> getAdMap() {
        if (adUpdateTimeMap == null) {
            String json = weatherPrefs.getString("", "");
            if (Util.isNotEmpty(json)) {
                adUpdateTimeMap = JsonUtils.toLongMap(json);
            } else {
                adUpdateTimeMap = new HashMap<String, Long>();
            }
        }
        return adUpdateTimeMap;
    }

    public static void setWeatherBgAdMd5(String Md5) {
        // Writes when the cache is empty or differs, and caches only after commit succeeds.
        if (Util.isEmpty(weatherBgAdMd5) || !weatherBgAdMd5.equals(Md5)) {
            if (weatherPrefs.edit().putString("WEATHER_BG_AD_MD5", Md5).commit()) {
                weatherBgAdMd5 = Md5;
            }
        }
    }

    public static void setWeatherBgAdRelation(String cityId, String adId) {
        // Ignores empty city or ad ids. Otherwise it merges one pair into the lazily loaded map
        // and rewrites the whole map as JSON.
        if (Util.isNotEmpty(cityId) && Util.isNotEmpty(adId)) {
            if (getWeatherBgAdRelation() != null) {
                WeatherBgAdRelation.put(cityId, adId);
            } else {
                WeatherBgAdRelation = new HashMap<>();
                WeatherBgAdRelation.put(cityId, adId);
            }
            String json = JsonUtils.toJson(WeatherBgAdRelation);
            weatherPrefs.edit().putString("WEATHER_BG_AD_RELATION", json).apply();
        }
    }

    public static Map<String, String> getWeatherBgAdRelation() {
        if (WeatherBgAdRelation == null) {
            String json = weatherPrefs.getString("WEATHER_BG_AD_RELATION", "");
            if (Util.isNotEmpty(json)) {
                WeatherBgAdRelation = JsonUtils.toStringMap(json);
            } else {
                WeatherBgAdRelation = new HashMap<>();
            }
        }
        return WeatherBgAdRelation;
    }

    /**
     * Looks up the ad for the city id at that index, written as decimal text, so city 101 uses key
     * "101"; an empty string means no ad is mapped.
     */
    public static String getWeatherBgAdByCityIndex(int cityIndex) {
        if (getWeatherBgAdRelation() != null) {
            if (!Util.isEmpty((String) getWeatherBgAdRelation().get("" + WeatherData.getCityInfo(cityIndex).m_cityID))) {
                return (String) getWeatherBgAdRelation().get("" + WeatherData.getCityInfo(cityIndex).m_cityID);
            }
        }
        return "";
    }

    public static void setWeatherBgDefaultMd5(String defaultMd5) {
        // Same rule as setWeatherBgAdMd5; getWeatherBgDefaultMd5 re-reads while its cache is
        // empty.
        if (Util.isEmpty(weatherBgDefaultMd5) || !weatherBgDefaultMd5.equals(defaultMd5)) {
            if (weatherPrefs.edit().putString("WEATHER_BG_DEFAULT_MD5", defaultMd5).commit()) {
                weatherBgDefaultMd5 = defaultMd5;
            }
        }
    }

    public static String getWeatherBgDefaultMd5() {
        if (Util.isEmpty(weatherBgDefaultMd5)) {
            weatherBgDefaultMd5 = weatherPrefs.getString("WEATHER_BG_DEFAULT_MD5", "");
        }
        return weatherBgDefaultMd5;
    }

    public static void setOpenGameParams(String params) {
        // Writes only on change and caches only after a successful commit.
        if (Util.isEmpty(openGameParams) || !openGameParams.equals(params)) {
            if (weatherPrefs.edit().putString("OPEN_GAME_PARAMS", params).commit()) {
                openGameParams = params;
            }
        }
    }

    public static String longitude;
    public static String latitude;

    /**
     * Coordinates are kept as strings in public fields. While a field is empty it is read from
     * preferences again, so assigning the field directly replaces the stored value for this
     * process only.
     */
    public static String getLongitude() {
        if (Util.isEmpty(longitude)) {
            longitude = weatherPrefs.getString("LONGITUDE", "");
        }
        return longitude;
    }

    public static String getLatitude() {
        if (Util.isEmpty(latitude)) {
            latitude = weatherPrefs.getString("LATITUDE", "");
        }
        return latitude;
    }

    private static Boolean isWindTemp;

    public static void setWindTemp(boolean bIsTemp) {
        // Commits the flag and caches it only on success; isWindTemp defaults to false when
        // nothing is stored.
        if (isWindTemp == null || isWindTemp != bIsTemp) {
            SharedPreferences.Editor pref = weatherPrefs.edit();
            pref.putBoolean("is_wind_temp", bIsTemp);
            if (pref.commit()) {
                isWindTemp = bIsTemp;
            }
        }
    }

    public static boolean isWindTemp() {
        if (isWindTemp == null) {
            isWindTemp = weatherPrefs.getBoolean("is_wind_temp", false);
        }
        return isWindTemp;
    }

    public static void setLastTagString(String str) {
        // A null or empty string is ignored, keeping the previous tag.
        if (Util.isNotEmpty(str)) {
            lastTagString = str;
        }
    }

    public static long getLocGeoFenceTimeout() {
        // Returns 0 when no timeout was stored.
        return weatherPrefs.getLong("Loc_GeoFence_Timeout", 0L);
    }


    public static void setPreTutorialVersion(int ver) {
        // Writes only on change and caches only after commit; getPreTutorialVersion defaults to 0.
        if (preTutorialVersion == null || !preTutorialVersion.equals(ver)) {
            if (weatherPrefs.edit().putInt("PRE_TOTURIAL_VERSION", ver).commit()) {
                preTutorialVersion = ver;
            }
        }
    }

    public static int getPreTutorialVersion() {
        if (preTutorialVersion == null) {
            preTutorialVersion = weatherPrefs.getInt("PRE_TOTURIAL_VERSION", 0);
        }
        return preTutorialVersion;
    }

    private static String shortTimeAddress = null;

    /**
     * Writes when the cached address is empty or differs, and caches it only after commit
     * succeeds.
     */
    public static void setShortTimeAddress(String mshortTimeAddress) {
        if (Util.isEmpty(shortTimeAddress) || !shortTimeAddress.equals(mshortTimeAddress)) {
            if (weatherPrefs.edit().putString("SHORT_TIME_ADDRESS", mshortTimeAddress).commit()) {
                shortTimeAddress = mshortTimeAddress;
            }
        }
    }

    private static String extraString = null;

    private static int cacheTimeoutSeconds = 60;

    private static Integer extraInteger = null;
    private static String extraText = null;
    private static boolean extraFlag = false;

}

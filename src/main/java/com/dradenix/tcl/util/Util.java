/*
 * Static helpers used across the app: string checks, a shared click debounce, screen and window
 * setup, process, device and network queries, fixed feature switches, publish-time text and
 * once-a-day checks, and city and ad lookups. Two pieces of static state are shared by every
 * caller: the last accepted click time and the forceRefresh flag, which onWeatherUpdated sets and
 * onWeatherApplied clears. Many of the event methods at the end funnel into onCityChanged, which
 * starts NotifyService so the ongoing notification shows the current city.
 */
package com.dradenix.tcl.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.data.weather.Advertisement;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.service.NotifyService;
import com.dradenix.tcl.service.WeatherUpdateService;
import com.dradenix.tcl.util.log.MojiLog;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 通用工具：字符串判断、点击防抖、网络与设备信息、状态栏、时间文字等
 */
public final class Util {
    private static final String TAG = "Util";

    /** 默认的两次点击最小间隔（毫秒） */
    private static final long CLICK_INTERVAL = 1000L;
    /** 超过这个天数的发布时间显示为“已过期” */
    private static final int PUBLISH_DAYS_MAX = 3;

    /**
     * Shared by every caller of canClick. It starts at 0, so the first click is always accepted.
     */
    private static long lastClickTime = 0;
    /**
     * Set by onWeatherUpdated, cleared by onWeatherApplied, and read through isForceRefresh.
     */
    private static boolean forceRefresh = false;

    private Util() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Text with something besides blanks in it.
     */
    public static boolean isValidText(String str) {
        // A string of only spaces, such as "  ", counts as not valid.
        return str != null && str.trim().length() > 0;
    }

    public static boolean isValidUrl(String url) {
        return isNotEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static boolean isNumeric(String str) {
        // Empty text is not numeric. There is no sign or decimal point, so "-1" and "1.5" return
        // false.
        if (isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Character.isDigit also accepts digits from scripts other than ASCII.
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * "1" or "0", as event parameters carry switches.
     */
    public static String booleanToString(boolean value) {
        return value ? "1" : "0";
    }

    /**
     * 城市名去掉首尾空白；null 视为空串
     */
    public static String normalizeCityName(String cityName) {
        return cityName == null ? "" : cityName.trim();
    }

    // ------------------------------------------------------------------ 点击防抖

    public static boolean canClick() {
        return canClick(CLICK_INTERVAL);
    }

    /**
     * One gate for every button: true when at least intervalMs has passed since the last allowed
     * click, which this call then records.
     */
    public static synchronized boolean canClick(long intervalMs) {
        // A rejected click is not recorded, so it does not extend the wait. With 1000 ms, clicks
        // at 0, 400 and 1000 ms are accepted, rejected and accepted.
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= intervalMs) {
            lastClickTime = now;
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ 屏幕与窗口

    public static int getScreenWidth() {
        return UiUtil.getScreenWidth();
    }

    public static int getScreenHeight() {
        return UiUtil.getScreenHeight();
    }

    /**
     * WVGA (800 px high) or smaller.
     */
    public static boolean isSmallScreen() {
        // The result depends on UiUtil's height in pixels; 480x800 counts as small and 720x1280
        // does not.
        return getScreenHeight() <= 800;
    }

    /**
     * 透明状态栏从 4.4 起可用
     */
    public static boolean isTranslucentStatusBarSupported() {
        return ImmersiveStatusBar.isTranslucentSupported();
    }

    /**
     * A soft navigation bar takes part of the real display height.
     */
    public static boolean hasNavigationBar(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        // getRealMetrics includes the areas taken by system bars and getMetrics does not. A
        // navigation bar on the side in landscape shows as a width gap instead of a height gap.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        return real.heightPixels > usable.heightPixels || real.widthPixels > usable.widthPixels;
    }

    /**
     * Detail screens under a translucent status bar: the content root keeps clear of the status
     * bar through the system window insets.
     */
    public static void initWindowStyle(Activity activity) {
        if (Gl.isMiuiV6() || isTranslucentStatusBarSupported()) {
            // The content view must already be set, or there is no child and nothing changes.
            // fitsSystemWindows on that first child pads it by the status bar inset.
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            if (content != null && content.getChildCount() > 0) {
                content.getChildAt(0).setFitsSystemWindows(true);
            }
        }
    }

    public static void setDefaultBackground(Activity activity) {
        activity.getWindow().getDecorView().setBackgroundResource(R.drawable.blue_bkg);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        // If nothing has focus, the decor view still supplies a window token for the hide request.
        View target = focus != null ? focus : activity.getWindow().getDecorView();
        if (imm != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    /**
     * Measures, lays out and draws a view that need not be attached. Null when it has no size or
     * drawing fails.
     */
    public static Bitmap createBitmapFromView(View view) {
        try {
            // Unspecified specs let the view take the size it wants, so a view with no content
            // measures 0 and returns null below.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            if (width <= 0 || height <= 0) {
                return null;
            }
            // Layout must come before draw so that child views have their positions.
            view.layout(0, 0, width, height);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            return bitmap;
        } catch (Exception e) {
            MojiLog.warn(TAG, "createBitmapFromView failed", e);
            return null;
        }
    }

    /**
     * Null locale means the system default.
     */
    public static void updateLocale(Resources resources, Locale locale) {
        Configuration config = resources.getConfiguration();
        // The configuration object from the resources is changed in place and then applied with
        // updateConfiguration.
        config.locale = locale == null ? Locale.getDefault() : locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    // ------------------------------------------------------------------ 进程与设备

    /**
     * The running process's name, e.g. "com.dradenix.tcl:pushservice", or null when unknown.
     */
    public static String getProcessName(Context context) {
        // The process is found by matching its own pid in the running-process list. From API 28,
        // Application.getProcessName is the fallback when the list lacks it.
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        return null;
    }

    /**
     * True when this app's process is the foreground process.
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only the process named exactly after the package counts, so a secondary ":name"
            // process in the foreground gives false.
            if (packageName.equals(info.processName)
                    && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * The device id from the phone, or "" without READ_PHONE_STATE or where the platform keeps it
     * from apps.
     */
    public static String getImei(Context context) {
        // The permission is checked first so that a missing grant returns "" without an exception.
        // The catch covers platforms that throw even when the permission is granted.
        if (context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            MojiLog.warn(TAG, "getImei", e);
            return "";
        }
    }

    /**
     * The IMEI, or the Android id when there is none.
     */
    public static String getDeviceIdentifier(Context context) {
        // Falls back to ANDROID_ID when there is no IMEI; the result is never null.
        String id = getImei(context);
        if (isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

    public static boolean isCdma(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA;
    }

    /**
     * Cell data cannot be read without a GSM radio or without a location permission.
     */
    public static boolean isCellLocationDisabled(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Phones that are not GSM, such as CDMA or no radio, count as disabled whatever the
        // permissions. Otherwise the result is true only when both fine and coarse location are
        // denied.
        if (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_GSM) {
            return true;
        }
        return context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED
                && context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isGpsEnabled() {
        LocationManager lm = (LocationManager) Gl.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Notification icons are white on a transparent ground from Android 5.0.
     */
    public static boolean useTransparentIcon() {
        return Build.VERSION.SDK_INT >= 21;
    }

    /**
     * MIUI and Flyme draw notification icons without their own ground.
     */
    public static boolean isSpecialRom() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER) || "Meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    // ------------------------------------------------------------------ 网络

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(Gl.getAppContext());
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiNetwork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * "WIFI", "2G", "3G", "4G", "5G", or "" when there is no connection or the type is unknown.
     */
    public static String getNetworkTypeName(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "";
        }
        // Radio subtypes are grouped by generation, and an unknown subtype gives "".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "";
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * The first IPv4 address of an interface other than loopback, or "".
     */
    public static String getIpAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // An address of 4 bytes is IPv4, while IPv6 has 16. Interfaces are checked in
                    // the order the platform lists them, and any exception gives "".
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            MojiLog.warn(TAG, "getIpAddress", e);
        }
        return "";
    }

    // ------------------------------------------------------------------ 功能开关

    /**
     * Ad files may be downloaded: no policy here forbids it.
     */
    public static boolean isDownloadForbidden() {
        // Each switch in this section returns a constant, so every branch that checks one always
        // goes the same way.
        return false;
    }

    /**
     * The wind icon follows the wind direction; the plain icon is not forced.
     */
    public static boolean useDefaultWindIcon() {
        return false;
    }

    /**
     * The notification's bottom background is recoloured with the top one.
     */
    public static boolean isBottomBackgroundHidden() {
        return false;
    }

    /**
     * The notification colour settings are offered.
     */
    public static boolean isNotifyColorHidden() {
        return false;
    }

    /**
     * Pages that allow sharing show the share button.
     */
    public static boolean isShareDisabled() {
        return false;
    }

    // ------------------------------------------------------------------ 时间

    /**
     * start <= now <= end, all in epoch millis.
     */
    public static boolean isInTimeRange(long start, long end) {
        long now = System.currentTimeMillis();
        // Both ends are included, and a start later than the end always gives false.
        return start <= now && now <= end;
    }

    /**
     * Calendar.DAY_OF_WEEK (1 = Sunday) to the weekday name of R.array.week_array; "" outside
     * 1..7.
     */
    public static String getDayOfWeekName(int dayOfWeek) {
        String[] names = Gl.getAppContext().getResources().getStringArray(R.array.week_array);
        // Checking against the array length keeps a shorter resource array from being read past
        // its end.
        if (dayOfWeek < 1 || dayOfWeek > names.length) {
            return "";
        }
        return names[dayOfWeek - 1];
    }

    /**
     * 语音播报时段：1 早晨(5-9点) 2 上午(9-12) 3 中午(12-14) 4 下午(14-18) 5 傍晚(18-20)
     * 6 晚上(20-24)，0 点到 5 点为 0（不播报）
     */
    public static int getVoicePeriod() {
        // The hour comes from the device's default time zone; for example 13:30 gives 3, and 03:00
        // gives 0.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour >= 5 && hour < 9) {
            return 1;
        } else if (hour >= 9 && hour < 12) {
            return 2;
        } else if (hour >= 12 && hour < 14) {
            return 3;
        } else if (hour >= 14 && hour < 18) {
            return 4;
        } else if (hour >= 18 && hour < 20) {
            return 5;
        } else if (hour >= 20) {
            return 6;
        }
        return 0;
    }

    /**
     * How long ago weather was published, in the city's time zone: "" for no time, then
     * R.string.ago_publish_just (under a minute), ago_publish_minute (%d minutes), ago_publish_today
     * (%s = HH:mm), ago_publish_yesterday (%s = HH:mm), ago_publish_days (%d days, up to
     * PUBLISH_DAYS_MAX), else ago_publish_out.
     */
    public static String getPublishTimeText(long publishMillis, String timeZone) {
        // A time of zero or less means there is no publish time.
        if (publishMillis <= 0) {
            return "";
        }
        Resources res = Gl.getAppContext().getResources();
        long now = System.currentTimeMillis();
        // A publish time in the future counts as zero elapsed, so it shows as just published
        // instead of a negative number of minutes.
        long diff = Math.max(0, now - publishMillis);
        if (diff < 60 * 1000L) {
            return res.getString(R.string.ago_publish_just);
        }
        if (diff < 60 * 60 * 1000L) {
            // Minutes are whole minutes, rounded down; 125,000 ms gives 2.
            return String.format(res.getString(R.string.ago_publish_minute), diff / (60 * 1000L));
        }
        // The cutoff is (3 + 1) days, or 345,600,000 ms. Anything older is out of date without any
        // calendar math.
        if (diff > (PUBLISH_DAYS_MAX + 1) * 24 * 60 * 60 * 1000L) {
            return res.getString(R.string.ago_publish_out);
        }
        // TimeZone.getTimeZone gives GMT for an ID it does not know.
        TimeZone zone = isEmpty(timeZone) ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone);
        int days = daysBetween(publishMillis, now, zone);
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        hourFormat.setTimeZone(zone);
        String hourText = hourFormat.format(new Date(publishMillis));
        // Days are calendar days, not 24-hour spans. Published at 22:30, then viewed the next day
        // at 08:00, is 1 day and shows "yesterday 22:30". Published at 23:00 and viewed 81 hours
        // later is 4 days and falls through to out of date.
        if (days == 0) {
            return String.format(res.getString(R.string.ago_publish_today), hourText);
        } else if (days == 1) {
            return String.format(res.getString(R.string.ago_publish_yesterday), hourText);
        } else if (days <= PUBLISH_DAYS_MAX) {
            return String.format(res.getString(R.string.ago_publish_days), days);
        }
        return res.getString(R.string.ago_publish_out);
    }

    /**
     * Same text from a "yyyy-MM-dd HH:mm" time in the given zone; "" when it does not parse.
     */
    public static String getPublishTimeByDate(String dateTime, String timeZone) {
        if (isEmpty(dateTime)) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // The text is parsed in the same zone that getPublishTimeText formats it in, so the HH:mm
        // shown matches the input.
        format.setTimeZone(isEmpty(timeZone) ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone));
        try {
            return getPublishTimeText(format.parse(dateTime).getTime(), timeZone);
        } catch (ParseException e) {
            MojiLog.warn(TAG, "getPublishTimeByDate " + dateTime, e);
            return "";
        }
    }

    private static int daysBetween(long fromMillis, long toMillis, TimeZone zone) {
        Calendar from = Calendar.getInstance(zone);
        from.setTimeInMillis(fromMillis);
        Calendar to = Calendar.getInstance(zone);
        to.setTimeInMillis(toMillis);
        int days = 0;
        // && binds tighter than ||, so the loop steps forward while `from` is in an earlier year,
        // or the same year but an earlier day. Each step counts one midnight crossed; 23:50 to
        // 00:10 the next day is 1. A `from` later than `to` gives 0.
        while (from.get(Calendar.YEAR) < to.get(Calendar.YEAR)
                || from.get(Calendar.DAY_OF_YEAR) < to.get(Calendar.DAY_OF_YEAR)
                && from.get(Calendar.YEAR) == to.get(Calendar.YEAR)) {
            from.add(Calendar.DAY_OF_YEAR, 1);
            days++;
        }
        return days;
    }

    /**
     * True on the first app start of the day; MainActivity then stores today's date.
     */
    public static boolean isFirstLaunchToday() {
        // Only compares the dates; storing today's date is left to the caller.
        return !MojiDateUtil.todayString().equals(Gl.getLastCheckVersionAdDate());
    }

    /**
     * True once a day for each key: the first call of the day stores the date and returns true.
     */
    public static boolean isDailyTaskDue(String key) {
        // Today's date is stored before true is returned, so a second call on the same day returns
        // false even if the task itself failed.
        String today = MojiDateUtil.todayString();
        if (today.equals(Gl.getInfoByKey(key))) {
            return false;
        }
        Gl.setInfoByKey(key, today);
        return true;
    }

    // ------------------------------------------------------------------ 城市、链接与广告

    /**
     * The current city's name, or "" without one.
     */
    public static String getCity() {
        // The current city is the one at Gl.getLastForceCityIndex.
        CityWeatherInfo info = WeatherData.getCityInfo(Gl.getLastForceCityIndex());
        return info == null || info.mCityName == null ? "" : info.mCityName;
    }

    /**
     * A wap page opened in the browser gets the fixed-up url plus the current city and user
     * parameters.
     */
    public static String formatUrl(String url) {
        // A null url stays null, and a link that is not http(s) or a missing current city returns
        // the fixed link without parameters.
        String fixed = FixUrlUtil.fixUrl(url);
        CityWeatherInfo info = WeatherData.getCityInfo(Gl.getLastForceCityIndex());
        if (!isValidUrl(fixed) || info == null) {
            return fixed;
        }
        return UrlUtil.buildAdUrl(fixed, info);
    }

    /**
     * The sprite ad of the city, within its show time, with its background picture downloaded.
     */
    public static boolean hasSpriteAd(CityWeatherInfo cityInfo) {
        Advertisement.AdInfo ad = getAdInfo(cityInfo, Advertisement.TYPE_SPRITE_AD);
        // The image name is checked for presence before it is passed to needShowSprite.
        return ad != null && ad.item.image != null && isNotEmpty(ad.item.image.image)
                && ad.needShowSprite(ad.item.image.image);
    }

    /**
     * The sprite ad's icon, downloaded and within its show time, for a row of the city's alerts.
     */
    public static boolean hasAlertSpriteAd(CityWeatherInfo cityInfo, int position) {
        // A row index outside the city's alert list returns false before the ad is looked up.
        if (cityInfo == null || cityInfo.mWeatherAlertInfoList == null || position < 0
                || position >= cityInfo.mWeatherAlertInfoList.size()) {
            return false;
        }
        Advertisement.AdInfo ad = getAdInfo(cityInfo, Advertisement.TYPE_SPRITE_AD);
        return ad != null && ad.needShowSprite(ad.item.icon);
    }

    /**
     * The city's own coupon, within its show time, with its icon downloaded.
     */
    public static boolean hasLocalCoupon(CityWeatherInfo cityInfo) {
        Advertisement.AdInfo ad = getAdInfo(cityInfo, Advertisement.TYPE_COUPON_AD);
        return ad != null && ad.needShowCoupon();
    }

    private static Advertisement.AdInfo getAdInfo(CityWeatherInfo cityInfo, String position) {
        if (cityInfo == null || cityInfo.mAdvertisement == null) {
            return null;
        }
        Advertisement.AdInfo ad = cityInfo.mAdvertisement.getAdInfo(position);
        // An ad with no item counts as no ad, so callers can use ad.item directly.
        return ad == null || ad.item == null ? null : ad;
    }

    // ------------------------------------------------------------------ 场景与通知

    /**
     * Set when a city's weather was updated, so the weather scene is rebuilt once even for an
     * unchanged weather type.
     */
    public static boolean isForceRefresh() {
        return forceRefresh;
    }

    /**
     * 主界面某页城市的天气更新了（下拉刷新、自动或手动更新）：场景重画，常驻通知栏显示新的天气
     */
    public static void onWeatherUpdated(Context context) {
        // The flag is set before NotifyService is started.
        forceRefresh = true;
        onCityChanged(context);
    }

    public static void onWeatherApplied(Context context) {
        forceRefresh = false;
    }

    /**
     * AQI notification for the current city, at most once a day.
     */
    public static void checkAqi(Context context) {
        NotificationUtil.showAqiNotification(Gl.getLastForceCityIndex());
    }

    /**
     * Keeps the city list as it now stands.
     */
    public static void saveCityState(Context context) {
        Gl.saveCityWeathers();
    }

    /**
     * 启动完成（MainActivity.showSplashOrAd）：常驻通知栏显示当前城市
     */
    public static void onStartupFinished() {
        onCityChanged(Gl.getAppContext());
    }

    public static void initOnStartup() {
        // 开机或升级后系统已清除闹钟, 重新排好自动更新
        WeatherUpdateService.reschedule();
    }

    /**
     * 升级后（PackageReceiver）：用新版本的布局重画常驻通知栏
     */
    public static void onAppUpgraded(Context context) {
        onCityChanged(context);
    }

    /**
     * Wi-Fi 打开 2.5 秒后（MojiReceiver 的 wifiUpdateTask）：连上网就更新天气
     */
    public static void onWifiEnabled() {
        // Connectivity is checked only once, at call time; if there is no network yet, nothing is
        // retried here.
        if (isNetworkAvailable(Gl.getAppContext())) {
            WeatherUpdateService.startUpdate();
        }
    }

    /**
     * UpdateSplashService 更新了当前城市的天气和开屏列表：常驻通知栏显示新的天气
     */
    public static void notifySplashUpdated() {
        onCityChanged(Gl.getAppContext());
    }

    /**
     * 当前显示的城市变了（MainFragment 换页后）：常驻通知栏跟着显示它（NotifyService 自己看开关）。
     * 推送订阅和小部件在 MainActivity.onStop 里跟着当前城市更新
     */
    public static void onCityChanged(Context context) {
        // Every notification refresh above funnels into this call. Starting a service that is
        // already running delivers another start command instead of creating a second instance.
        context.startService(new Intent(context, NotifyService.class));
    }

    /**
     * 城市列表变了（AddCityFragment 加了城市）：没有城市时通知栏显示无城市的布局，所以重画
     */
    public static void markCityListChanged(Context context) {
        onCityChanged(context);
    }

    /**
     * 首次定位成功（AddCityFragment.handleLocateResult）：定位城市成为当前城市，通知栏显示它
     */
    public static void markLocateSuccess(Context context) {
        onCityChanged(context);
    }
}

/*
 * Formats, parses and compares dates. Formatting and parsing mostly go through SimpleDateFormat
 * objects cached per pattern, or per pattern and locale, each held in a ThreadLocal whose get
 * supplies the formatter for the calling thread; daysBetween builds its own formatter. The day
 * checks compare year, month and day fields of Calendar instances. formatRefreshTime combines
 * those checks with resource strings to build a refresh label.
 */
package com.dradenix.tcl.util;

import com.dradenix.tcl.R;
import com.dradenix.tcl.util.log.MojiLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class MojiDateUtil {
    private final static Object LOCK = new Object();
    private static Map<String, ThreadLocal<SimpleDateFormat>> formatCache = new HashMap<String, ThreadLocal<SimpleDateFormat>>();
    /**
     * Holds the last date parsed by parseDateTimeMillis. When a parse fails, that method returns
     * this earlier value, which starts as the time the class was loaded.
     */
    public static Date parsedDate = new Date();


    /**
     * Keyed by pattern and locale in the same map as getFormatter, so a pattern used with several
     * locales, or also without one, gets one formatter for each.
     */
    private static SimpleDateFormat getLocaleFormatter(String pattern, Locale locale) {
        // For example, pattern "MMM dd" with Locale.US gives the key "MMM dd|en_US".
        String key = pattern + "|" + locale;
        ThreadLocal<SimpleDateFormat> local = formatCache.get(key);
        if (local == null) {
            // The second lookup under LOCK stops two threads that both missed from each creating
            // and storing a ThreadLocal for the same key.
            synchronized (LOCK) {
                local = formatCache.get(key);
                if (local == null) {
                    MojiLog.debug("DateFormatUtil", "put new sdf of pattern " + pattern + " to map");
                    local = new LocaleDateFormatThreadLocal(pattern, locale);
                    formatCache.put(key, local);
                }
            }
        }

        return local.get();
    }

    /**
     * 返回pattern对应的SimpleDateFormat对象，如果缓存的Map中有则返回，没有
     * 则put到缓存的Map中
     *
     * @param pattern
     * @return 对应pattern的SimpleDateFormat对象
     */

    private static SimpleDateFormat getFormatter(String pattern) {
        ThreadLocal<SimpleDateFormat> local = formatCache.get(pattern);
        if (local == null) {
            synchronized (LOCK) {
                local = formatCache.get(pattern);
                if (local == null) {
                    MojiLog.debug("DateFormatUtil", "put new sdf of pattern " + pattern + " to map");
                    local = new PatternDateFormatThreadLocal(pattern);
                    formatCache.put(pattern, local);
                }
            }
        }
        return local.get();
    }

    /**
     * 获取指定日期毫秒值
     *
     * @param dateTimeStr
     *            日期字符串
     * @return 毫秒值
     */
    public static long parseDateMillis(String dateTimeStr ) {
        // The calendar starts at the current time, so an unparsable string returns now instead of
        // failing. Only the yyyy-MM-dd part is read, which gives midnight in the formatter's time
        // zone.
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(parseDate(dateTimeStr, "yyyy-MM-dd"));
            MojiLog.debug("chao", "parseData1:" + calendar.getTime().toString());
            MojiLog.debug("chao", "parseData2:" + calendar.getTimeInMillis());
            MojiLog.debug("chao", "parseData3:" + dateTimeStr);
        } catch (Exception e) {
            MojiLog.error("MojiDateUtil", "", e);
        }
        return calendar.getTimeInMillis();
    }

    public static String formatDate(Date date, String pattern) {
        return getFormatter(pattern).format(date);
    }

    /**
     * A null locale falls back to the locale-less formatter for the same pattern.
     */
    public static String formatDateWithLocale(Date date, String pattern, Locale locale) {
        if(locale != null){
            return getLocaleFormatter(pattern, locale).format(date);
        }
        return getFormatter(pattern).format(date);
    }

    public static Date parseDate(String source, String pattern) throws ParseException {
        return getFormatter(pattern).parse(source);
    }

    /**
     * Changes the formatter that getFormatter returns for this pattern on the calling thread.
     * Later formatDate and parseDate calls with that pattern on the same thread use the new zone;
     * formatters for other patterns, and those from getLocaleFormatter, keep their own zone.
     */
    public static void setFormatTimeZone(TimeZone timeZone, String pattern) {
        getFormatter(pattern).setTimeZone(timeZone);
    }

    public static long nowMillis() {
        return new Date().getTime();
    }

    /**
     * 获取指定日期毫秒值
     *
     * @param dateStr
     *            日期字符串
     * @return 毫秒值
     */
    public static long parseDateTimeMillis(String dateStr) {
        // An unparsable string leaves parsedDate unchanged, so the returned millis belong to
        // whatever date was parsed last.
        try {
            parsedDate = parseDate(dateStr, "yyyy-MM-dd HH:mm");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsedDate.getTime();
    }

    public static String formatMonthDay(long millis) {
        return formatDate(new Date(millis), "M月d日");
    }

    public static String formatMonthDayEn(long millis) {
        return formatDate(new Date(millis), "MMM dd");
    }

    public static boolean isToday(Date date) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(new Date());
        cal2.setTime(date);
        boolean result = false;
        if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) && cal1.get(Calendar.DATE) == cal2.get(Calendar.DATE)) {
            result = true;
        }
        return result;
    }

    public static boolean isTodayInZone(Date date, String timeZone) {
        if (date == null || Util.isEmpty(timeZone)) {
            return false;
        }
        boolean result = false;
        // TimeZone.getTimeZone returns GMT for an unknown ID, so both dates are then compared in
        // GMT.
        TimeZone timeZone2 = TimeZone.getTimeZone(timeZone);
        Calendar cal1 = Calendar.getInstance(timeZone2);
        Calendar cal2 = Calendar.getInstance(timeZone2);
        cal1.setTime(new Date());
        cal2.setTime(date);

        if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) && cal1.get(Calendar.DATE) == cal2.get(Calendar.DATE)) {
            result = true;
        }
        return result;
    }

    public static boolean isYesterday(Date date) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        // Treats yesterday as exactly 24 hours before now, then matches by calendar day in the
        // default zone.
        cal1.setTime(new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000));
        cal2.setTime(date);
        boolean result = false;
        if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) && cal1.get(Calendar.DATE) == cal2.get(Calendar.DATE)) {
            result = true;
        }
        return result;
    }

    public static boolean isThisYear(Date date) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(new Date());
        cal2.setTime(date);
        boolean result = false;
        if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) {
            result = true;
        }
        return result;
    }


    /**
     * 将传入的日期转化为可读信息
     *
     * @param dtm
     *            日期
     * @return
     */
    public static String formatRefreshTime(Date dtm) {
        String timeStr = null;
        // Dates in the current year are narrowed further to today, yesterday or another day; dates
        // in any other year get the full year-month-day form.
        if (isThisYear(dtm)) {
            if (isToday(dtm)) {
                long another = dtm.getTime();
                // A date later than now gives a negative gap, which takes the first branch.
                long delts = System.currentTimeMillis() - another;
                if (delts <= 1 * 60 * 1000) { // 如果小于1分钟，显示刚刚刷新
                    timeStr = ResUtil.getString2(R.string.just_refresh);
                } else if (delts <= 1 * 60 * 60 * 1000) {
                    // Minutes are truncated: a gap of 150000 ms gives 150000 / 60000 = 2.
                    timeStr = delts / (1 * 60 * 1000) + ResUtil.getString2(R.string.short_minute_ago_msg) + ResUtil.getString2(R.string.update);
                } else {
                    timeStr = ResUtil.getString2(R.string.today) + " " + formatDate(dtm, "HH:mm") + " " + ResUtil.getString2(R.string.update);
                }

            } else if (isYesterday(dtm)) {
                timeStr = ResUtil.getString2(R.string.yesterday) + " " + formatDate(dtm, "HH:mm") + " " + ResUtil.getString2(R.string.update);
            } else {
                timeStr = formatDate(dtm, "M月d日 HH:mm") + " " + ResUtil.getString2(R.string.update);
            }
        } else {
            timeStr = formatDate(dtm, "yyyy年M月d日 HH:mm") + " " + ResUtil.getString2(R.string.update);
        }

        return timeStr;
    }

    public static String todayString() {
        Date today = new Date();
        return formatDay(today);
    }

    public static String formatDay(Date date) {
        // A null date gives an empty string instead of throwing.
        return date != null ? formatDate(date, "yyyy-MM-dd") : "";
    }
    
    /**
     * Parses both yyyy/MM/dd strings at midnight in the given zone and divides the millisecond
     * difference by 86400000, truncating toward zero. So date2 one day after date1 gives 1, and
     * one day before gives -1. A malformed string throws ParseException.
     */
    public static int daysBetween(String date1,String date2,TimeZone timeZone)
    throws ParseException {
    	SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy/MM/dd",Locale.getDefault());
    	myFormatter.setTimeZone(timeZone);
    	Date date = myFormatter.parse(date1);
    	Date mydate = myFormatter.parse(date2);
    	Calendar cal = Calendar.getInstance();
    	cal.setTime(date);
    	Calendar cali = Calendar.getInstance();
    	cali.setTime(mydate);
    	long time1 = cal.getTimeInMillis();
    	long time2 = cali.getTimeInMillis();
    	long between_days=(time2-time1)/(1000*3600*24);
    	return (int)between_days;
    }

}

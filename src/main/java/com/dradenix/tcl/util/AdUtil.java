/*
 * Keeps one shared instance that records the local midnight of the day a report is requested, then
 * runs an AdCheckTask on a new thread; the task is given this instance and can read the date back
 * through the synchronized getter.
 */
package com.dradenix.tcl.util;

import com.dradenix.tcl.util.log.MojiLog;

import java.util.Calendar;
import java.util.Date;

/**
 * 天气更新成功后的状态上报：每天第一次更新时上报一次（见 AdCheckTask）
 */
public class AdUtil {

    private static AdUtil sInstance;

    /**
     * Holds epoch zero until the first requestAd. Both reads and writes take this object's lock
     * because the report thread reads the value.
     */
    private Date mStartDate = new Date(0);

    private AdUtil() {
    }

    public static synchronized AdUtil getInstance() {
        if (sInstance == null) {
            sInstance = new AdUtil();
        }
        return sInstance;
    }

    /**
     * 以今天 0 点为日期，在后台线程上报
     */
    public void requestAd(int cityId) {
        MojiLog.debug("AdUtil", "requestAd cityId = " + cityId);
        // A call at 14:35 gives 00:00:00.000 of that same day, in the default time zone.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        synchronized (this) {
            mStartDate = today.getTime();
        }
        new Thread(new AdCheckTask(this)).start();
    }

    /**
     * 本次上报的日期（当天 0 点）
     */
    public synchronized Date getStartDate() {
        return mStartDate;
    }
}

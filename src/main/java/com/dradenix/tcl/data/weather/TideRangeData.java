/*
 * Describes one high or low tide as a serializable bean with a display time, a calendar date, a
 * height in centimetres and a server timestamp in seconds.
 */
package com.dradenix.tcl.data.weather;

import java.io.Serializable;

/**
 * 一次高潮或低潮
 */
public class TideRangeData implements Serializable {

    private static final long serialVersionUID = 1L;

    // 显示时间 "HH:mm"
    private String Date;
    // 日期 "yyyy-MM-dd"
    private String DayDate;
    // 潮高（厘米）
    private int Level;
    // 服务器时间戳（秒）
    private long Time;

    /**
     * Returns the HH:mm display time, not the day; the day itself comes from getDayDate.
     */
    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getDayDate() {
        return DayDate;
    }

    public void setDayDate(String dayDate) {
        DayDate = dayDate;
    }

    public int getLevel() {
        return Level;
    }

    public void setLevel(int level) {
        Level = level;
    }

    public long getTime() {
        return Time;
    }

    public void setTime(long time) {
        Time = time;
    }
}

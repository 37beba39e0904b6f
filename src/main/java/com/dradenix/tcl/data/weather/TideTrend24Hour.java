/*
 * Describes one point of the 24-hour tide curve as a serializable bean: a server timestamp, a date
 * and hour label, the height, a reference sea level, and a label set only on high or low water
 * points.
 */
package com.dradenix.tcl.data.weather;

import java.io.Serializable;

/**
 * 潮汐 24 小时曲线上的一个点
 */
public class TideTrend24Hour implements Serializable {

    private static final long serialVersionUID = 1L;

    // 服务器时间戳（秒）
    private long time;
    private String date;
    // 曲线上显示的时间标签
    private String hour;
    // 潮高（厘米）
    private int level;
    // 基准潮高（米）
    private float seaLevel;
    // 高潮/低潮标签，普通点为 null
    private String content;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Units differ from getLevel: this value is in metres while level is in centimetres, so a
     * level of 150 is on the same scale as a seaLevel of 1.5.
     */
    public float getSeaLevel() {
        return seaLevel;
    }

    public void setSeaLevel(float seaLevel) {
        this.seaLevel = seaLevel;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

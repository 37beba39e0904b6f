/*
 * Holds one weather alert in public fields for text, icon, times, level and issuer, and supplies
 * AlertComparator to order a list of alerts for display.
 */
package com.dradenix.tcl.data.weather;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 天气预警
 */
public class WeatherAlertInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    // 预警详情
    public String mAlertDetailInfo = "";
    // 预警图标 id（数字字符串）
    public String mAlertIconId = "";
    // 发布时间（毫秒）
    public long mPublicTime = 0;
    // 结束时间（毫秒）
    public long mEndTime = 0;
    // 预警标题
    public String mAlertDescription = "";
    /**
     * Read only by AlertComparator, where the larger number sorts first.
     */
    public int mAlertLevel = 0;
    // 发布单位
    public String mPublishSector = "";

    /**
     * 级别高的在前，同级别时发布晚的在前
     */
    public static class AlertComparator implements Comparator<WeatherAlertInfo> {
        @Override
        public int compare(WeatherAlertInfo lhs, WeatherAlertInfo rhs) {
            // Level decides first and publish time only breaks ties, so of two alerts with levels
            // 3 and 2 the level-3 one leads even if it was published earlier; equal level and
            // equal time give 0.
            if (lhs.mAlertLevel != rhs.mAlertLevel) {
                return lhs.mAlertLevel > rhs.mAlertLevel ? -1 : 1;
            }
            if (lhs.mPublicTime != rhs.mPublicTime) {
                return lhs.mPublicTime > rhs.mPublicTime ? -1 : 1;
            }
            return 0;
        }
    }
}

/*
 * Formats a message timestamp with a pattern chosen by how recent it is, using MojiDateUtil's day
 * checks.
 */
package com.dradenix.tcl.util;

import com.dradenix.tcl.R;

import java.util.Date;

/**
 * 消息时间的显示：今天只显示时分，昨天加“昨天”，今年显示月日，更早显示年月日
 */
public final class DateShowUtil {

    private DateShowUtil() {
    }

    public static String formatTime(long millis) {
        Date date = new Date(millis);
        // The ranges are checked nearest first and the first match wins. A time from an earlier
        // year falls through to the full pattern with the year.
        if (MojiDateUtil.isToday(date)) {
            return MojiDateUtil.formatDate(date, "HH:mm");
        } else if (MojiDateUtil.isYesterday(date)) {
            return ResUtil.getString2(R.string.yesterday) + " " + MojiDateUtil.formatDate(date, "HH:mm");
        } else if (MojiDateUtil.isThisYear(date)) {
            return MojiDateUtil.formatDate(date, "MM-dd HH:mm");
        }
        return MojiDateUtil.formatDate(date, "yyyy-MM-dd HH:mm");
    }
}

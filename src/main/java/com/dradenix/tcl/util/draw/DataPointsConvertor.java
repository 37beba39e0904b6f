/*
 * Turns parsed weather data into the DataPoint lists that the curve views draw, with one public
 * builder per curve kind: hourly temperature and wind, air quality, tide, and multi-day high and
 * low. Both hourly builders share toHourPoints. It first collects one value per usable hour, with
 * the live data replacing the hour that holds the present time. It then emits the points and slips
 * sunrise and sunset entries in after the hour they fall in, each interpolated toward the next
 * hour. Temperatures and speeds are converted to the user's current unit through UNIT_TEMP and
 * UNIT_SPEED before they become y values. getValueRange and indexOfLabel let callers scale a
 * finished list and find a labelled point in it.
 */
package com.dradenix.tcl.util.draw;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.data.draw.DataPoint;
import com.dradenix.tcl.data.draw.FloatPoint;
import com.dradenix.tcl.data.enumdata.UNIT_SPEED;
import com.dradenix.tcl.data.enumdata.UNIT_TEMP;
import com.dradenix.tcl.data.weather.PMInfo;
import com.dradenix.tcl.data.weather.TideTrend24Hour;
import com.dradenix.tcl.data.weather.WeatherDayDetailInfo;
import com.dradenix.tcl.data.weather.WeatherMainInfo;
import com.dradenix.tcl.data.weather.WeatherTrendInfo;
import com.dradenix.tcl.util.MojiDateUtil;
import com.dradenix.tcl.util.ResUtil;
import com.dradenix.tcl.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

/**
 * 把天气数据转换为曲线的数据点
 * <p>
 * Every curve uses x = point index (0, 1, 2 ...), because CurveDrawer places a point at
 * x * pointSpacing. The meaning of the strings per curve type:
 * <ul>
 * <li>HOUR24: xContent = hour label ("HH:mm", the "now" string, or the sun time), dataContent =
 * temperature text, extraContent = weather id (1001/1002 = sunrise/sunset)</li>
 * <li>WIND: xContent as HOUR24, dataContent = wind text, windDirection = direction text
 * (1001/1002 = sunrise/sunset)</li>
 * <li>AQI: xContent = hour label, dataContent = date label</li>
 * <li>TIDE: xContent = hour label, dataContent = high/low tide label, extraContent = sea level (m)</li>
 * <li>DAYS_UP / DAYS_DOWN: xContent = "first;second" line texts, dataContent = temperature text,
 * extraContent = weather id</li>
 * </ul>
 */
public class DataPointsConvertor {

    /** 日出、日落图标的编号（CurveDrawer 的 ICON_1001 / ICON_1002） */
    private static final String SUNRISE = "1001";
    private static final String SUNSET = "1002";
    /**
     * One hour in milliseconds. An hourly entry covers [mPredictDate, mPredictDate + HOUR_MILLIS)
     * when deciding which entry holds the present time.
     */
    private static final long HOUR_MILLIS = 3600 * 1000L;
    /** 多天预报中没有温度时的值 */
    private static final int NO_TEMPERATURE = 100;

    /**
     * 数据点 y 值的范围：x 为最小值，y 为最大值。相等时最大值加 1，保证曲线有高度
     */
    public static FloatPoint getValueRange(Vector<DataPoint> points) {
        if (points == null || points.size() == 0) {
            return new FloatPoint(0, 0);
        }
        // Seeds min and max from the first point rather than from fixed extremes, so any sign or
        // scale works; y values 4, -2, 7 end the loop at (-2, 7).
        float min = points.get(0).getY();
        float max = min;
        for (DataPoint p : points) {
            if (p.getY() < min) {
                min = p.getY();
            }
            if (p.getY() > max) {
                max = p.getY();
            }
        }
        if (max == min) {
            max = min + 1;
        }
        return new FloatPoint(min, max);
    }

    /**
     * 第一个 xContent 等于 label 的点的序号，没有时返回 -1
     */
    public static int indexOfLabel(List<DataPoint> points, String label) {
        if (points == null || label == null) {
            return -1;
        }
        // Linear scan from the start, so with duplicate labels the earliest point wins.
        for (int i = 0; i < points.size(); i++) {
            if (label.equals(points.get(i).getXContent())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 24小时温度曲线的数据点
     *
     * @param main     实况（"现在"那一点取实况温度和天气）
     * @param hours    逐小时预报
     * @param sunrise  日出时间 "HH:mm"，插在所在小时之后
     * @param sunset   日落时间 "HH:mm"
     * @param timezone 城市时区
     */
    public static Vector<DataPoint> toHour24Points(WeatherMainInfo main, List<WeatherDayDetailInfo> hours,
                                                   String sunrise, String sunset, String timezone) {
        return toHourPoints(main, hours, sunrise, sunset, timezone, false);
    }

    /**
     * 24小时风向风速曲线的数据点，参数同 toHour24Points
     */
    public static Vector<DataPoint> toWindPoints(WeatherMainInfo main, List<WeatherDayDetailInfo> hours,
                                                 String sunrise, String sunset, String timezone) {
        return toHourPoints(main, hours, sunrise, sunset, timezone, true);
    }

    /**
     * One entry per hour (the hour holding the present time labelled "now" and valued from the
     * live data), then a sunrise and a sunset entry after the hour they fall in, valued between
     * that hour and the next one. When every hour lies ahead, a "now" entry from the live data
     * comes first.
     */
    private static Vector<DataPoint> toHourPoints(WeatherMainInfo main, List<WeatherDayDetailInfo> hours,
                                                  String sunrise, String sunset, String timezone, boolean wind) {
        Vector<DataPoint> points = new Vector<DataPoint>();
        if (hours == null || hours.size() == 0) {
            return points;
        }
        // An empty zone string falls back to the device zone. The same zone drives both the
        // "HH:mm" labels and the hour-of-day match against sunrise and sunset, so the two agree.
        TimeZone tz = Util.isEmpty(timezone) ? TimeZone.getDefault() : TimeZone.getTimeZone(timezone);
        MojiDateUtil.setFormatTimeZone(tz, "HH:mm");
        Calendar calendar = Calendar.getInstance(tz);
        // The clock is read once, so every hour is compared against the same instant.
        long now = System.currentTimeMillis();
        String nowLabel = ResUtil.getString2(R.string.now);

        // 先算出每小时的值，日出日落的值要用到下一小时
        List<WeatherDayDetailInfo> items = new ArrayList<WeatherDayDetailInfo>();
        List<Float> values = new ArrayList<Float>();
        int nowIndex = -1;
        boolean nowFromMain = false;
        // First pass: items and values grow in step, so index i refers to the same hour in both
        // lists. An hour whose value cannot be read is dropped entirely, and the hours after it
        // move up.
        for (WeatherDayDetailInfo h : hours) {
            // Only the first hour whose one-hour window contains now can become the "now" hour;
            // the nowIndex < 0 test stops a second match.
            boolean isNow = nowIndex < 0 && now >= h.mPredictDate && now < h.mPredictDate + HOUR_MILLIS;
            // The live value replaces the forecast for the now hour. If there is no live reading
            // (mainValue returns null), the forecast value is used and fromMain stays false, so
            // that point's texts also come from the hour.
            Float value = isNow && main != null ? mainValue(main, wind) : null;
            boolean fromMain = value != null;
            if (value == null) {
                value = hourValue(h, wind);
            }
            if (value == null) {
                continue;
            }
            if (isNow) {
                // nowIndex is a position in items, not in hours, because skipped hours never enter
                // items.
                nowIndex = items.size();
                nowFromMain = fromMain;
            }
            items.add(h);
            values.add(value);
        }
        if (items.size() == 0) {
            return points;
        }

        // When the first kept hour starts in the future, a separate "now" point built from live
        // data leads the curve at x 0 and shifts every forecast point right by one. No time is set
        // on this point, and nothing is added if the live value is missing.
        if (nowIndex < 0 && main != null && items.get(0).mPredictDate > now) {
            Float value = mainValue(main, wind);
            if (value != null) {
                DataPoint p = new DataPoint(points.size(), value);
                p.setXContent(nowLabel);
                fillFromMain(p, main, wind);
                points.add(p);
            }
        }

        // An empty sun time counts as already placed, so it never produces a point.
        boolean sunriseDone = Util.isEmpty(sunrise);
        boolean sunsetDone = Util.isEmpty(sunset);
        for (int i = 0; i < items.size(); i++) {
            WeatherDayDetailInfo h = items.get(i);
            float value = values.get(i);
            // x is the running size of points, so a leading "now" point and the sun points keep x
            // contiguous.
            DataPoint p = new DataPoint(points.size(), value);
            if (i == nowIndex) {
                p.setXContent(nowLabel);
                if (nowFromMain) {
                    fillFromMain(p, main, wind);
                } else {
                    fillFromHour(p, h, wind);
                }
            } else {
                p.setXContent(MojiDateUtil.formatDate(new Date(h.mPredictDate), "HH:mm"));
                fillFromHour(p, h, wind);
            }
            p.setTime(h.mPredictDate);
            points.add(p);

            // Hour of day in the city zone, compared with the hour part of the sun times.
            calendar.setTimeInMillis(h.mPredictDate);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // The last hour has no successor, so a sun point after it takes that hour's own value.
            float nextValue = i + 1 < values.size() ? values.get(i + 1) : value;
            // Each sun event is placed once, after the first kept hour whose hour of day matches.
            // An unparsable time gives -1 and never matches. When the hours span two days, only
            // the first matching hour gets the point.
            if (!sunriseDone && hourOf(sunrise) == hour) {
                points.add(sunPoint(points.size(), sunrise, SUNRISE, value, nextValue, wind));
                sunriseDone = true;
            }
            if (!sunsetDone && hourOf(sunset) == hour) {
                points.add(sunPoint(points.size(), sunset, SUNSET, value, nextValue, wind));
                sunsetDone = true;
            }
        }
        return points;
    }

    /**
     * 空气质量趋势的数据点；没有读数（aqi 小于 0）的小时跳过
     */
    public static Vector<DataPoint> convert(List<PMInfo.AqiTrend24Hour> trends) {
        Vector<DataPoint> points = new Vector<DataPoint>();
        if (trends == null) {
            return points;
        }
        for (PMInfo.AqiTrend24Hour trend : trends) {
            // Null entries and negative readings are skipped, and x counts only the kept points,
            // so the curve closes up instead of leaving holes.
            if (trend == null || trend.aqi < 0) {
                continue;
            }
            DataPoint p = new DataPoint(points.size(), trend.aqi);
            p.setXContent(trend.hour);
            p.setDataContent(trend.date);
            points.add(p);
        }
        return points;
    }

    /**
     * 潮汐曲线的数据点：y 为潮高（米），第一个点的扩展数据带海平面高度（米）
     */
    public static Vector<DataPoint> convertTideData(List<TideTrend24Hour> trends) {
        Vector<DataPoint> points = new Vector<DataPoint>();
        if (trends == null) {
            return points;
        }
        for (TideTrend24Hour trend : trends) {
            // The level is divided by 100, so a level of 250 gives y 2.5.
            DataPoint p = new DataPoint(points.size(), trend.getLevel() / 100f);
            p.setXContent(trend.getHour());
            p.setDataContent(trend.getContent());
            // CurveDrawer reads the sea level from the first point only, and every other point's
            // extra content as a weather icon id
            if (points.isEmpty()) {
                p.setExtraContent(String.valueOf(trend.getSeaLevel()));
            }
            // getTime is taken as seconds and multiplied up to milliseconds, the same scale the
            // hourly builders use for mPredictDate.
            p.setTime(trend.getTime() * 1000L);
            points.add(p);
        }
        return points;
    }

    /**
     * 多天预报曲线的数据点
     *
     * @param trends     多天预报
     * @param todayIndex 今天的序号（之前的是过去的日子）
     * @param high       true：白天最高温曲线（星期、白天天气在上方）；false：夜间最低温曲线（夜间天气、日期在下方）
     */
    public static Vector<DataPoint> toDaysPoints(List<WeatherTrendInfo> trends, int todayIndex, boolean high) {
        Vector<DataPoint> points = new Vector<DataPoint>();
        if (trends == null) {
            return points;
        }
        for (int i = 0; i < trends.size(); i++) {
            WeatherTrendInfo trend = trends.get(i);
            int temperature = high ? trend.mHighTemperature : trend.mLowTemperature;
            if (temperature == NO_TEMPERATURE) {
                // 没有这天的温度：留空，后面的点仍按天对齐
                continue;
            }
            // Unlike the other builders, x here is the day index i, so each point stays under its
            // own day column.
            DataPoint p = new DataPoint(i, toCurrentTemp(temperature));
            // The label text is built from the raw Celsius value by UNIT_TEMP, while y is the
            // converted number; both follow the same current unit.
            p.setDataContent(UNIT_TEMP.getValueStringByCurrentUnitTemp(temperature, true));
            if (high) {
                // CurveDrawer 把 ';' 前的文字画在最上方（大字），后面的画在其下
                p.setXContent(dayName(trend, i, todayIndex) + ";" + nullToEmpty(trend.mHighTempDes));
                p.setExtraContent(String.valueOf(trend.mHightWeatherID));
            } else {
                // ';' 前的文字画在最下方，后面的画在其上
                p.setXContent(shortDate(trend.mDate) + ";" + nullToEmpty(trend.mLowTempDes));
                p.setExtraContent(String.valueOf(trend.mLowWeatherID));
            }
            points.add(p);
        }
        return points;
    }

    // ========================= 私有方法 =========================

    private static String dayName(WeatherTrendInfo trend, int index, int todayIndex) {
        // todayIndex and todayIndex + 1 get the today and tomorrow labels. Every other index,
        // including past days before todayIndex, uses the weekday name from mWeek.
        if (index == todayIndex) {
            return ResUtil.getString2(R.string.today);
        }
        if (index == todayIndex + 1) {
            return ResUtil.getString2(R.string.tomorrow);
        }
        return Util.getDayOfWeekName(trend.mWeek);
    }

    /**
     * "yyyy/MM/dd" → "M/d"；格式不对时原样返回
     */
    private static String shortDate(String date) {
        if (Util.isEmpty(date)) {
            return "";
        }
        // A value of "yyyy/03/07" becomes "3/7", because parseInt drops the leading zeros. A
        // string that does not split into exactly three parts, or that has non-numeric parts, is
        // returned unchanged.
        String[] parts = date.split("/");
        if (parts.length != 3) {
            return date;
        }
        try {
            return Integer.parseInt(parts[1]) + "/" + Integer.parseInt(parts[2]);
        } catch (NumberFormatException e) {
            return date;
        }
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * "HH:mm" 中的小时，无法解析时为 -1
     */
    private static int hourOf(String time) {
        try {
            // Takes the trimmed text before the first colon, so "06:30" gives 6. With no colon,
            // indexOf is -1 and substring throws; a null time also throws. Both cases return -1.
            return Integer.parseInt(time.substring(0, time.indexOf(':')).trim());
        } catch (Exception e) {
            return -1;
        }
    }

    private static DataPoint sunPoint(int x, String time, String iconId, float value, float nextValue, boolean wind) {
        float minute = 0;
        try {
            minute = Integer.parseInt(time.substring(time.indexOf(':') + 1).trim());
        } catch (Exception e) {
            // 分钟无法解析时按整点算
        }
        // Linear interpolation by minute: a sunrise of "06:30" between hour values 20 and 24 gives
        // 20 + 4 * 30 / 60 = 22.
        DataPoint p = new DataPoint(x, value + (nextValue - value) * minute / 60f);
        p.setXContent(time);
        if (wind) {
            p.setWindDirection(iconId);
        } else {
            p.setExtraContent(iconId);
        }
        return p;
    }

    /**
     * 实况的值：温度（当前单位）或风速（当前单位）；没有实况温度（-100）时为 null
     */
    private static Float mainValue(WeatherMainInfo main, boolean wind) {
        // Wind has no missing-value marker, so a live speed is always used. For temperature, -100
        // means there is no live reading.
        if (wind) {
            return toCurrentSpeed(main.mWindSpeeds);
        }
        if (main.mCurrentTemperature == -100) {
            return null;
        }
        return (float) toCurrentTemp(main.mCurrentTemperature);
    }

    /**
     * 某小时的值；温度文字无法解析时为 null
     */
    private static Float hourValue(WeatherDayDetailInfo h, boolean wind) {
        if (wind) {
            return toCurrentSpeed(h.mWindSpeedDays);
        }
        try {
            // The hourly temperature text is parsed as a float and truncated toward zero, so
            // "23.7" gives 23 and "-1.5" gives -1. Blank, null or non-numeric text returns null,
            // and that hour is dropped.
            return (float) toCurrentTemp((int) Float.parseFloat(h.mTmpOf24HoursForecast.trim()));
        } catch (Exception e) {
            return null;
        }
    }

    private static void fillFromMain(DataPoint p, WeatherMainInfo main, boolean wind) {
        if (wind) {
            p.setWindDirection(main.mWindDirection);
            p.setWindLevel(main.mWindLevel);
            p.setWindSpeed(main.mWindSpeeds);
            p.setDataContent(UNIT_SPEED.getWindDescription(main.mWindLevel, main.mWindSpeeds));
        } else {
            // The temperature text comes from the raw Celsius reading, so it matches what the rest
            // of the UI shows for the live temperature.
            p.setExtraContent(String.valueOf(main.mWeatherId));
            p.setDataContent(UNIT_TEMP.getValueStringByCurrentUnitTemp(main.mCurrentTemperature, true));
        }
    }

    private static void fillFromHour(DataPoint p, WeatherDayDetailInfo h, boolean wind) {
        if (wind) {
            p.setWindDirection(h.mWindDirectionDay);
            p.setWindLevel(h.mWindLevelDay);
            p.setWindSpeed(h.mWindSpeedDays);
            p.setDataContent(UNIT_SPEED.getWindDescription(h.mWindLevelDay, h.mWindSpeedDays));
        } else {
            p.setExtraContent(String.valueOf(h.mHightWeatherID));
            // y 已是当前单位的温度
            p.setDataContent((int) p.getY() + UNIT_TEMP.getSymbolByCurrentUnitTemp());
        }
    }

    /**
     * 摄氏度 → 当前温度单位（与界面上显示的换算一致）
     */
    private static int toCurrentTemp(int celsius) {
        try {
            // Reuses the display formatter without the unit symbol and parses its digits, so curve
            // heights match the shown text. If the output is not a plain integer, the Celsius
            // value is used unconverted.
            return Integer.parseInt(UNIT_TEMP.getValueStringByCurrentUnitTemp(celsius, false));
        } catch (NumberFormatException e) {
            return celsius;
        }
    }

    /**
     * 风速 m/s → 当前风速单位的数值。香港风力描述没有数值，用 m/s（坐标轴标签同样用 m/s）
     */
    private static float toCurrentSpeed(double metersPerSecond) {
        if (Gl.getSpeedUnit() == UNIT_SPEED.DESCRIP_HK) {
            // For the Hong Kong descriptive unit, the speed is rounded to one decimal place: 3.46
            // becomes round(34.6) / 10 = 3.5.
            return Math.round(metersPerSecond * 10) / 10f;
        }
        try {
            // Other units parse the formatter's number; if that fails, the raw m/s value is used.
            return Float.parseFloat(UNIT_SPEED.getValueStringByCurrentUnitSpeed(metersPerSecond, false));
        } catch (NumberFormatException e) {
            return (float) metersPerSecond;
        }
    }
}

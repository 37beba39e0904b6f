/*
 * Draws a multi-day forecast as two curves through CurveDrawer: high temperatures on top and lows
 * below. setData finds today's index in the city's time zone, turns the trend list into two point
 * vectors and computes one min and max across both, so both curves share one vertical scale.
 * playAnimation drives progress from 0 to 1, and resetAnimation returns it to 0. onDraw hands
 * progress and today's index to both curve calls.
 */
package com.dradenix.tcl.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.dradenix.tcl.data.draw.DataPoint;
import com.dradenix.tcl.data.draw.FloatPoint;
import com.dradenix.tcl.data.weather.WeatherTrendInfo;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.draw.CurveDrawer;
import com.dradenix.tcl.util.draw.DataPointsConvertor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * 多天预报曲线：上方为最高温曲线（星期、白天天气、图标），下方为最低温曲线（夜间天气、日期、图标）
 * <p>
 * Both curves share one temperature range. Days before today (in the city's time zone) are
 * drawn faded. playAnimation() moves the points from the edges to their values in 700 ms.
 */
public class DaysForcastView extends View {

    private static final long ANIMATION_MILLIS = 700;

    private Vector<DataPoint> highPoints;
    private Vector<DataPoint> lowPoints;
    private float minValue;
    private float maxValue;
    private int todayIndex = 0;
    private float progress = 0;
    private boolean played = false;
    private ValueAnimator animator;

    public DaysForcastView(Context context) {
        super(context);
    }

    public DaysForcastView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DaysForcastView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param trends       多天预报
     * @param timezone     城市时区，用来找出"今天"
     * @param cityPosition 城市序号（页面的位置）；曲线只需要预报和时区
     */
    public void setData(List<WeatherTrendInfo> trends, String timezone, int cityPosition) {
        // Null or empty input keeps the previous curves instead of clearing them.
        if (trends == null || trends.size() == 0) {
            return;
        }
        todayIndex = findToday(trends, timezone);
        highPoints = DataPointsConvertor.toDaysPoints(trends, todayIndex, true);
        lowPoints = DataPointsConvertor.toDaysPoints(trends, todayIndex, false);
        FloatPoint highRange = DataPointsConvertor.getValueRange(highPoints);
        FloatPoint lowRange = DataPointsConvertor.getValueRange(lowPoints);
        // As used here, getValueRange returns the minimum in x and the maximum in y. For example,
        // highs of 20..30 and lows of 12..18 give minValue 12 and maxValue 30.
        minValue = Math.min(highRange.getX(), lowRange.getX());
        maxValue = Math.max(highRange.getY(), lowRange.getY());
        // postInvalidate lets setData be called from a thread other than the UI thread.
        postInvalidate();
    }

    /**
     * Plays once until the next resetAnimation(), so repeated calls while the list scrolls do
     * nothing.
     */
    public void playAnimation() {
        // With no points yet, played stays false, so a later call after setData can still play.
        if (played || highPoints == null) {
            return;
        }
        played = true;
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(ANIMATION_MILLIS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each animation frame stores the fraction and redraws; onDraw reads progress.
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * 复位：点回到起始位置，下次 playAnimation 重新播放
     */
    public void resetAnimation() {
        if (animator != null) {
            // cancel stops the animator where it is, and progress is then forced back to 0 below.
            animator.cancel();
            animator = null;
        }
        played = false;
        progress = 0;
        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // Unlike cancel, end jumps the animator to its final value, so one last update sets
            // progress to 1. played stays true.
            animator.end();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // lowPoints is always built together with highPoints, so checking one covers both.
        if (highPoints == null || highPoints.size() == 0) {
            return;
        }
        CurveDrawer.drawCurve(canvas, highPoints, getWidth(), getHeight(), minValue, maxValue, 0,
                todayIndex, CurveDrawer.TYPE.DAYS_UP, progress);
        CurveDrawer.drawCurve(canvas, lowPoints, getWidth(), getHeight(), minValue, maxValue, 0,
                todayIndex, CurveDrawer.TYPE.DAYS_DOWN, progress);
    }

    /**
     * 今天在预报中的序号（mDate 为 "yyyy/MM/dd"），没有时为 0
     */
    private static int findToday(List<WeatherTrendInfo> trends, String timezone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        // Without a time zone, the device's default zone decides which day is today.
        if (!Util.isEmpty(timezone)) {
            format.setTimeZone(TimeZone.getTimeZone(timezone));
        }
        String today = format.format(new Date());
        for (int i = 0; i < trends.size(); i++) {
            try {
                // 解析后再格式化，"2016/5/3" 与 "2016/05/03" 视为同一天
                if (today.equals(format.format(format.parse(trends.get(i).mDate)))) {
                    return i;
                }
            } catch (Exception e) {
                // 日期格式不对的一天跳过
            }
        }
        // If no date matches, for example when every date is in the past, today is taken as index
        // 0.
        return 0;
    }
}

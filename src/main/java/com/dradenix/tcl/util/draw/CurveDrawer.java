/*
 * Draws animated line charts on an Android Canvas for six chart kinds and records layout markers
 * for other code to read. drawCurve is the entry point: it checks its arguments, fixes the value
 * range, lazily builds the shared paints and bitmaps through ensureInitialized and initPaints, and
 * picks the spacing and vertical scale for the kind. It then walks the points, drawing the
 * segments, labels, icons and a marker bitmap at each one. Layout values such as the range,
 * yScale, spacing and curveType live in static fields that drawCurve writes and drawAxisLabels and
 * valueToCoordinate read, so those helpers depend on state set earlier in the same drawCurve call.
 * ScrollX, a fraction from 0 to 1, drives a reveal: it clips the width for the non-daily kinds and
 * eases points from a flat line to their true heights.
 */
package com.dradenix.tcl.util.draw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.text.TextUtils;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.data.draw.DataPoint;
import com.dradenix.tcl.data.draw.FloatPoint;
import com.dradenix.tcl.data.enumdata.ALIGN_TYPE;
import com.dradenix.tcl.data.enumdata.UNIT_SPEED;
import com.dradenix.tcl.data.enumdata.UNIT_TEMP;
import com.dradenix.tcl.util.ResUtil;
import com.dradenix.tcl.util.UiUtil;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.log.MojiLog;

import java.text.DecimalFormat;
import java.util.Vector;

public class CurveDrawer {
    // ======================= 私有成员 =================================
    private static float pointSpacing;                      // 点间距 
    private static float yScale;                            // y轴缩放比例
    private static float minValue;                          // 预报曲线最小值
    private static float maxValue;                          // 预报曲线最大值
    /**
     * Offset from the left edge to the first point, added once to spacing before the drawing loop;
     * each kind derives it from pointSpacing with its own factor.
     */
    private static float halfSpacing;
    /**
     * Four public vectors, one per non-daily kind, hold only tagged layout markers (x range,
     * first-point offset, grid lines, sea level), not the curve data; drawCurve clears and refills
     * the matching one on every call.
     */
    public static Vector<DataPoint> hour24Points = new Vector<DataPoint>();
    public static Vector<DataPoint> windPoints = new Vector<DataPoint>();
    public static Vector<DataPoint> aqiPoints = new Vector<DataPoint>();
    public static Vector<DataPoint> tidePoints = new Vector<DataPoint>();
    /**
     * Read by valueToCoordinate and drawAxisLabels instead of a parameter, so drawCurve sets it
     * before either helper runs.
     */
    private static TYPE curveType;                          // 绘图的类型

    private static Paint linePaint;                         // 线条画笔
    private static Paint pointPaint;                        // "点"画笔
    private static Paint gridPaint;                         // 网格画笔
    private static Paint textPaint;                         // 文本画笔
    private static Paint bitmapPaint;                       // 图片画笔
    private static Paint bigTextPaint;                      // 大字体画笔
    private static Paint smallTextPaint;                      // 小字体画笔
    private static Paint iconPaint;                         // 图标画笔
    private static Bitmap pointBitmap;                      // "点"图片
    private static PaintFlagsDrawFilter drawFilter;         // 抗锯齿过滤器

    /**
     * Starting value only; initPaints replaces it with 5, 3 or 2 depending on screen width.
     */
    private static int strokeWidth = 7;                     // 画笔粗细
    /**
     * Scale factor for the marker-point bitmap, chosen in initPaints as 1.5, 1.0 or 0.8 by screen
     * width.
     */
    public static float scale = 1.0f;                              // 根据分辨率进行的标记点图片缩放比例
    /**
     * Height in pixels of the ICON_0 bitmap, which loadIconBitmap scales to 33dp; used to reserve
     * room above hourly and wind curves.
     */
    private static int iconHeight;                          // 0号天气图标的高度
    /**
     * Length in characters of the longest wind y-axis label, computed by measureLabelWidth and
     * read by getSpacingScale.
     */
    public static int maxLabelLength = 0;
    private static boolean initialized = false;             // 画笔是否初始化完毕

    private static float bigTextSize = 0f;
    private static float textSize = 0f;
    private static float smallTextSize = 0f;
    private static int screenWidth = 0;

    /**
     * Factor applied to pointSpacing to get the wind chart's first-point offset: a fixed 0.8 for
     * the Beaufort unit, otherwise 0.23 per label character, so a 5-character label gives 1.15 and
     * leaves room for the y-axis text.
     */
    public static float getSpacingScale()
    {
    	if (Gl.getSpeedUnit() == UNIT_SPEED.BEAUFORT_SCALE){
            return 0.8f;
    	}else{
            return 0.23f*maxLabelLength;
    	}
    }

    /** 绘图的类型 */
    public enum TYPE {
        AQI,            // 空气指数
        HOUR24,         // 24小时趋势
        DAYS_UP,        // 7天预报（天气图标在上方）
        DAYS_DOWN,      // 7天预报（天气图标在下方）
        TIDE,             // 潮汐
        WIND          // 风向风速
    }
    /** 天气图标 */
    private enum WEATHER_ICON {

        /**
         * Each constant's name after the "ICON_" prefix is the numeric weather code that
         * createBitmap parses; ICON_na has no number and takes the fallback path.
         */
        ICON_0, ICON_30, ICON_1, ICON_31, ICON_2, ICON_3, ICON_33, ICON_4, ICON_5, ICON_6, ICON_7, ICON_8, ICON_9, ICON_10, ICON_11, ICON_13, ICON_34, ICON_14, ICON_15, ICON_16, ICON_17, ICON_18, ICON_32, ICON_19, ICON_20, ICON_36, ICON_21, ICON_29, ICON_35, ICON_45, ICON_46, ICON_1001, ICON_1002, ICON_na ;

        private Bitmap mBitmap = null;

        /**
         * Parses the code from the constant name; 1001 and 1002 map to the sunrise and sunset
         * drawables, other codes go through UiUtil.getDayWeatherIcon. A name that is not a number,
         * such as ICON_na, throws NumberFormatException and loads the na drawable. Every result is
         * scaled to 33dp square.
         */
        protected void createBitmap() {
            int id = -1;
            try {
                id = Integer.parseInt(this.name().substring("ICON_".length()));
                if (id == 1001) {
                    id = R.drawable.sunrise;
                } else if (id == 1002) {
                    id = R.drawable.sunset;
                } else {
                    id = UiUtil.getDayWeatherIcon(id);
                }

                mBitmap = loadIconBitmap(id, 33);

            } catch (NumberFormatException e) {
                mBitmap = loadIconBitmap(R.drawable.na, 33);
            }
        }

        /**
         * Builds the bitmap on first request and caches it in the constant, so each icon is
         * decoded once per process.
         */
        public Bitmap getBitmap() {
            if (null == mBitmap) {
                createBitmap();
            }

            return mBitmap;
        }

        /**
         * Negative ids return null at once; an id with no matching constant makes valueOf throw,
         * which is caught, so the method also returns null for unknown codes.
         */
        public static Bitmap getIconById(int id) {
            Bitmap bitmap = null;

            if (id < 0) {
                return bitmap;
            }

            try {
                WEATHER_ICON icon = WEATHER_ICON.valueOf("ICON_"+id);
                if (null != icon) {
                    bitmap = icon.getBitmap();
                }
            } catch (Exception e) {
				/* do nothing */}

            return bitmap;
        }
    }

    /** 触摸的是第几个点 */
    public enum POS {
        FIRST,          // 第一个点
        SECOND,         // 第二个点
        THIRD,          // 第三个点
        FOUTTH          // 第四个点
    }

    // =========================== Methods =====================================

    /**
     * 绘制预报曲线 默认
     * @param canvas 画布层
     * @param points 要绘制的点列表
     * @param itemWidth 绘制区域的宽度
     * @param boundHeight 边界框的高度
     * @param minValue 最小值，与最大值同为-65535时由数据点计算
     * @param maxValue 最大值，与最小值同为-65535时由数据点计算
     * @param spacing 边界框据绘图区的间隔
     */
    public static synchronized void drawCurve(Canvas canvas, Vector<DataPoint> points, float itemWidth, float boundHeight, float minValue, float maxValue, float spacing, int pos, TYPE type, float ScrollX) {

        // 绘图条件校验。只要有一个变量日后需要使用，就不能为空
        if (null == canvas || null == points || points.size() == 0 || itemWidth <= 0 || maxValue < minValue || boundHeight <= 0 || ScrollX < 0 || ScrollX > 1) {
            // The guard allows maxValue equal to minValue. ScrollX must stay within [0,1] because
            // it is used as the visible-width fraction and as the easing weight in
            // valueToCoordinate.
            MojiLog.debug(CurveDrawer.class.getSimpleName(), "Parameter Error in CurveDrawer.draw()!");
            return;
        }

        // Both bounds at -65535 act as a signal to derive the range from the points, with
        // getValueRange returning the minimum as x and the maximum as y.
        if (minValue == -65535.0f && maxValue == -65535.0f) {
            FloatPoint fp = DataPointsConvertor.getValueRange(points);
            CurveDrawer.minValue = fp.getX();
            CurveDrawer.maxValue = fp.getY();
        } else {
            CurveDrawer.minValue = minValue;      // 最小值
            CurveDrawer.maxValue = maxValue;      // 最大值
        }

        int pointCount = points.size();             // 绘图数据点的数量
        // Set before any call to valueToCoordinate or drawAxisLabels, which switch on this field.
        CurveDrawer.curveType = type;               // 初始化绘制的类型

        // Has to run before the text-height measurements below, since they read textPaint and
        // bigTextPaint.
        ensureInitialized(); // 保证画笔已经初始化完毕

        // 设置抗锯齿过滤器
        canvas.setDrawFilter(drawFilter);

        float gridSpace = 0;
        float curveRangeH = CurveDrawer.maxValue - CurveDrawer.minValue;
        // The sample string mixes tall and descending letters so the measured height covers a full
        // line of text.
        float titleHeight = DrawUtil.getTextHeight("ffgg", textPaint); // 文字高度
        float bigFontHeight = DrawUtil.getTextHeight("ffgg", bigTextPaint); // 大字高度
        // 依据绘图类型
        switch (curveType) {


            case HOUR24: // 24小时预报

            // Clipping to ScrollX of the width reveals the chart left to right as ScrollX grows.
            canvas.clipRect(0, 0, itemWidth * ScrollX, boundHeight);

            // The extra 0.3 leaves a margin at the right; with itemWidth 1000 and 24 points,
            // pointSpacing is about 41.15 and halfSpacing about 37.04, so the last point sits near
            // 983.5 plus spacing.
            pointSpacing = itemWidth / (pointCount + 0.3f); // 点的间隔
            halfSpacing = 0.9f * pointSpacing;
            // The reserved top band is tall enough for the weather icon drawn 7dp above each
            // point.
            gridSpace = iconHeight + toPixels(7); // 网格间距 = 另一曲线的图标高度 +7dp
            // 切割曲线绘制区域
            float heightFor24HourCurve = boundHeight - gridSpace - (toPixels(17) + titleHeight); // 绘制区高度
            // The drawable height excludes the top band and a bottom band of 17dp plus one text
            // line used for the x labels.
            yScale = heightFor24HourCurve / curveRangeH;

            //初始化
            if(hour24Points == null){
                hour24Points = new Vector<DataPoint>();
            }else{
                hour24Points.clear();
            }

            //添加范围
            DataPoint dpHour24 = new DataPoint(0, itemWidth);
            // Marker whose x is 0 and y carries itemWidth, giving readers the horizontal extent of
            // the chart.
            dpHour24.setXContent("TAG_X_RANGE");
            hour24Points.add(dpHour24);

            //添加x中线
            DataPoint centerDp = new DataPoint(halfSpacing, 0.5f * pointSpacing);
            // Marker whose x carries the first-point offset and y carries half the point spacing.
            centerDp.setXContent("TAG_BEGIN_AND_END_X");
            hour24Points.add(centerDp);

            // Runs after the vector is cleared and the two markers are added, so the grid-line
            // markers follow them in order.
            drawAxisLabels(canvas, itemWidth, spacing, gridSpace);

            break;

            case WIND: // 风

                canvas.clipRect(0, 0, itemWidth * ScrollX, boundHeight);


                // The wind icon width is subtracted first, so the points spread across the
                // remaining width.
                pointSpacing = (itemWidth - UiUtil.getWindIconSize()) / (pointCount + 0.3f); // 点的间隔
                // Must precede getSpacingScale on the next line, which reads the maxLabelLength
                // computed here.
                measureLabelWidth();
                halfSpacing = pointSpacing *  getSpacingScale();
                gridSpace = iconHeight + toPixels(7); // 网格间距 = 另一曲线的图标高度 +7dp
                heightFor24HourCurve = boundHeight - gridSpace - (toPixels(17) + titleHeight); // 绘制区高度
                yScale = heightFor24HourCurve / curveRangeH;

                //初始化
                if(windPoints == null){
                    windPoints = new Vector<DataPoint>();
                }else{
                    windPoints.clear();
                }

                //添加范围
                DataPoint dpWind = new DataPoint(0, itemWidth);
                dpWind.setXContent("TAG_X_RANGE");
                windPoints.add(dpWind);

                //添加x中线
                centerDp = new DataPoint(halfSpacing, 0.5f * pointSpacing);
                centerDp.setXContent("TAG_BEGIN_AND_END_X");
                windPoints.add(centerDp);

                drawAxisLabels(canvas, itemWidth, spacing, gridSpace);

                break;

            case AQI : // AQI
                {
                canvas.clipRect(0, 0, itemWidth * ScrollX, boundHeight);

                pointSpacing = itemWidth / (pointCount + 0.3f); // 点的间隔
                halfSpacing = 0.8f * pointSpacing;
                // The top band holds two text lines plus 24dp because AQI labels are drawn 12dp
                // below the top edge.
                gridSpace = 2 * titleHeight + toPixels(24); // 网格间距 = 另一曲线的文字高度*2 +24dp
                // 切割曲线绘制区域
                heightFor24HourCurve = boundHeight - gridSpace - (toPixels(17) + titleHeight); // 绘制区高度
                yScale = heightFor24HourCurve / curveRangeH;

                //初始化
                if(aqiPoints == null){
                    aqiPoints = new Vector<DataPoint>();
                }else{
                    aqiPoints.clear();
                }

                //添加范围
                DataPoint dpAqi = new DataPoint(0, itemWidth);
                dpAqi.setXContent("TAG_X_RANGE");
                aqiPoints.add(dpAqi);

                //添加x中线
                centerDp = new DataPoint(halfSpacing, 0.5f * pointSpacing);
                centerDp.setXContent("TAG_BEGIN_AND_END_X");
                aqiPoints.add(centerDp);

                drawAxisLabels(canvas, itemWidth, spacing, gridSpace);

                }
                break;

            case TIDE : // TIDE
                {
                    canvas.clipRect(0, 0, itemWidth * ScrollX, boundHeight);

                    pointSpacing = itemWidth / (pointCount + 0.3f); // 点的间隔
                    halfSpacing = 0.8f * pointSpacing;
                    gridSpace = titleHeight + toPixels(17);
                    // 切割曲线绘制区域
                    heightFor24HourCurve = boundHeight - gridSpace - (toPixels(17) + titleHeight); // 绘制区高度
                    yScale = heightFor24HourCurve / curveRangeH;

                    //初始化
                    if(tidePoints == null){
                        tidePoints = new Vector<DataPoint>();
                    }else{
                        tidePoints.clear();
                    }

                    //添加范围
                    DataPoint dpTide = new DataPoint(0, itemWidth);
                    dpTide.setXContent("TAG_X_RANGE");
                    tidePoints.add(dpTide);

                    //添加x中线
                    centerDp = new DataPoint(halfSpacing, 0.5f * pointSpacing);
                    centerDp.setXContent("TAG_BEGIN_AND_END_X");
                    tidePoints.add(centerDp);

                    // The sea level comes from the first point's extra content; if parsing fails
                    // the -65535 value normally falls outside the range, so no sea-level marker is
                    // added.
                    float seaLevel = -65535;
                    try{
                        seaLevel = Float.parseFloat(points.get(0).getExtraContent());
                    } catch (NumberFormatException e){
                        e.printStackTrace();
                    }

                    // Added only when the level lies inside the plotted range; its y uses ScrollX
                    // 1, so it reflects the final, not the animated, position.
                    if(seaLevel >= CurveDrawer.minValue && seaLevel <= CurveDrawer.maxValue){
                        float yLevel = valueToCoordinate(seaLevel, 1.0f, null) + gridSpace;
                        DataPoint seaLevelPoint = new DataPoint(0, yLevel);
                        seaLevelPoint.setXContent("TAG_SEA_LEVEL");
                        tidePoints.add(seaLevelPoint);
                    }

                    drawAxisLabels(canvas, itemWidth, spacing, gridSpace);

                }
                break;
            case DAYS_UP : // 7天预报（天气图标在上方）
                // Daily charts put each point at the center of an equal column: 7 points over 700
                // pixels give centers at 50, 150 and so on up to 650, plus spacing.
                pointSpacing = itemWidth / pointCount;
                halfSpacing = 0.5f * pointSpacing;
                gridSpace = 2 * titleHeight + bigFontHeight + iconHeight + toPixels(36);

                // 切割曲线绘制区域
                float heightFor7DaysCurve = boundHeight - gridSpace - gridSpace; // 绘制区高度
                // Subtracting gridSpace twice reserves the same band above and below the curve for
                // the day text, date and icon.
                yScale = heightFor7DaysCurve / curveRangeH;
                break;

            case DAYS_DOWN : // 7天预报（天气图标在下方）
                pointSpacing = itemWidth / pointCount;
                halfSpacing = 0.5f * pointSpacing;
                gridSpace = 2 * titleHeight + bigFontHeight + iconHeight + toPixels(36);

                // 切割曲线绘制区域
                heightFor7DaysCurve = boundHeight - gridSpace - gridSpace; // 绘制区高度
                yScale = heightFor7DaysCurve / curveRangeH;
                break;

            default:
                // Fallback for kinds not handled above; it reuses the previous pointSpacing and
                // reserves no band.
                halfSpacing = 0.5f * pointSpacing;
                gridSpace = 0;
                break;
        }
        String lastWeatherType = "";
        int lastWeatherIcon = -1;

        // 一个一个的绘点 画线
        spacing += halfSpacing;
        // spacing now includes halfSpacing, so point x positions are measured from the first-point
        // offset.
        for (int i = 0; i < pointCount; i++) {
            // Points before index pos are drawn faded and with a thinner line; the paints are
            // reset for every point because they are shared statics.
            if (i < pos) {
                linePaint.setAlpha(80);
                linePaint.setStrokeWidth(strokeWidth * 0.7f);
                pointPaint.setAlpha(80);
                textPaint.setAlpha(100);
                bigTextPaint.setAlpha(100);
                smallTextPaint.setAlpha(100);
                iconPaint.setAlpha(80);
                bitmapPaint.setAlpha(190);
            } else {
                linePaint.setAlpha(255);
                linePaint.setStrokeWidth(strokeWidth);
                pointPaint.setAlpha(255);
                textPaint.setAlpha(255);
                bigTextPaint.setAlpha(255);
                smallTextPaint.setAlpha(255);
                iconPaint.setAlpha(255);
                bitmapPaint.setAlpha(255);
            }

            // 当前的点
            DataPoint currentPoint = points.get(i);
            // Position is computed from the point's x times the spacing rather than by adding up
            // steps; a point with x 3, spacing 41.15 and offset 37.04 lands at 160.49.
            float currentX = spacing + currentPoint.getX() * pointSpacing; //这里用线性运算的方式防止误差
            // The band height is added so that value 0 in valueToCoordinate maps to the bottom of
            // the reserved top band.
            float currentY = gridSpace + valueToCoordinate(currentPoint.getY(), ScrollX, type);

            // 画当前点与下一个点之间的线
            if (i < pointCount - 1) {
                // A segment is drawn from each point to the next one, so the last point draws
                // none.
                DataPoint nextPoint = points.get(i + 1);
                float nextX = spacing + nextPoint.getX() * pointSpacing;
                float nextY = gridSpace + valueToCoordinate(nextPoint.getY(), ScrollX, type);

                canvas.drawLine(currentX, currentY, nextX, nextY, linePaint);
            }

            int weatherIcon = -1;
            // Extra content holds the weather code for hourly and daily charts; an empty or
            // non-numeric value leaves -1, which getIconById turns into no icon.
            if (Util.isNotEmpty(currentPoint.getExtraContent())) {
                try {
                    weatherIcon = Integer.parseInt(currentPoint.getExtraContent());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            String wd = ""; //风向

            if (Util.isNotEmpty(currentPoint.getWindDirection())) { //风
                try {
                    wd = currentPoint.getWindDirection();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }


            String text1 = currentPoint.getXContent();
            String text2 = currentPoint.getDataContent();

            switch (curveType) {

                case HOUR24 : // 24小时预报
                    // 在点的上方 下方描述信息
                    DrawUtil.drawText(canvas, textPaint, ALIGN_TYPE.CENTER_BOTTOM, currentX, boundHeight - toPixels(8), text1);

                    // 画天气图标
                    if (!(weatherIcon == lastWeatherIcon) || i == pos) {
                        // The icon is drawn only when the code differs from the previous point's,
                        // or at the highlighted index pos, which avoids repeating identical icons.
                        DrawUtil.drawBitmap(canvas, iconPaint, ALIGN_TYPE.CENTER_BOTTOM, currentX, currentY - toPixels(7),
                                WEATHER_ICON.getIconById(weatherIcon));
                    }
                    break;

                case WIND : // 风向风速
                    // 在点的上方 下方描述信息
                    DrawUtil.drawText(canvas, textPaint, ALIGN_TYPE.CENTER_BOTTOM, currentX, boundHeight - toPixels(8), text1);

                    // 画风向图标
                    if (!wd.equals(lastWeatherType) || i == pos) {
                        int windSize;
                        // Sunrise and sunset codes use the larger 33dp size that weather icons
                        // use; plain wind icons are scaled to 22dp.
                        if(String.valueOf(1001).equals(wd) || String.valueOf(1002).equals(wd)){//日出日落图标
                            windSize = 33;
                        }else{
                            windSize = 22;
                        }
                        DrawUtil.drawBitmap(canvas, iconPaint, ALIGN_TYPE.CENTER_BOTTOM, currentX, currentY - toPixels(7),
                                loadIconBitmap(UiUtil.getWindIcon(wd), windSize));
                    }

                    break;

                case AQI : // AQI
                    // An AQI label appears at the top only where it changes from the previous
                    // point's, so the first point never gets one.
                    if (i != 0 && !text2.equals(points.get(i - 1).getDataContent())) {
                        DrawUtil.drawText(canvas, textPaint, ALIGN_TYPE.CENTER_TOP, currentX, toPixels(12), text2);
                    }

                    DrawUtil.drawText(canvas, textPaint, ALIGN_TYPE.CENTER_BOTTOM, currentX, boundHeight - toPixels(8), text1);

                    break;

                case TIDE : // TIDE
                    // The tide value text is drawn 5dp above the point only when present; the x
                    // label is always drawn at the bottom.
                    if (Util.isNotEmpty(text2)) {
                        DrawUtil.drawText(canvas, textPaint, ALIGN_TYPE.CENTER_BOTTOM, currentX, currentY - toPixels(5), text2);
                    }
                    DrawUtil.drawText(canvas, textPaint, ALIGN_TYPE.CENTER_BOTTOM, currentX, boundHeight - toPixels(8), text1);
                    break;

                case DAYS_DOWN : // 7天预报（天气图标在下方）

                    // 画文字描述信息
                    DrawUtil.drawText(canvas, textPaint, ALIGN_TYPE.CENTER_TOP, currentX, currentY + toPixels(7), text2);
                    // Layout is stacked upward from 12dp above the bottom: the first part of the
                    // split text, then the date, then the icon, with 5dp gaps.
                    float textY1 = boundHeight - toPixels(12); // 预留出12dp的间隔

                    DrawUtil.drawText(canvas, textPaint, ALIGN_TYPE.CENTER_BOTTOM, currentX, textY1, splitDataText(text1, true));

                    textY1 -= titleHeight + toPixels(5); // 预留出5dp的间隔
                    String dateStrSmallText = splitDataText(text1, false);
                    Paint paintDateText = textPaint;
                    // Texts of 4 or more characters switch to the small paint. Longer English
                    // texts over 8 characters are cut, so "Wednesday" becomes "Wedne..."; other
                    // languages keep 3 characters, so a 5-character text becomes its first 3 plus
                    // "...".
                    if(dateStrSmallText.length() >= 4){
                        paintDateText = smallTextPaint;
                        if(dateStrSmallText.length() > 4){
                            if (Gl.isEnglishLanguage() && !TextUtils.isEmpty(dateStrSmallText)){
                                if(dateStrSmallText.length() > 8){
                                    dateStrSmallText = dateStrSmallText.substring(0, 5) + "...";
                                } else if(dateStrSmallText.length() == 8){
                                    dateStrSmallText = dateStrSmallText.substring(0, 8);
                                } else {
                                    dateStrSmallText = dateStrSmallText.substring(0, dateStrSmallText.length());
                                }
                            }else{
                                dateStrSmallText = dateStrSmallText.substring(0,3) + "...";
                            }
                        }
                    }
                    DrawUtil.drawText(canvas, paintDateText, ALIGN_TYPE.CENTER_BOTTOM, currentX, textY1, dateStrSmallText);

                    textY1 -= titleHeight + toPixels(5); // 预留出5dp的间隔

                    // 画天气图标
                    DrawUtil.drawBitmap(canvas, iconPaint, ALIGN_TYPE.CENTER_BOTTOM, currentX, textY1,
                            WEATHER_ICON.getIconById(weatherIcon));

                    break;

                case DAYS_UP : // 7天预报（天气图标在上方）
                    // 画文字描述信息
                    DrawUtil.drawText(canvas, textPaint, ALIGN_TYPE.CENTER_BOTTOM, currentX, currentY - toPixels(7), text2);
                    // Mirror of the bottom layout, stacked downward from 12dp below the top: big
                    // day text, then date, then icon.
                    float textY2 = toPixels(12); // 预留出12dp的间隔
                    DrawUtil.drawText(canvas, bigTextPaint, ALIGN_TYPE.CENTER_TOP, currentX, textY2, splitDataText(text1, true));

                    textY2 += bigFontHeight + toPixels(5); // 预留出5dp的间隔
                    String dateStrSmallText2 = splitDataText(text1, false);

                    Paint paintDateText2 = textPaint;
                    if(dateStrSmallText2.length() >= 4){
                        paintDateText2 = smallTextPaint;
                        if(dateStrSmallText2.length() > 4){
                            if (Gl.isEnglishLanguage() && !TextUtils.isEmpty(dateStrSmallText2)){
                                if(dateStrSmallText2.length() > 8){
                                    dateStrSmallText2 = dateStrSmallText2.substring(0, 5) + "...";
                                } else if(dateStrSmallText2.length() == 8){
                                    dateStrSmallText2 = dateStrSmallText2.substring(0, 8);
                                } else {
                                    dateStrSmallText2 = dateStrSmallText2.substring(0, dateStrSmallText2.length());
                                }
                            }else{
                                dateStrSmallText2 = dateStrSmallText2.substring(0,3) + "...";
                            }
                        }
                    }
                    DrawUtil.drawText(canvas, paintDateText2, ALIGN_TYPE.CENTER_TOP, currentX, textY2, dateStrSmallText2);

                    textY2 += titleHeight + toPixels(5); // 预留出5dp的间隔

                    // 画天气图标
                    DrawUtil.drawBitmap(canvas, iconPaint, ALIGN_TYPE.CENTER_TOP, currentX, textY2,
                            WEATHER_ICON.getIconById(weatherIcon));
                    break;
            }

            // 标记点
            DrawUtil.drawBitmap(canvas, bitmapPaint, ALIGN_TYPE.CENTER, currentX, currentY, pointBitmap);

            // Stored so that the next point can skip drawing an identical wind or weather icon.
            lastWeatherType = wd;
            lastWeatherIcon = weatherIcon;

        }
    }

    /***
     * 画Y轴网格线和标注
     * @param canvas 画布层
     * @param boundWidth
     * @param spacing
     * @param gridSpace
     */
    private static void drawAxisLabels(Canvas canvas, float boundWidth, float spacing, float gridSpace){

        // Four evenly spaced grid lines cover the range; each also becomes a tagged marker whose
        // data content is its label text, added to the vector for curveType.
        float drawingAreaHeight = maxValue - minValue;
        float diff = drawingAreaHeight / 3;
        // 画水平网格
        for (int i = 0; i < 4; i++) {
            // With min 10 and max 40 the step is 10, so the lines sit at 10, 20, 30 and 40.
            float currentValue = minValue + i * diff;
            // ScrollX 1 places the grid at the final positions regardless of the animation state.
            float y = valueToCoordinate(currentValue, 1.0f, null) + gridSpace;
            canvas.drawLine(0, y, boundWidth, y, gridPaint);

            String tagY = "TAG_YAXIS";
            // The bottom line gets a distinct tag so that readers can tell it apart from the
            // others.
            if(i == 0){
                tagY = "TAG_YAXIS_0";
            }

            DataPoint dp = new DataPoint(0, y);
            dp.setXContent(tagY);

            switch (curveType){
                case HOUR24:
                    dp.setDataContent(((int)currentValue) + UNIT_TEMP.getSymbolByCurrentUnitTemp());
                    hour24Points.add(dp);
                    break;
                case AQI:
                    dp.setDataContent(((int)currentValue)+"");
                    aqiPoints.add(dp);
                    break;
                case TIDE:
                    // The "#.#" pattern keeps at most one decimal for tide labels, so 1.25 prints
                    // as 1.2 under HALF_EVEN rounding and 2.0 prints as 2.
                    dp.setDataContent(new DecimalFormat("#.#").format(currentValue)+"");
                    tidePoints.add(dp);
                    break;
                case WIND:
                    String symbol = UNIT_SPEED.getSymbolByCurrentUnitSpeed();
                    // The descriptive HK unit labels the axis in meters per second;
                    // measureLabelWidth applies the same substitution so the measured width
                    // matches.
                    if (Gl.getSpeedUnit() == UNIT_SPEED.DESCRIP_HK){
                        symbol = UNIT_SPEED.METERS_PER_SECOND.getSymbol();
                    }
                    dp.setDataContent(((int)currentValue) + symbol);
                    windPoints.add(dp);
                    break;
            }
        }
    }

    /**
     * 测定Y轴标签的最大长度
     */
    private static void measureLabelWidth() {
        // Builds the same four labels drawAxisLabels will draw for the wind chart and keeps the
        // longest length, truncating values to int just as the drawn labels do.
        maxLabelLength = 0;
        float drawingAreaHeight = maxValue - minValue;
        float diff = drawingAreaHeight / 3;
        for (int i = 0; i < 4; i++) {
            float currentValue = i * diff + minValue;
            String symbol = UNIT_SPEED.getSymbolByCurrentUnitSpeed();
            if (Gl.getSpeedUnit() == UNIT_SPEED.DESCRIP_HK){
                symbol = UNIT_SPEED.METERS_PER_SECOND.getSymbol();
            }
            String label = ((int)currentValue) + symbol;
            if(label.length() > maxLabelLength){
                maxLabelLength = label.length();
            }
        }

    }

    /**
     * 确保画笔已经初始化
     */
    private static void ensureInitialized() {
        // Only the first call builds the paints; later calls pick up new sizes only if initPaints
        // is called directly.
        if (!initialized) {
            initPaints();
        }
    }

    /**
     * 初始化画笔
     */
    public synchronized static void initPaints() {
        // Text sizes come from dimension resources, and textSize is also exposed through
        // getTextSize.
        bigTextSize = ResUtil.getDimension2(R.dimen.curve_big_text_size);
        textSize = ResUtil.getDimension2(R.dimen.curve_text_size);
        smallTextSize = ResUtil.getDimension2(R.dimen.curve_small_text_size);
        screenWidth = UiUtil.getScreenWidth();

        // Decodes and caches the ICON_0 bitmap as a side effect, since getBitmap is lazy.
        iconHeight = WEATHER_ICON.ICON_0.getBitmap().getHeight(); // 图标的高度

        // 依据不同的设备，设置画笔的粗细以及图标缩放比例
        if (screenWidth > 720) { // 高分辨率的设备
            // Width thresholds pick line thickness and marker scale; a 1080-pixel screen gets
            // width 5 and scale 1.5, a 600-pixel one gets 3 and 1.0.
            strokeWidth = 5;
            scale = 1.5f;
        } else if (screenWidth > 480) { // 中分辨率的设备
            strokeWidth = 3;
            scale = 1.0f;
        } else {
            strokeWidth = 2;
            scale = 0.8f;
        }

        // 画线的笔触
        if (null == linePaint) {
            linePaint = new Paint();
            // 0xffffff has a zero alpha byte, so setAlpha(255) right after it is what makes the
            // paint opaque white; the same order is used for each paint.
            linePaint.setColor(0xffffff);
            linePaint.setAlpha(255);
            linePaint.setStrokeWidth(strokeWidth);
            linePaint.setStyle(Paint.Style.STROKE);
        }

        // 画点的笔触
        if (null == pointPaint) {
            pointPaint = new Paint();
            pointPaint.setColor(0xffffff);
            pointPaint.setAlpha(255);
            pointPaint.setStrokeWidth(2);
            pointPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }

        // 网格画笔
        if (null == gridPaint) {
            gridPaint = new Paint();
            gridPaint.setColor(0xffffff);
            // Grid lines are nearly transparent white so that they stay behind the curve.
            gridPaint.setAlpha(25);
            gridPaint.setStrokeWidth(1);
            gridPaint.setTextSize(textSize);
            gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }

        if (null == textPaint) {
            textPaint = new Paint();
            textPaint.setTextSize(textSize);
            textPaint.setColor(0xffffff);
            textPaint.setAlpha(255);
        }

        if (null == bigTextPaint) {
            bigTextPaint = new Paint();
            bigTextPaint.setColor(0xffffff);
            bigTextPaint.setAlpha(255);
            bigTextPaint.setTextSize(bigTextSize);
        }

        if (null == smallTextPaint) {
            smallTextPaint = new Paint();
            smallTextPaint.setColor(0xffffff);
            smallTextPaint.setAlpha(255);
            smallTextPaint.setTextSize(smallTextSize);
        }

        if (null == iconPaint) {
            iconPaint = new Paint();
            iconPaint.setColor(0xffffff);
            iconPaint.setAlpha(255);
        }

        if (null == bitmapPaint) {
            bitmapPaint = new Paint();
            bitmapPaint.setAlpha(255);
        }

        // 绘制标记点
        if (pointBitmap == null || pointBitmap.isRecycled()) {
            // Reloaded when missing or recycled, so a recycled bitmap is never drawn.
            pointBitmap = loadScaledBitmap(R.drawable.forecast_curve_point, scale);
        }

        // 抗锯齿过滤器
        if (null == drawFilter) {
            // Adds anti-aliasing and bitmap filtering to every draw on the canvas without clearing
            // any flags.
            drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }

        // Set last, so a failure partway through leaves the paints to be built again on the next
        // draw.
        initialized = true;
    }

    public static float getTextSize(){
        return textSize;
    }

    /**
     * Converts density-independent units to pixels through UiUtil.dpToPx.
     */
    private static int toPixels(int density) {
        return UiUtil.dpToPx(density);
    }

    /**
     * 加载图标并缩放到指定的dp尺寸
     */
    private static Bitmap loadIconBitmap(int resId, int dimen) {

        // Scales the decoded resource to a square of the given dp size whatever its original
        // aspect ratio.
        Bitmap unscaledBitmap = ResUtil.decodeRawResource(resId);
        Bitmap ret = null;
        if (null != unscaledBitmap && dimen > 0) {
            Matrix matrix = new Matrix();
            // If 33dp comes to 99 pixels and the source is 100 pixels wide, the factor is 0.99 on
            // each axis.
            matrix.postScale(((float) toPixels(dimen)) / unscaledBitmap.getWidth(),
                    ((float) toPixels(dimen)) / unscaledBitmap.getHeight());

            ret = Bitmap.createBitmap(unscaledBitmap, 0, 0, unscaledBitmap.getWidth(), unscaledBitmap.getHeight(),
                    matrix, true);
        } else {
            // A failed decode or a non-positive size falls back to the clear drawable, unscaled.
            ret = ResUtil.decodeRawResource(R.drawable.clear);
        }

        return ret;
    }

    private static Bitmap loadScaledBitmap(int resId, float scale) {
        // Unlike loadIconBitmap, this decodes through the app resources and scales by a factor
        // rather than to a fixed size.
        Bitmap unscaledBitmap = BitmapFactory.decodeResource(Gl.getAppContext().getResources(), resId);
        Bitmap ret = null;
        if (null != unscaledBitmap && scale > 0) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            ret = Bitmap.createBitmap(unscaledBitmap, 0, 0, unscaledBitmap.getWidth(), unscaledBitmap.getHeight(),
                    matrix, true);
        } else {
            ret = ResUtil.decodeRawResource(R.drawable.clear);
        }

        return ret;
    }

    /**
     * 将数据转化为物理坐标的位置
     * @param value 数值
     */
    private static float valueToCoordinate(float value, float ScrollX, TYPE type) {
        // Returns a y offset measured from the top of the drawing area, with larger values lower
        // down. The branch follows the curveType field, so drawCurve must set it first. ScrollX
        // blends each point from a flat start line toward its true height.
        float yPosition;
        switch (curveType) {
            case HOUR24: // 24小时预报曲线
            case AQI: // AQI
            case WIND:
                float diff = (maxValue - minValue) / 3.0f;
                // With min 0, max 30, value 20: ScrollX 1 gives 10 times yScale, ScrollX 0 gives
                // 20 (the line for value 10, one third up), and ScrollX 0.5 gives 15.
                yPosition = (maxValue - (value - minValue) * ScrollX - minValue - diff * (1 - ScrollX)) * yScale;
                break;
            case DAYS_UP: // 7天预报（日期在上）
                // At ScrollX 0 every point sits at the top of the area and then drops to its true
                // height as ScrollX reaches 1.
                yPosition = (maxValue - value) * ScrollX * yScale;
                break;
            case TIDE: // 潮汐
                // Same easing as above, but the flat start line sits one sixth of the range above
                // the minimum.
                diff = (maxValue - minValue) / 6.0f;
                yPosition = (maxValue - (value - minValue) * ScrollX - minValue - diff * (1 - ScrollX)) * yScale;
                break;
            default: // 其他
                // DAYS_DOWN lands here: at ScrollX 0 every point sits at the bottom (max minus min
                // times yScale) and rises to its height.
                yPosition = (maxValue - (value - minValue) * ScrollX - minValue) * yScale;
                break;
        }
        return yPosition;
    }

    /**
     * 将文字按";"分隔(注：最多只分隔成两段)
     *
     * @param text
     *            被分隔的字符串
     * @param flag
     *            true:取";"前面部分的字符串 false:取";"后面部分的字符串
     * @return 获得的字符串
     */
    private static String splitDataText(String text, boolean flag) {
        // Splits at the first semicolon: "a;b;c" gives "a" for true and "b;c" for false. Text
        // without a semicolon, or empty text, is returned unchanged for both flags.
        String s = text;

        if (!Util.isEmpty(text) && text.contains(";")) {
            if (flag) {
                // 取分号前面部分的字符串
                s = text.substring(0, text.indexOf(";"));
            } else {
                // 取分号后面部分的字符串
                s = text.substring(text.indexOf(";") + 1);
            }
        }
        return s;
    }
}

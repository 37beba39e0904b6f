/*
 * Overlay for a horizontally scrolling curve. It draws the Y-axis labels and a hint icon that
 * slides along the bottom grid line, together with the value of the data point under the icon. The
 * curve type chooses which static CurveDrawer tag vector is read. setType and setData mark the
 * cached copy stale, and getTags refreshes it on next use. The caller feeds the scroll position
 * through setScrollOffset, and getPointX maps a point index back to a scroll position; both use
 * the curve width carried in the TAG_X_RANGE tag.
 */
package com.dradenix.tcl.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dradenix.tcl.R;
import com.dradenix.tcl.data.draw.DataPoint;
import com.dradenix.tcl.data.enumdata.ALIGN_TYPE;
import com.dradenix.tcl.util.ResUtil;
import com.dradenix.tcl.util.UiUtil;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.draw.CurveDrawer;
import com.dradenix.tcl.util.draw.DrawUtil;

import java.util.List;
import java.util.Vector;

/**
 * 曲线上方固定不动的浮层：Y 轴刻度，以及随横向滚动滑动的提示图标和它所指数据点的值
 * <p>
 * Lies over a curve inside a HorizontalScrollView and reads the layout tags that CurveDrawer
 * publishes for the curve type (hour24Points, windPoints or aqiPoints). The tags are copied at
 * the first draw after new data, when the curve beside it has just been drawn, because the static
 * vectors are overwritten by every curve of the same type (one per city page).
 */
public class Hour24FloatView extends View {

    private CurveDrawer.TYPE type = CurveDrawer.TYPE.HOUR24;
    /**
     * Private copy of the chosen tag vector, taken by getTags.
     */
    private Vector<DataPoint> tags;
    /**
     * A copy is taken only when the source vector is non-empty, so this flag stays set until the
     * matching curve has drawn.
     */
    private boolean tagsStale = true;
    private Vector<DataPoint> dataPoints;
    /**
     * Only its absolute value is used, so a negative offset behaves like a positive one.
     */
    private int scrollOffset;
    private Paint textPaint;
    private Bitmap hintBitmap;

    public Hour24FloatView(Context context) {
        super(context);
        init();
    }

    public Hour24FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Hour24FloatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // setColor(0xFFFFFF) leaves alpha at 0, so setAlpha has to come after it.
        textPaint.setColor(0xFFFFFF);
        textPaint.setAlpha(100);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // 提示图标按屏幕宽度缩放，与潮汐浮层相同
        float scale;
        int w = UiUtil.getScreenWidth();
        // Example: a 1080 px wide screen is not above 1080, so it gets 1.2, and a 720 px screen
        // gets 0.75.
        if (w > 1080) {
            scale = 1.5f;
        } else if (w > 720) {
            scale = 1.2f;
        } else if (w > 480) {
            scale = 0.75f;
        } else {
            scale = 0.55f;
        }
        Bitmap bmp = ResUtil.decodeRawResource(R.drawable.hour24_hint);
        // If the hint image fails to decode, the clear drawable is used unscaled. The text offset
        // in onDraw treats a null hint as zero height.
        if (bmp == null) {
            hintBitmap = ResUtil.decodeRawResource(R.drawable.clear);
        } else {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            hintBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        }
    }

    /**
     * 曲线类型：HOUR24、WIND 或 AQI
     */
    public void setType(CurveDrawer.TYPE type) {
        this.type = type;
        tagsStale = true;
        postInvalidate();
    }

    /**
     * 与曲线相同的数据点。null 或空时保持原样
     */
    public void setData(Vector<DataPoint> points) {
        if (points == null || points.size() == 0) {
            return;
        }
        // Copied, so later changes to the caller's vector do not reach the overlay.
        dataPoints = new Vector<DataPoint>(points);
        tagsStale = true;
        postInvalidate();
    }

    public List<DataPoint> getData() {
        if (dataPoints == null) {
            return null;
        }
        // Returns a new vector each time, so callers cannot alter the stored points.
        return new Vector<DataPoint>(dataPoints);
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    /**
     * 曲线所在 HorizontalScrollView 的横向滚动位置
     */
    public void setScrollOffset(int offset) {
        scrollOffset = offset;
        postInvalidate();
    }

    /**
     * The scroll x at which the hint points at the given point. The hint moves linearly from the
     * first point (scroll 0) to the last (full scroll range), so point i of n sits at
     * i / (n - 1) of the range. Returns 0 before the curve has been drawn or for an index out of
     * range.
     */
    public float getPointX(int index) {
        // Example: with 25 points and a 2400 px scroll range, index 6 gives 2400 * 6 / 24 = 600.
        // Fewer than two points leave no spacing to divide by.
        if (dataPoints == null || dataPoints.size() < 2 || index <= 0 || index >= dataPoints.size()) {
            return 0;
        }
        float range = getScrollRange();
        if (range <= 0) {
            return 0;
        }
        return range * index / (dataPoints.size() - 1);
    }

    /**
     * 曲线宽度减去本视图宽度，即可滚动的距离
     */
    private float getScrollRange() {
        Vector<DataPoint> currentTags = getTags();
        if (currentTags == null) {
            return 0;
        }
        for (DataPoint p : currentTags) {
            if ("TAG_X_RANGE".equals(p.getXContent())) {
                // The tag's y carries the full curve width. For example, a 3000 px curve under a
                // 1000 px overlay scrolls 2000 px.
                return p.getY() - getWidth();
            }
        }
        return 0;
    }

    private Vector<DataPoint> getTags() {
        // Copies again while the cache is stale or the last copy came back empty, and keeps the
        // previous copy while the source is still empty.
        if (tagsStale || tags == null || tags.size() == 0) {
            Vector<DataPoint> source = sourceTags();
            if (source != null && source.size() > 0) {
                tags = new Vector<DataPoint>(source);
                tagsStale = false;
            }
        }
        return tags;
    }

    private Vector<DataPoint> sourceTags() {
        switch (type) {
            case WIND:
                return CurveDrawer.windPoints;
            case AQI:
                return CurveDrawer.aqiPoints;
            case TIDE:
                return CurveDrawer.tidePoints;
            default:
                return CurveDrawer.hour24Points;
        }
    }

    /**
     * 提示图标上显示的值：AQI 为指数，温度、风速为数据点自带的文字
     */
    private String valueText(DataPoint p) {
        // Every type except AQI shows the point's own text when it has one; the integer y value is
        // the fallback for every type.
        if (type != CurveDrawer.TYPE.AQI && Util.isNotEmpty(p.getDataContent())) {
            return p.getDataContent();
        }
        return String.valueOf((int) p.getY());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Vector<DataPoint> drawTags = getTags();
        if (drawTags == null || drawTags.size() == 0) {
            return;
        }

        textPaint.setTextSize(CurveDrawer.getTextSize());

        // Defaults used when the tags lack the range entries: the icon starts at the right edge
        // and range equals the view width.
        float viewWidth = getWidth();
        float itemStart = viewWidth;
        float itemEnd = 0;
        float range = viewWidth;

        // The ranges come before the axis tags in the vector.
        for (DataPoint p : drawTags) {
            if ("TAG_X_RANGE".equals(p.getXContent())) {
                range = p.getY() - viewWidth;
            } else if ("TAG_BEGIN_AND_END_X".equals(p.getXContent())) {
                // The tag's x is the left inset of the first item and its y the right inset of the
                // last, turned here into an end position measured from the left.
                itemStart = p.getX();
                itemEnd = viewWidth - p.getY();
            }
        }

        for (DataPoint p : drawTags) {
            if ("TAG_YAXIS".equals(p.getXContent())) {
                textPaint.setAlpha(100);
                DrawUtil.drawText(canvas, textPaint, ALIGN_TYPE.RIGHT_BOTTOM,
                        UiUtil.dpToPx(28), p.getY() - UiUtil.dpToPx(3), p.getDataContent());
            } else if ("TAG_YAXIS_0".equals(p.getXContent())) {
                // The hint slides along the bottom grid line in proportion to the scroll.
                float xOffset = range > 0 ? Math.min(1, Math.abs(scrollOffset) / range) * (itemEnd - itemStart) : 0;
                // Example: scrolling 500 of a 2000 range, with itemStart 40 and itemEnd 1040,
                // gives xOffset 0.25 * 1000 = 250 and x = 290. Scrolling past the range stops at
                // the end, because the fraction is capped at 1.
                float x = itemStart + xOffset;
                DrawUtil.drawBitmap(canvas, null, ALIGN_TYPE.CENTER_BOTTOM, x, p.getY(), hintBitmap);

                if (dataPoints == null || dataPoints.size() == 0) {
                    continue;
                }
                // The value shown is from the nearest step. With 25 points across 1000 px, each
                // step is 1000 / 24 ≈ 41.7 px, so an xOffset of 250 rounds to index 6.
                int index = 0;
                if (dataPoints.size() > 1 && itemEnd > itemStart) {
                    float dataWidth = (itemEnd - itemStart) / (dataPoints.size() - 1);
                    index = Math.round(xOffset / dataWidth);
                }
                // Clamps an index that rounding pushed past the last point.
                if (index >= dataPoints.size()) {
                    index = dataPoints.size() - 1;
                }
                // Full opacity for the value text; the axis branch sets alpha back to 100 for each
                // label.
                textPaint.setAlpha(255);
                float hintHeight = hintBitmap == null ? 0 : hintBitmap.getHeight();
                // The text sits half the icon's height above the bottom line, which puts it in the
                // middle of an icon anchored at its bottom centre.
                DrawUtil.drawText(canvas, textPaint, ALIGN_TYPE.CENTER,
                        x, p.getY() - hintHeight / 2, valueText(dataPoints.get(index)));
            }
        }
    }
}

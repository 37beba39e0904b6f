/*
 * Shows the AQI trend by converting PMInfo entries into data points for Hour24View and selecting
 * the AQI curve type. The animation state lives in the base class, and reset and redraw only drive
 * it.
 */
package com.dradenix.tcl.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dradenix.tcl.data.weather.PMInfo;
import com.dradenix.tcl.util.draw.CurveDrawer;
import com.dradenix.tcl.util.draw.DataPointsConvertor;

import java.util.List;

/**
 * 空气质量24小时趋势曲线
 * <p>
 * redraw() reveals the curve from the left in 700 ms, posting CurveScrollEvent(AQI, offset) on
 * each tick and CurveScrollEvent(AQI, -1) at the end, after which the screen scrolls to the
 * newest hour. No point is faded: the whole trend lies in the past (its hour labels are never
 * the "now" label).
 */
public class AqiCurveView extends Hour24View {

    public AqiCurveView(Context context) {
        super(context);
    }

    public AqiCurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AqiCurveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected CurveDrawer.TYPE getCurveType() {
        // Tells the base view which curve style and event type to use.
        return CurveDrawer.TYPE.AQI;
    }

    public void setData(List<PMInfo.AqiTrend24Hour> trends) {
        // Converts the trend list to data points before the base class stores them.
        setData(DataPointsConvertor.convert(trends));
    }

    /**
     * 停止动画，曲线回到未展开的状态
     */
    public void reset() {
        resetAnimation();
        // postInvalidate rather than invalidate, so reset can also be called off the UI thread.
        postInvalidate();
    }

    /**
     * 从头播放曲线的展开动画
     */
    public void redraw() {
        // Resetting first stops any running animation, so the reveal always restarts from the left
        // edge.
        reset();
        playAnimation();
    }
}

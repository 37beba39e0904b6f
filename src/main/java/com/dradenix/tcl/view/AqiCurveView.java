package com.dradenix.tcl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import com.dradenix.tcl.data.draw.DataPoint;
import com.dradenix.tcl.data.event.CurveScrollEvent;
import com.dradenix.tcl.data.weather.PMInfo;
import com.dradenix.tcl.util.draw.CurveDrawer;
import com.dradenix.tcl.util.draw.DataPointsConvertor;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Vector;

/**
 * 空气质量24小时趋势曲线
 * <p>
 * redraw() reveals the curve from the left in 700 ms, posting CurveScrollEvent(AQI, offset) on
 * each tick and CurveScrollEvent(AQI, -1) at the end, after which the screen scrolls to the
 * newest hour.
 */
public class AqiCurveView extends View {

    private static final long REVEAL_MILLIS = 700;

    class RevealTimer extends CountDownTimer {

        RevealTimer() {
            super(REVEAL_MILLIS, 16);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            setProgress((REVEAL_MILLIS - millisUntilFinished) / (float) REVEAL_MILLIS);
            invalidate();
            EventBus.getDefault().post(new CurveScrollEvent(CurveDrawer.TYPE.AQI, (int) (progress * getWidth())));
        }

        @Override
        public void onFinish() {
            revealTimer = null;
            setProgress(1);
            invalidate();
            EventBus.getDefault().post(new CurveScrollEvent(CurveDrawer.TYPE.AQI, -1));
        }
    }

    private Vector<DataPoint> points;
    private float progress = 0;
    private RevealTimer revealTimer;

    public AqiCurveView(Context context) {
        super(context);
    }

    public AqiCurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AqiCurveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(List<PMInfo.AqiTrend24Hour> trends) {
        points = DataPointsConvertor.convert(trends);
        postInvalidate();
    }

    /**
     * 停止动画，曲线回到未展开的状态
     */
    public void reset() {
        if (revealTimer != null) {
            revealTimer.cancel();
            revealTimer = null;
        }
        setProgress(0);
        postInvalidate();
    }

    /**
     * 从头播放曲线的展开动画
     */
    public void redraw() {
        reset();
        if (points == null || points.size() == 0) {
            return;
        }
        revealTimer = new RevealTimer();
        revealTimer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (revealTimer != null) {
            revealTimer.cancel();
            revealTimer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points == null || points.size() == 0) {
            return;
        }
        // No point is faded: the whole trend lies in the past.
        CurveDrawer.drawCurve(canvas, points, getWidth(), getHeight(), -65535f, -65535f, 0, 0,
                CurveDrawer.TYPE.AQI, progress);
    }

    private void setProgress(float progress) {
        if (progress > 1) {
            this.progress = 1;
        } else if (progress < 0) {
            this.progress = 0;
        } else {
            this.progress = progress;
        }
    }
}

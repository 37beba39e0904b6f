/*
 * Draws a 24-hour curve through CurveDrawer and reveals it left to right with a CountDownTimer
 * that updates progress. setData finds the point labelled with the "now" string and resets the
 * reveal, and playAnimation starts it. onExpanded and onCollapsed map panel state onto play and
 * reset. Subclasses override getCurveType to reuse the same reveal and events for their own curve.
 * onMeasure takes the width from the layout parameters when the parent leaves width unspecified.
 */
package com.dradenix.tcl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dradenix.tcl.R;
import com.dradenix.tcl.data.draw.DataPoint;
import com.dradenix.tcl.data.event.CurveScrollEvent;
import com.dradenix.tcl.util.ResUtil;
import com.dradenix.tcl.util.draw.CurveDrawer;
import com.dradenix.tcl.util.draw.DataPointsConvertor;

import de.greenrobot.event.EventBus;

import java.util.Vector;

/**
 * 24小时温度曲线
 * <p>
 * The curve is revealed from the left in 700 ms. Each tick posts a CurveScrollEvent with the
 * revealed width in pixels, and the end posts one with -1; the page listens to these to keep the
 * scroll at the start while revealing and to scroll to "now" afterwards. Points before "now" are
 * drawn faded.
 */
public class Hour24View extends View {

    private static final long REVEAL_MILLIS = 700;

    /**
     * Drives progress from 0 to 1. For example, 350 ms left gives (700 - 350) / 700 = 0.5.
     */
    class RevealTimer extends CountDownTimer {

        RevealTimer() {
            // A tick every 16 ms, about one per frame at 60 Hz.
            super(REVEAL_MILLIS, 16);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            setProgress((REVEAL_MILLIS - millisUntilFinished) / (float) REVEAL_MILLIS);
            invalidate();
            // Example: at progress 0.5 on a 2400 px wide view, the event carries 1200.
            EventBus.getDefault().post(new CurveScrollEvent(getCurveType(), (int) (progress * getWidth())));
        }

        @Override
        public void onFinish() {
            // Cleared before progress reaches 1, so playAnimation then sees progress >= 1 and will
            // not restart until a reset.
            revealTimer = null;
            setProgress(1);
            invalidate();
            // The last event carries -1 in place of a pixel offset.
            EventBus.getDefault().post(new CurveScrollEvent(getCurveType(), -1));
        }
    }

    private Vector<DataPoint> points;
    private int nowIndex = 0;
    private float progress = 0;
    private RevealTimer revealTimer;

    public Hour24View(Context context) {
        super(context);
    }

    public Hour24View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Hour24View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 曲线类型，风向与空气质量曲线覆盖
     */
    protected CurveDrawer.TYPE getCurveType() {
        return CurveDrawer.TYPE.HOUR24;
    }

    /**
     * New points reset the reveal; the caller plays it again when the panel is shown.
     */
    public void setData(Vector<DataPoint> points) {
        this.points = points;
        int index = DataPointsConvertor.indexOfLabel(points, ResUtil.getString2(R.string.now));
        // A negative result means no point carries the label, and the faded part falls back to
        // index 0.
        nowIndex = index < 0 ? 0 : index;
        // Resetting here cancels any running reveal, so the new points start unrevealed.
        resetAnimation();
        postInvalidate();
    }

    /**
     * Starts the reveal unless it is running or has already finished since the last reset, so
     * repeated calls while the list scrolls do not restart it.
     */
    public void playAnimation() {
        // A running timer or full progress both block a restart. Only resetAnimation, and through
        // it setData and onCollapsed, clears them.
        if (revealTimer != null || progress >= 1) {
            return;
        }
        if (points == null || points.size() == 0) {
            return;
        }
        revealTimer = new RevealTimer();
        revealTimer.start();
    }

    /**
     * 停止动画，曲线回到未展开的状态
     */
    public void resetAnimation() {
        if (revealTimer != null) {
            revealTimer.cancel();
            revealTimer = null;
        }
        setProgress(0);
    }

    /**
     * 面板展开完毕：播放曲线动画
     */
    public void onExpanded() {
        playAnimation();
    }

    /**
     * 面板收起完毕：复位，下次展开时重新播放
     */
    public void onCollapsed() {
        resetAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops further ticks and events from a view that has left the window; progress
        // stays where it stopped.
        if (revealTimer != null) {
            revealTimer.cancel();
            revealTimer = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * 在 HorizontalScrollView 中宽度不受限制：取页面按点数设置的宽度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Only an UNSPECIFIED width mode, such as a horizontal scroll parent gives, is replaced;
        // for example, lp.width 2400 becomes EXACTLY 2400. MATCH_PARENT and WRAP_CONTENT are
        // negative constants, so they are left alone.
        if (lp != null && lp.width > 0 && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points == null || points.size() == 0) {
            return;
        }
        CurveDrawer.drawCurve(canvas, points, getWidth(), getHeight(), -65535f, -65535f, 0,
                nowIndex, getCurveType(), progress);
    }

    /**
     * Clamps progress to [0, 1].
     */
    private void setProgress(float progress) {
        // For example, a computed 1.02 is stored as 1, and -0.01 as 0.
        if (progress > 1) {
            this.progress = 1;
        } else if (progress < 0) {
            this.progress = 0;
        } else {
            this.progress = progress;
        }
    }
}

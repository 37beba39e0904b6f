/*
 * Draws the 24-hour tide curve through CurveDrawer. setTideData converts the input into pending
 * points, resets progress and requests a redraw; the next onDraw moves the pending points into
 * drawPoints, so the data swap happens on the drawing pass. ScrollTimer turns its countdown into a
 * progress from 0 to 1, redraws on each tick and posts CurveScrollEvent pixel offsets on the
 * EventBus, ending with offset -1.
 */
package com.dradenix.tcl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import com.dradenix.tcl.R;
import com.dradenix.tcl.data.draw.DataPoint;
import com.dradenix.tcl.data.draw.FloatPoint;
import com.dradenix.tcl.data.event.CurveScrollEvent;
import com.dradenix.tcl.data.weather.TideTrend24Hour;
import com.dradenix.tcl.util.ResUtil;
import com.dradenix.tcl.util.draw.CurveDrawer;
import com.dradenix.tcl.util.draw.DataPointsConvertor;
import com.dradenix.tcl.util.log.MojiLog;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Vector;

public class TideCurveView extends View{
	
	class ScrollTimer extends CountDownTimer {
		private int index;
		TideCurveView owner;

		protected ScrollTimer() {
			super(0L, 0L);
		}

		@Override
		public void onFinish() {
			owner.cancelScrollTimer();
			owner.setProgress(1);
			owner.postInvalidate();
			EventBus.getDefault().post(new CurveScrollEvent(CurveDrawer.TYPE.TIDE, -1, index));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Progress assumes a 700 ms countdown: with 350 ms left, (700 - 350) / 700 = 0.5.
			float progress = (700 - millisUntilFinished) / (float)700;
			owner.setProgress(progress);
			owner.postInvalidate();
			
			// Pixel offset for listeners, e.g. progress 0.5 on a 1000 px wide view gives 500.
			int offset = (int) (progress * owner.getWidth());
			EventBus.getDefault().post(new CurveScrollEvent(CurveDrawer.TYPE.TIDE, offset, index));
		}
	}

	private Vector<DataPoint> pendingPoints;
	private Vector<DataPoint> drawPoints;
	private float progress = 0;
	private ScrollTimer scrollTimer;
	private boolean showCurrentTime = false;
	
	public TideCurveView(Context context) {
		super(context);
	}

	public TideCurveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TideCurveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTideData(List<TideTrend24Hour> points) {
		// Null or empty input leaves the current curve and progress untouched.
		if(points == null || points.size() == 0){
			return;
		}

		pendingPoints = DataPointsConvertor.convertTideData(points);
		reset();
		postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		MojiLog.debug(this, "onDraw()");
		
		// Pending points replace the drawn ones only when non-empty, and are cleared so the swap
		// happens once per setTideData call.
		if(pendingPoints != null && pendingPoints.size() > 0){
			drawPoints = pendingPoints;
			pendingPoints = null;
		}

		if(drawPoints == null){
			return;
		}

		float widthPerPixel = getWidth();
		float heightPerPixel = getHeight();

		FloatPoint xRange = DataPointsConvertor.getValueRange(drawPoints);
		// Derived from the range's x and y, e.g. x 2 and y 6 give xMax 2 - (6 - 2) / 2 = 0 and
		// xWidth 6.
		float xMax = xRange.getX() - (xRange.getY() - xRange.getX()) / 2;
		float xWidth = xRange.getY();

		int drawnLen = drawPoints.size();
		int nowStartIndex = DataPointsConvertor.indexOfLabel(drawPoints, ResUtil.getString2(R.string.now));
		// Unless the current time is shown, only points before the index of the "now" label are
		// drawn.
		if (!showCurrentTime) {
			drawnLen = nowStartIndex;
		}

		CurveDrawer.drawCurve(canvas, drawPoints, widthPerPixel, heightPerPixel, 
        		xMax, xWidth, 0, drawnLen, CurveDrawer.TYPE.TIDE, 1);
	}

	private void setProgress(float progress) {
		// Clamps to 0..1, e.g. 1.3 becomes 1 and -0.2 becomes 0.
		if(progress > 1){
			this.progress = 1;
		} else if(progress < 0){
			this.progress = 0;
		} else {
			this.progress = progress;
		}
	}

	private void cancelScrollTimer(){
		if(scrollTimer != null){
			scrollTimer.cancel();
			scrollTimer = null;
		}
	}
	
	/**
	 * Stops any running scroll timer and rewinds progress to 0; it does not redraw by itself.
	 */
	public void reset(){
		cancelScrollTimer();
		setProgress(0);
	}

	public void setShowCurrentTime(boolean show) {
		showCurrentTime = show;
	}
}

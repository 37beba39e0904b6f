/*
 * Draws the overlay for the tide curve: y-axis labels, a sea-level line, and a hint marker that
 * slides with the scroll offset and shows the data value beneath it. Its layout comes from marker
 * points in CurveDrawer.tidePoints, told apart by their x content strings; they are copied on the
 * first draw that finds any and reused afterwards. setDataPoints supplies the values read at the
 * marker, and getPointOffset maps a data index back to a scroll offset.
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
import com.dradenix.tcl.util.draw.CurveDrawer;
import com.dradenix.tcl.util.draw.DrawUtil;

import java.util.List;
import java.util.Vector;

/**
 * 滑动刻度视图
 */
public class TideFloatView extends View {	
	
	private Vector<DataPoint> drawPoints;
	private Vector<DataPoint> dataPoints;
	/**
	 * Only the absolute value is used when placing the marker.
	 */
	private float scrollOffset;
	private Paint textPaint;
	private Paint linePaint;
	private Bitmap hintBitmap;
	private String suffix = "";
	/**
	 * Hint bitmap scale, chosen from the screen width in init().
	 */
	private float scale;
	
    public TideFloatView(Context context) {
        super(context);
        init();
    }
   
	public TideFloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

    public TideFloatView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	init();
    }

    private void init() {
    	textPaint = new Paint();
    	textPaint.setColor(0xFFFFFF);
    	textPaint.setAlpha(100);
    	textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    	
    	linePaint = new Paint();
    	linePaint.setColor(0xFFFFFF);
    	linePaint.setAlpha(77);
    	linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
    	linePaint.setStrokeWidth(2);
    	int w = UiUtil.getScreenWidth();
    	// Thresholds are strict, e.g. a 1080 px wide screen gets 1.2 and a 720 px one gets 0.75.
    	if(w > 1080) {
			scale = (float) 1.5;
		} else if(w > 720) {
			scale = (float) 1.2;
		} else if(w > 480) {
			scale = (float) 0.75;
		} else {
			scale = (float) 0.55;
		}
    	Bitmap bmp = ResUtil.decodeRawResource(R.drawable.hour24_hint);
    	// If the hint fails to decode, a different drawable is used unscaled.
    	if(bmp == null || scale <= 0){
    		hintBitmap = ResUtil.decodeRawResource(R.drawable.clear);
    	} else {
    		Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			hintBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    	}
	}

	public void setScrollOffset(float offset) {
		scrollOffset = offset;
		postInvalidate();
	}

	public void setDataPoints(List<DataPoint> points) {
		if(points == null || points.size() == 0) {
			return;
		}
		
		// Copied, so later changes to the caller's list do not affect what is drawn.
		dataPoints = new Vector<DataPoint>(points);
		postInvalidate();
	}

	public List<DataPoint> getDataPoints() {
		if(dataPoints == null) {
			return null;
		}
		
		return new Vector<DataPoint>(dataPoints);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Marker points are taken from CurveDrawer only while none are held; later changes to
		// tidePoints are not picked up.
		if(drawPoints == null || drawPoints.size() == 0){
			drawPoints = new Vector<DataPoint>(CurveDrawer.tidePoints);
			
			if(drawPoints == null || drawPoints.size() == 0) {
				return;
			}
		}

		textPaint.setTextSize(CurveDrawer.getTextSize());
		
		float viewWidth = getWidth();
		float itemStart = viewWidth;
		float itemEnd = 0;
		// Start, end and range fall back to these values unless tagged points set them.
		float range = viewWidth;
		
    	for(DataPoint p : drawPoints){
    		if(p.getXContent().equals("TAG_YAXIS")){
    			textPaint.setAlpha(100);
    			DrawUtil.drawText(canvas, textPaint, ALIGN_TYPE.RIGHT_BOTTOM,
    					UiUtil.dpToPx(28), p.getY() - UiUtil.dpToPx(3), p.getDataContent());
    		}

    		if(p.getXContent().equals("TAG_X_RANGE")){
    			range = p.getY() - viewWidth;
    		}

    		if(p.getXContent().equals("TAG_SEA_LEVEL")){
    			// Points at or below -666.6667 skip the sea-level line and label.
    			if(p.getY() > -666.6667F){
		    		canvas.drawLine(UiUtil.dpToPx(31), p.getY(), viewWidth, p.getY(), linePaint);
		    		DrawUtil.drawText(canvas, textPaint, ALIGN_TYPE.RIGHT_BOTTOM,
							viewWidth, p.getY() - UiUtil.dpToPx(3), ResUtil.getString2(R.string.sea_level));
    			}
    		}

    		if(p.getXContent().equals("TAG_BEGIN_AND_END_X")){
    			itemStart = p.getX();
    			// Start x comes from the point's x; end x is the view width minus its y.
    			itemEnd = viewWidth - p.getY();
    		}

    		if(p.getXContent().equals("TAG_YAXIS_0")){
    			// Marker moves in proportion to the scroll, e.g. offset 300 of range 600 over a
    			// 400 px span gives xOffset 200.
    			float xOffset = Math.abs(scrollOffset)/range*(itemEnd - itemStart);
    			float x = itemStart + xOffset;
    			DrawUtil.drawBitmap(canvas, null, ALIGN_TYPE.CENTER_BOTTOM,
    					x, p.getY(), hintBitmap);
    			
    			if(dataPoints == null || dataPoints.size() == 0) {
    				continue;
    			}
    			
    			int pointSize = dataPoints.size();
    			// Slot width per gap between points: 5 points over 400 px give 100 px, so xOffset
    			// 250 reads index 2.
    			float dataWidth = (itemEnd - itemStart)/(pointSize - 1);
    			int index = (int) (xOffset/dataWidth);
    			
    			if(index < 0 || index > pointSize) {
    				continue;
    			}
    			
    			// At the far end the index equals the size and is pulled back to the last point.
    			if(index == pointSize) {
    				index = pointSize - 1;
    			}
    			
    			textPaint.setAlpha(255);
				// Value text is centred half the hint's height above the marker's base.
				DrawUtil.drawText(canvas, textPaint, ALIGN_TYPE.CENTER,
						x, p.getY() - hintBitmap.getHeight()/2, dataPoints.get(index).getY() + suffix);
    		}
    	}
	}

	public float getPointOffset(int pointIndex) {
		if(drawPoints == null || drawPoints.size() == 0) {
			return 0;
		}
		
		if(dataPoints == null || dataPoints.size() == 0) {
			return 0;
		}

		// Index 0, negative indices and indices past the end all give offset 0.
		if(pointIndex <= 0){
    		return 0;
    	}
		
		if(pointIndex >= dataPoints.size()) {
			return 0;
		}
		
		float viewWidth = getWidth();
		float dataWidth = UiUtil.dpToPx(50);
		float padding = UiUtil.dpToPx(10);
		
		float itemStart = viewWidth;
		float itemEnd = 0;
		float range = viewWidth;
		
	    for(DataPoint p : drawPoints){
    		if(p.getXContent().equals("TAG_X_RANGE")){
    			range = p.getY() - viewWidth;
    		}

    		if(p.getXContent().equals("TAG_BEGIN_AND_END_X")){
    			itemStart = p.getX();
    			itemEnd = viewWidth - p.getY();
    		}
	    }

    	// Each index advances 50 dp divided by this factor plus a share of 10 dp padding, e.g.
    	// span 400 and range 400 give factor 2, so 25 dp per index.
    	float scrollPerRange = 1 + (itemEnd - itemStart)/range;
    	float scrollPerSuff = padding*pointIndex/(float)dataPoints.size();
    	return dataWidth*pointIndex/scrollPerRange + scrollPerSuff;
	}
}

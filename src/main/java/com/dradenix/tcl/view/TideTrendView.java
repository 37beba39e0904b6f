/*
 * Draws a row of alternating high- and low-tide columns with a sine wave running across them.
 * setRangeData stores the entries and a threshold; draw splits the width into equal columns, one
 * per entry, and picks the wave phase and label order from whether the first entry's level exceeds
 * the threshold. Each column then shows a high or low tide title, the entry's date and its level
 * divided by 100 in metres, alternating by column parity.
 */
package com.dradenix.tcl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import com.dradenix.tcl.R;
import com.dradenix.tcl.data.weather.TideRangeData;
import com.dradenix.tcl.util.ResUtil;
import com.dradenix.tcl.util.UiUtil;

import java.util.List;

/**
 * 潮汐高低潮趋势图
 */
public class TideTrendView extends View {

	private List<TideRangeData> rangeData;
	private int count;
	private int levelThreshold;
	private int viewWidth;
	private int viewHeight;

	public TideTrendView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TideTrendView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TideTrendView(Context context) {
		super(context);
	}

	public void setRangeData(List<TideRangeData> rangeData, int levelThreshold) {
		// Null or empty input keeps the previous data and threshold.
		if (rangeData == null || rangeData.size() == 0) {
			return;
		}

		this.rangeData = rangeData;
		this.levelThreshold = levelThreshold;
		postInvalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		if (rangeData == null || rangeData.size() == 0) {
			return;
		}

		// count, viewWidth and viewHeight are refreshed on each draw because waveUp and waveDown
		// read them.
		count = rangeData.size();

		viewWidth = this.getWidth();
		viewHeight = this.getHeight();
		boolean isAboveThreshold = isAboveThreshold(rangeData.get(0).getLevel());
		// Integer column width, e.g. 1000 px with 3 entries gives 333, leaving 1 px at the right
		// edge.
		int r = viewWidth / count;

		// Enables anti-aliasing and bitmap filtering for everything drawn on this canvas.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG));

		Paint linePaint = new Paint();
		linePaint.setColor(Color.WHITE);
		linePaint.setStrokeWidth(1);
		linePaint.setAlpha(100);

		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setAntiAlias(true);

		Paint titlePaint = new Paint();
		titlePaint.setTextSize(UiUtil.dpToPx(18));
		titlePaint.setColor(Color.WHITE);
		titlePaint.setTextAlign(Paint.Align.CENTER);

		Paint contentPaint = new Paint();
		contentPaint.setTextSize(UiUtil.dpToPx(13));
		contentPaint.setColor(Color.WHITE);
		contentPaint.setAlpha(100);
		contentPaint.setTextAlign(Paint.Align.CENTER);

		// Separators sit only between columns, so count entries give count - 1 lines.
		for (int i = 1; i < count; i++) {
			canvas.drawLine(r * i, UiUtil.dpToPx(20), r * i, viewHeight - UiUtil.dpToPx(20), linePaint);
		}

		if (isAboveThreshold) {
			// The wave is traced in 5 px straight segments across the full width.
			for (int x = 0; x < viewWidth; x = x + 5) {
				canvas.drawLine(x, (float) waveDown(x), x + 5, (float) waveDown(x + 5), paint);
			}
			for (int index = 0; index < rangeData.size(); index++) {
				if (index % 2 == 0) {
					canvas.drawText(ResUtil.getString2(R.string.high_tide), index * r + r / 2,
							UiUtil.dpToPx(25),titlePaint);
					canvas.drawText(rangeData.get(index).getDate(), index * r + r / 2,
							UiUtil.dpToPx(75), contentPaint);
					// Level divided by 100 with a metres suffix, e.g. 250 shows as 2.5m.
					canvas.drawText((double) rangeData.get(index).getLevel() / 100 + "m", index * r
							+ r / 2, UiUtil.dpToPx(95), contentPaint);
				} else {
					canvas.drawText(ResUtil.getString2(R.string.low_tide), index * r + r / 2,
							UiUtil.dpToPx(40),titlePaint);
					canvas.drawText(rangeData.get(index).getDate(), index * r + r / 2,
							UiUtil.dpToPx(90), contentPaint);
					canvas.drawText((double) rangeData.get(index).getLevel() / 100 + "m", index * r
							+ r / 2, UiUtil.dpToPx(105), contentPaint);
				}
			}
		} else {
			for (int x = 0; x < viewWidth; x = x + 5) {
				canvas.drawLine(x, (float) waveUp(x), x + 5, (float) waveUp(x + 5), paint);
			}
			for (int index = 0; index < rangeData.size(); index++) {
				if (index % 2 == 0) {
					canvas.drawText(ResUtil.getString2(R.string.low_tide), index * r + r / 2,
							UiUtil.dpToPx(40),titlePaint);
					canvas.drawText(rangeData.get(index).getDate(), index * r + r / 2, UiUtil.dpToPx(90),
							contentPaint);
					canvas.drawText((double) rangeData.get(index).getLevel() / 100 + "m", index * r
							+ r / 2, UiUtil.dpToPx(110), contentPaint);
				} else {
					canvas.drawText(ResUtil.getString2(R.string.high_tide), index * r + r / 2,
							UiUtil.dpToPx(25), titlePaint);
					canvas.drawText(rangeData.get(index).getDate(), index * r + r / 2, UiUtil.dpToPx(75),
							contentPaint);
					canvas.drawText((double) rangeData.get(index).getLevel() / 100 + "m", index * r
							+ r / 2, UiUtil.dpToPx(95), contentPaint);
				}
			}
		}
	}

	private double waveUp(double x) {
		// Half a sine period per column: count·π·x / width reaches π at one column width;
		// amplitude 23 px around 54 dp.
		return 23 * Math.sin(count * Math.PI * x / viewWidth) + UiUtil.dpToPx(54);
	}

	private double waveDown(double x) {
		// Canvas y grows downward, so this mirrored wave puts a crest mid-column in even columns,
		// where the high-tide titles go.
		return -23 * Math.sin(count * Math.PI * x / viewWidth) + UiUtil.dpToPx(54);
	}

	private boolean isAboveThreshold(int level){
		// Strictly greater, so a level equal to the threshold starts the low-tide-first layout.
		return level > levelThreshold;
	}
}

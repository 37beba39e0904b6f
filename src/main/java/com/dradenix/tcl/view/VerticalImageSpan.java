/*
 * An ImageSpan that sets the line's font metrics from the image height and font height, and draws
 * the image centred between the line's top and bottom.
 */
package com.dradenix.tcl.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * ImageSpan 中图片的居中
 */
public class VerticalImageSpan extends ImageSpan{ 

	public VerticalImageSpan(Context context, Bitmap bitmap) {
		super(context, bitmap);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Drawable d = getDrawable();
		Rect rect = d.getBounds();
		if (fm != null) {
			Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
			int fontHeight = fmPaint.bottom - fmPaint.top;
			int drHeight = rect.bottom - rect.top;

			// e.g. image 40 and font height 20 give top 15 and bottom 25, so ascent and top become
			// -25, descent and bottom 15.
			int top = drHeight / 2 - fontHeight / 4;
			int bottom = drHeight / 2 + fontHeight / 4;

			fm.ascent = -bottom;
			fm.top = -bottom;
			fm.bottom = top;
			fm.descent = top;
		}
		// Span width is the drawable's right bound.
		return rect.right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
			int top, int y, int bottom, Paint paint) {
		Drawable b = getDrawable();
		canvas.save();
		// Centres the image in the line box, e.g. top 0, bottom 60 and image bottom 40 give transY
		// 10.
		int transY = (bottom - top - b.getBounds().bottom) / 2 + top;
		canvas.translate(x, transY);
		b.draw(canvas);
		canvas.restore();
	}

}

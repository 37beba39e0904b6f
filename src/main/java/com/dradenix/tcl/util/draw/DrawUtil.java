/*
 * Draws text and bitmaps placed by an ALIGN_TYPE anchor. left and top turn the anchor into the
 * box's top-left corner; drawBitmap uses that corner directly, and drawText moves it down to the
 * text baseline. Box sizes come from the Paint's font metrics and measured width, or from the
 * bitmap's pixel size.
 */
package com.dradenix.tcl.util.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dradenix.tcl.data.enumdata.ALIGN_TYPE;

/**
 * 绘图工具：按对齐方式绘制文字和图片
 * <p>
 * (x, y) is the anchor point; the align type says which point of the text or bitmap box sits on
 * it, e.g. CENTER_BOTTOM puts the middle of the box's bottom edge at (x, y).
 */
public class DrawUtil {

    /**
     * 文字高度：文字外框的高度（像素）
     */
    public static float getTextHeight(String text, Paint paint) {
        if (text == null || paint == null) {
            return 0;
        }
        // Uses the tight glyph bounds of this exact text, so the result can be smaller than the
        // ascent-to-descent height that drawText positions with.
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    /**
     * 按对齐方式绘制文字。null 或空文字不绘制
     */
    public static void drawText(Canvas canvas, Paint paint, ALIGN_TYPE align, float x, float y, String text) {
        if (canvas == null || paint == null || text == null || text.length() == 0) {
            return;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        // 文字框的上沿为 baseline + ascent，下沿为 baseline + descent
        float top = top(align, y, fm.descent - fm.ascent);
        // ascent is negative, so top - ascent moves down to the baseline. CENTER_CENTER at y 100
        // with ascent -30 and descent 10 gives height 40, top 80 and baseline 110.
        canvas.drawText(text, left(align, x, paint.measureText(text)), top - fm.ascent, paint);
    }

    /**
     * 按对齐方式绘制图片。图片为 null 或已回收时不绘制，paint 可为 null
     */
    public static void drawBitmap(Canvas canvas, Paint paint, ALIGN_TYPE align, float x, float y, Bitmap bitmap) {
        if (canvas == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(bitmap, left(align, x, bitmap.getWidth()), top(align, y, bitmap.getHeight()), paint);
    }

    /**
     * 宽为 width 的框按对齐方式放在 x 时的左沿
     */
    private static float left(ALIGN_TYPE align, float x, float width) {
        switch (align) {
            case LEFT_TOP:
            case LEFT_CENTER:
            case LEFT_BOTTOM:
                return x;
            case RIGHT_TOP:
            case RIGHT_CENTER:
            case RIGHT_BOTTOM:
                return x - width;
            default:
                // Types not listed above land here and centre the box horizontally on x.
                return x - width / 2;
        }
    }

    /**
     * 高为 height 的框按对齐方式放在 y 时的上沿
     */
    private static float top(ALIGN_TYPE align, float y, float height) {
        switch (align) {
            case LEFT_TOP:
            case CENTER_TOP:
            case RIGHT_TOP:
                return y;
            case LEFT_BOTTOM:
            case CENTER_BOTTOM:
            case RIGHT_BOTTOM:
                return y - height;
            default:
                // The middle-row types land here and centre the box vertically on y.
                return y - height / 2;
        }
    }
}

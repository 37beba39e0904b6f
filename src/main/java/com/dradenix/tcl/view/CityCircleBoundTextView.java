/*
 * Draws a text label on a filled rounded rectangle whose short ends are full semicircles. The
 * background is painted in onDraw before the text, so it appears whenever the view is drawn.
 * setColors picks the idle and pressed fills, and drawableStateChanged forces a redraw so that a
 * change in press state switches the colour.
 */
package com.dradenix.tcl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 圆角（两端为半圆）色块背景的标签文字
 * <p>
 * Draws its own background, so it also renders when drawn off-screen into a bitmap.
 */
public class CityCircleBoundTextView extends TextView {

    private int normalColor = 0xFF0097E0;
    private int pressedColor = 0xFF0097E0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public CityCircleBoundTextView(Context context) {
        super(context);
    }

    public CityCircleBoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CityCircleBoundTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param normalColor  平时的背景色
     * @param pressedColor 按下时的背景色
     */
    public void setColors(int normalColor, int pressedColor) {
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The pressed state is read only at draw time. That is why drawableStateChanged must
        // invalidate; without it, the fill would not change until some other redraw happened.
        paint.setColor(isPressed() ? pressedColor : normalColor);
        rect.set(0, 0, getWidth(), getHeight());
        // A corner radius of half the height turns the short sides into semicircles; for a 40 px
        // tall view the radius is 20. Drawing before super.onDraw keeps the text on top of the
        // fill.
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(rect, radius, radius, paint);
        super.onDraw(canvas);
    }
}

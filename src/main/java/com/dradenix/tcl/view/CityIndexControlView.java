/*
 * Draws a row of page indicator dots, centred horizontally, with the dot at the current index
 * highlighted. setIndex and setDotSpacing only store values and invalidate. onDraw loads both
 * drawables on its first real use, then lays out count equal squares separated by the spacing.
 */
package com.dradenix.tcl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.dradenix.tcl.R;
import com.dradenix.tcl.util.ResUtil;

/**
 * 城市页指示点：count 个点水平居中排列，当前城市的点高亮
 */
public class CityIndexControlView extends View {

    private int count = 0;
    private int current = 0;
    private int dotSpacing = 0;
    private Drawable dotDrawable;
    private Drawable focusedDrawable;

    public CityIndexControlView(Context context) {
        super(context);
    }

    public CityIndexControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CityIndexControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 点与点之间的间距（像素）
     */
    public void setDotSpacing(int px) {
        dotSpacing = px;
        invalidate();
    }

    /**
     * @param count   点的个数（城市数）
     * @param current 当前城市的序号
     */
    public void setIndex(int count, int current) {
        this.count = count;
        this.current = current;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn for a zero or negative count, and the drawables are not loaded until
        // there is something to draw.
        if (count <= 0) {
            return;
        }
        if (dotDrawable == null) {
            dotDrawable = ResUtil.getDrawable2(R.drawable.indicator);
            focusedDrawable = ResUtil.getDrawable2(R.drawable.indicator_focused);
        }
        // 点的大小取视图高度，不超过图片本身的大小
        int size = getHeight() - getPaddingTop() - getPaddingBottom();
        if (dotDrawable.getIntrinsicHeight() > 0 && dotDrawable.getIntrinsicHeight() < size) {
            size = dotDrawable.getIntrinsicHeight();
        }
        if (size <= 0) {
            return;
        }
        // Example: 5 dots of 12 px with 8 px spacing give 5*12 + 4*8 = 92 px, so in a 200 px wide
        // view left = 54. A current index outside 0..count-1 leaves every dot unhighlighted.
        int total = count * size + (count - 1) * dotSpacing;
        int left = (getWidth() - total) / 2;
        // Each dot is centred vertically within the padded area. This matters when size was shrunk
        // to the drawable's own height.
        int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        for (int i = 0; i < count; i++) {
            Drawable d = i == current ? focusedDrawable : dotDrawable;
            int x = left + i * (size + dotSpacing);
            d.setBounds(x, top, x + size, top + size);
            d.draw(canvas);
        }
    }
}

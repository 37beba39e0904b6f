/*
 * A GridView that reports the full height of all its rows instead of scrolling, so that it can sit
 * inside another scrolling container. Only measurement changes: the height spec handed to GridView
 * is replaced, and the width spec is passed through.
 */
package com.dradenix.tcl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的 GridView：放在列表行里，高度为全部内容的高度
 */
public class CustomGridView extends GridView {

    public CustomGridView(Context context) {
        super(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST 加上很大的高度，GridView 会量出所有行的高度
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The shift by two keeps the size within the bits MeasureSpec keeps for size, because the
        // top two bits hold the mode. The parent's height spec is ignored entirely.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}

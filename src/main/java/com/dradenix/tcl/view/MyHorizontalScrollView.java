/*
 * A HorizontalScrollView whose three constructors only pass through and add no behaviour; the
 * horizontal gesture split comes from MyViewPager.addCheckScrollView, which accepts any View.
 */
package com.dradenix.tcl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 多天预报的横向滚动视图，登记到 MyViewPager 后，从它上面开始的横向滑动由它自己处理
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

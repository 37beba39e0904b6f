/*
 * A float layer over the 24-hour curve that is fixed to the wind curve type: each constructor
 * calls setType(WIND) right after the superclass constructor, however the view is inflated or
 * built.
 */
package com.dradenix.tcl.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dradenix.tcl.util.draw.CurveDrawer;

/**
 * 风向风速曲线的浮层，读取 CurveDrawer.windPoints
 */
public class Hour24WindFloatView extends Hour24FloatView {

    public Hour24WindFloatView(Context context) {
        super(context);
        setType(CurveDrawer.TYPE.WIND);
    }

    public Hour24WindFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(CurveDrawer.TYPE.WIND);
    }

    public Hour24WindFloatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setType(CurveDrawer.TYPE.WIND);
    }
}

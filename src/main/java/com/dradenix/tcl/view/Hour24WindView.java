/*
 * Chooses the wind curve for Hour24View by overriding getCurveType(); the constructors only pass
 * through, so the type comes from this override rather than from any stored field.
 */
package com.dradenix.tcl.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dradenix.tcl.util.draw.CurveDrawer;

/**
 * 24小时风向风速曲线：与温度曲线相同的展开动画，画风向图标（日出日落为 1001/1002）
 */
public class Hour24WindView extends Hour24View {

    public Hour24WindView(Context context) {
        super(context);
    }

    public Hour24WindView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Hour24WindView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected CurveDrawer.TYPE getCurveType() {
        return CurveDrawer.TYPE.WIND;
    }
}

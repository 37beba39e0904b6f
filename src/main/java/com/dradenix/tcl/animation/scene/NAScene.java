/*
 * Shows a still scene: the constructor sets both gradient color pairs to the same two blues, and
 * update and drawScene do nothing.
 */
package com.dradenix.tcl.animation.scene;

import android.content.Context;
import android.graphics.Canvas;

import com.dradenix.tcl.animation.base.Scene;

public class NAScene extends Scene {
    public NAScene(Context context, boolean isDay, boolean isSmallNative) {
        super(context, isDay, isSmallNative);
        initColors();
    }

    public void initColors() {
        primaryStartColor = 0xFF2F73BB;
        primaryEndColor = 0xFF60A5D6;
        secondaryStartColor = 0xFF2F73BB;
        secondaryEndColor = 0xFF60A5D6;
    }

    @Override
    public void update() {
    }
    @Override
    public  void drawScene(Canvas c){}
}

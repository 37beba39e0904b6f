/*
 * Stores the x and y of each ACTION_DOWN in this listener's fields and never consumes a touch, so
 * the view's normal handling goes on.
 */
package com.dradenix.tcl.activity.main;

import android.view.MotionEvent;
import android.view.View;

class TouchPositionListener implements View.OnTouchListener {
    final WeatherFragment fragment;

    TouchPositionListener(WeatherFragment fragment){
        this.fragment = fragment;
    }

    /**
     * Only ACTION_DOWN writes these; later events leave them at the last press.
     */
    private float downX = 0;
    private float downY = 0;

    @Override
    public boolean onTouch(View arg0, MotionEvent arg1){
        switch (arg1.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = arg1.getX();
            downY = arg1.getY();
            break;
        }

        return false;
    }

}

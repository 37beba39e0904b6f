/*
 * Reports the direction of each finished drag as a forecast slide event: right sends "1", left
 * sends "2", and no sideways movement sends nothing. The touch is never consumed.
 */
package com.dradenix.tcl.activity.main;

import android.view.MotionEvent;
import android.view.View;

import com.dradenix.tcl.event.EVENT_TAG;
import com.dradenix.tcl.event.EventManager;
import com.dradenix.tcl.util.UiUtil;

class SlideTouchListener implements View.OnTouchListener {

    final WeatherFragment fragment;

    SlideTouchListener(WeatherFragment fragment){
        this.fragment = fragment;
    }

    private float downX = 0;
    private float downY = 0;

    @Override
    public boolean onTouch(View arg0, MotionEvent arg1){
        switch (arg1.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = arg1.getX();
            downY = arg1.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Only the change in x counts, so even a mostly vertical drag that moves 1 px sideways
            // sends an event.
            if (arg1.getX() - downX > 0) {
                EventManager.getInstance().send(
                        EVENT_TAG.WEATHER_FORCAST_OUT_SLIDE, "1");
            } else if (arg1.getX() - downX < 0) {
                EventManager.getInstance().send(
                        EVENT_TAG.WEATHER_FORCAST_OUT_SLIDE, "2");
            }
            // After each gesture the start x is set to the middle of the screen until the next
            // ACTION_DOWN.
            downX = UiUtil.getScreenWidth() / 2;
            downY = 0;
            break;
        }

        return false;
    }

}

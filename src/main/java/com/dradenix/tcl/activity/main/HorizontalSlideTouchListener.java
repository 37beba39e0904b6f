/*
 * Records where a touch starts and, when the touch ends or is cancelled, sends a 24-hour slide
 * event if the finger moved further across than up or down.
 */
package com.dradenix.tcl.activity.main;

import android.view.MotionEvent;
import android.view.View;

import com.dradenix.tcl.event.EVENT_TAG;
import com.dradenix.tcl.event.EventManager;

class HorizontalSlideTouchListener implements View.OnTouchListener {


    final WeatherFragment fragment;

    HorizontalSlideTouchListener(WeatherFragment fragment){
        this.fragment = fragment;
    }

    /**
     * Start point of the current gesture, overwritten on each ACTION_DOWN.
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
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Absolute distances are compared, so 40 px right and 10 px down counts but 10
                // right and 40 down does not; left and right send the same value.
                if (Math.abs(arg1.getX() - downX) > Math.abs(arg1.getY() - downY)){
                    EventManager.getInstance().send(EVENT_TAG.WEATHER_24HOUR_SLIDE, "2");
                }
                break;
        }

        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}

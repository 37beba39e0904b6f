/*
 * Reports upward swipes on the tide detail page. A press stores its y in the activity's shared
 * baseline field. A release above that point sends the slide-up event with the city id.
 */
package com.dradenix.tcl.activity.main;

import android.view.MotionEvent;
import android.view.View;

import com.dradenix.tcl.event.EVENT_TAG;
import com.dradenix.tcl.event.EventManager;

class TideSlideTouchListener implements View.OnTouchListener {
    final TideDetailActivity activity;

    TideSlideTouchListener(TideDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // 0 is ACTION_DOWN and 1 is ACTION_UP.
            case 0:
                activity.baseline = event.getY();
                break;
            case 1:
                // Report an upward swipe.
                if (event.getY() < activity.baseline) {
                    EventManager.getInstance().send(EVENT_TAG.WEATHER_TTIDE_PAGE_SLIDEUP, "" + activity.cityId);
                }
                break;
            default:
                break;
        }

        // Returning false leaves each event to the view. The up event therefore reaches this
        // listener only if the view itself consumes the down event.
        return false;
    }
}

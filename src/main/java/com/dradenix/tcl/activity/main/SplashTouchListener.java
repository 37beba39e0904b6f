/*
 * Turns touches on the splash screen into clicks on the activity's clickView. A press arms a click
 * and records the raw position. Movement of more than 10px on either axis disarms it. Release or
 * cancel then fires performClick if the click is still armed.
 */
package com.dradenix.tcl.activity.main;

import android.view.MotionEvent;
import android.view.View;

class SplashTouchListener implements View.OnTouchListener {
    final PushSplashActivity activity;
    private int downX;
    private int downY;
    private boolean isClick;

    SplashTouchListener(PushSplashActivity activity) {
        this.activity = activity;
        this.downX = 0;
        this.downY = 0;
        this.isClick = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // The action codes are 0 ACTION_DOWN, 1 ACTION_UP, 2 ACTION_MOVE and 3 ACTION_CANCEL.
            case 0:
                this.isClick = true;
                this.downX = (int) event.getRawX();
                this.downY = (int) event.getRawY();
                break;
            case 1:
            // Cancel is handled like release, so an armed gesture still clicks when it is
            // cancelled.
            case 3:
                if (this.isClick) {
                    this.activity.clickView.performClick();
                }
                break;
            case 2:
                // Moving more than 10px cancels the click.
                if (Math.abs(event.getRawX() - (float) this.downX) > 10.0F || Math.abs(event.getRawY() - (float) this.downY) > 10.0F) {
                    this.isClick = false;
                }
                break;
            default:
                break;
        }

        // Returning true consumes every event, so the view's own touch handling never runs.
        return true;
    }
}

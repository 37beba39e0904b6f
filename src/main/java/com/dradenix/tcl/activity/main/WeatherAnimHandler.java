/*
 * On a what 1 message, fades out the weather fragment's wind layout with its alphaOutAnim and
 * attaches a WindAnimationListener built from this handler. Other messages are ignored.
 */
package com.dradenix.tcl.activity.main;

import android.os.Handler;
import android.os.Message;

class WeatherAnimHandler extends Handler {
    final WeatherFragment fragment;

    WeatherAnimHandler(WeatherFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                this.fragment.windLayout.setAnimation(this.fragment.alphaOutAnim);
                this.fragment.windLayout.startAnimation(this.fragment.alphaOutAnim);
                // The listener is attached in the same message that starts the animation, before
                // any callback can fire. Each what 1 message replaces the previous listener with a
                // new one.
                this.fragment.alphaOutAnim.setAnimationListener(new WindAnimationListener(this));
                break;
            default:
                break;
        }
    }
}

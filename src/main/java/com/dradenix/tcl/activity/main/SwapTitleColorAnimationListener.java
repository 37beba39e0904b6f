/*
 * Dims the wind title to half white when the animation starts and sets the temperature title to
 * full white when it ends, so the temperature title becomes the highlighted one.
 */
package com.dradenix.tcl.activity.main;

import android.view.animation.Animation;

import com.dradenix.tcl.R;
import com.dradenix.tcl.util.ResUtil;

class SwapTitleColorAnimationListener implements Animation.AnimationListener {
    final WeatherFragment fragment;

    SwapTitleColorAnimationListener(WeatherFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation arg0){
        fragment.windTitleText.setTextColor(ResUtil.getColor2(R.color.white_half));
    }

    @Override
    public void onAnimationRepeat(Animation arg0){
        // do nothing
    }

    @Override
    public void onAnimationEnd(Animation arg0){
        // The wind title is not changed at the end, so it stays dimmed.
        fragment.tempTitleText.setTextColor(ResUtil.getColor2(R.color.white));
    }
}

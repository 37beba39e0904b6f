/*
 * Mirror of SwapTitleColorAnimationListener: dims the temperature title to half white when the
 * animation starts and sets the wind title to full white when it ends, leaving the wind title
 * highlighted.
 */
package com.dradenix.tcl.activity.main;

import android.view.animation.Animation;

import com.dradenix.tcl.R;
import com.dradenix.tcl.util.ResUtil;

class TitleColorAnimationListener implements Animation.AnimationListener {

    final WeatherFragment fragment;
    TitleColorAnimationListener(WeatherFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation arg0){
        fragment.tempTitleText.setTextColor(ResUtil.getColor2(R.color.white_half));
    }

    @Override
    public void onAnimationRepeat(Animation arg0){
        // do nothing
    }

    @Override
    public void onAnimationEnd(Animation arg0){
        // The temperature title is left dimmed at the end.
        fragment.windTitleText.setTextColor(ResUtil.getColor2(R.color.white));
    }
}

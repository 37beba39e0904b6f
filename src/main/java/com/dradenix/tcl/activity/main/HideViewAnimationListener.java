/*
 * Animation listener that hides the 24-hour title layout as soon as the animation starts; the
 * repeat and end callbacks leave it as it is.
 */
package com.dradenix.tcl.activity.main;

import android.view.View;
import android.view.animation.Animation;

class HideViewAnimationListener implements Animation.AnimationListener {

    final WeatherFragment fragment;
    HideViewAnimationListener(WeatherFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation arg0){
        // GONE rather than INVISIBLE, so the layout also gives up its space while the animation
        // runs.
        fragment.hour24TitleLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation arg0){
        // do nothing
    }

    @Override
    public void onAnimationEnd(Animation arg0){
        // do nothing
    }

}

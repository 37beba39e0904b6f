/*
 * Hides the 24-hour title layout while an animation runs: GONE when it starts, VISIBLE again when
 * it ends.
 */
package com.dradenix.tcl.activity.main;

import android.view.View;
import android.view.animation.Animation;

class ViewVisibilityAnimationListener implements Animation.AnimationListener {

    final WeatherFragment fragment;

    ViewVisibilityAnimationListener(WeatherFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animation arg0){
        // A null layout is skipped here and at the start, so the animation runs without touching
        // any view.
        if(fragment.hour24TitleLayout!=null)
            fragment.hour24TitleLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation arg0){
        // do nothing
    }

    @Override
    public void onAnimationStart(Animation arg0){
        if(fragment.hour24TitleLayout!=null)
            fragment.hour24TitleLayout.setVisibility(View.GONE);
    }

}

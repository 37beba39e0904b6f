/*
 * Combines the two title color listeners behind one flag. With showFirst true it dims the
 * temperature title at the start and brightens the wind title at the end. With false it dims the
 * wind title and brightens the temperature title.
 */
package com.dradenix.tcl.activity.main;

import android.view.animation.Animation;

import com.dradenix.tcl.R;
import com.dradenix.tcl.util.ResUtil;

class ToggleTitleColorAnimationListener implements Animation.AnimationListener {

    final WeatherFragment fragment;
    /**
     * Fixed at construction, so a given instance always highlights the same title.
     */
    final boolean showFirst;
    ToggleTitleColorAnimationListener(WeatherFragment fragment, boolean showFirst){
        this.fragment = fragment;
        this.showFirst = showFirst;
    }

    @Override
    public void onAnimationStart(Animation arg0) {

        if (showFirst) {
            fragment.tempTitleText.setTextColor(ResUtil.getColor2(R.color.white_half));
        } else {
            fragment.windTitleText.setTextColor(ResUtil.getColor2(R.color.white_half));
        }
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {

    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        if (showFirst) {
            fragment.windTitleText.setTextColor(ResUtil.getColor2(R.color.white));
        } else {
            fragment.tempTitleText.setTextColor(ResUtil.getColor2(R.color.white));
        }
    }

}

/*
 * Chains the wind panel's fade-out into a page flip and fade-in.
 */
package com.dradenix.tcl.activity.main;

import android.view.animation.Animation;

/**
 * 实时风力湿度/体感气压切换：淡出结束后翻到下一页，再淡入
 */
class WindAnimationListener implements Animation.AnimationListener {

    final WeatherAnimHandler owner;

    WindAnimationListener(WeatherAnimHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation arg0) {
        // do nothing
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
        // do nothing
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        // The page changes while the layout is faded out, so the switch is not seen; alphaInAnim
        // then fades in the next page.
        owner.fragment.windFlipper.showNext();
        owner.fragment.windLayout.startAnimation(owner.fragment.alphaInAnim);
    }

}

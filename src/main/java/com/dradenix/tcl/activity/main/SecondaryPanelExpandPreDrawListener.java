/*
 * Starts the hour-wind panel expand just before a draw. It reads the container's measured full
 * height, pins the container to its starting height, pulls the panel up by the difference and runs
 * a 300 ms animator whose listeners grow it back to full size.
 */
package com.dradenix.tcl.activity.main;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

class SecondaryPanelExpandPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final WeatherFragment fragment;
    final ViewTreeObserver observer;
    final ViewGroup group;
    /**
     * Starting container height in pixels; the expand animates from here to the full height.
     */
    final int offset;
    SecondaryPanelExpandPreDrawListener(WeatherFragment fragment, ViewTreeObserver observer, ViewGroup group, int offset){
        this.fragment = fragment;
        this.observer = observer;
        this.group = group;
        this.offset = offset;
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onPreDraw(){
        // Removing itself before the layout changes keeps this setup from running again on the
        // next draw.
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(this);
        }

        // A full height of 360 with an offset of 60 gives a viewHeight of 300 and a starting
        // margin of -300.
        int viewHeight = group.getHeight() - offset;
        group.getLayoutParams().height = offset;

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)fragment.hourWindParentLayout.getLayoutParams();
        layoutParams.setMargins(0, -viewHeight, 0, 0);

        group.requestLayout();

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(300);

        valueAnimator.setInterpolator(fragment.decelerateInterpolator);
        valueAnimator.addUpdateListener(new SecondaryPanelExpandUpdateListener(this, viewHeight));
        valueAnimator.addListener(new SecondaryPanelExpandAnimatorListener(this));
        valueAnimator.start();

        return false;
    }

}

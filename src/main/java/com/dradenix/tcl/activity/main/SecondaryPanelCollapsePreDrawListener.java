/*
 * Starts the hour-wind panel collapse just before the next draw. It unhooks itself, shows the
 * panel and runs a 300 ms animator from 0 to 1. The update listener shrinks the container frame by
 * frame, and the animator listener finishes the collapse. Both read the fragment, container and
 * height from this object.
 */
package com.dradenix.tcl.activity.main;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class SecondaryPanelCollapsePreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final WeatherFragment fragment;
    final ViewTreeObserver observer;
    final int height;
    final ViewGroup group;
    SecondaryPanelCollapsePreDrawListener(WeatherFragment fragment, ViewTreeObserver observer, int height, ViewGroup group){
        this.fragment = fragment;
        this.observer = observer;
        this.height = height;
        this.group = group;
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onPreDraw(){
        // Removing itself first keeps the collapse from starting again on every draw.
        if (this.observer.isAlive()) {
            this.observer.removeOnPreDrawListener(this);
        }

        // With a height of 240 the offset is -240, so the frames take the container from 240 down
        // to 0.
        int viewHeight = 0 - this.height;
        fragment.hourWindParentLayout.setVisibility(View.VISIBLE);

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(300);
        valueAnimator.addUpdateListener(new SecondaryPanelCollapseUpdateListener(this, viewHeight));
        valueAnimator.setInterpolator(fragment.slowDecelerateInterpolator);
        valueAnimator.addListener(new SecondaryPanelCollapseAnimatorListener(this));
        valueAnimator.start();

        return false;
    }

}

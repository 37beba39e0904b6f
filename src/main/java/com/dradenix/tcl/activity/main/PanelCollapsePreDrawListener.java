/*
 * Starts the 24-hour panel collapse just before the next draw. It unhooks itself, shows the panel
 * and runs a 300 ms animator from 0 to 1. The update listener shrinks the container frame by
 * frame, and the animator listener finishes the collapse. Both listeners read the fragment,
 * container and height from this object.
 */
package com.dradenix.tcl.activity.main;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class PanelCollapsePreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final WeatherFragment fragment;
    final ViewTreeObserver observer;
    /**
     * Container height when the collapse starts; the frames take it down to 0.
     */
    final int height;
    final ViewGroup group;

    PanelCollapsePreDrawListener(WeatherFragment fragment, ViewTreeObserver observer, int height, ViewGroup group){
        this.fragment = fragment;
        this.observer = observer;
        this.height = height;
        this.group = group;
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onPreDraw(){

        // Removing itself first makes the animation start only once; a dead observer is skipped.
        if (this.observer.isAlive()) {
            this.observer.removeOnPreDrawListener(this);
        }

        // With a height of 300 the offset is -300, so the frames run from 300 down to 0.
        int viewHeight = 0 - this.height;
        fragment.hour24ParentLayout.setVisibility(View.VISIBLE);

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(300);
        valueAnimator.addUpdateListener(new PanelCollapseUpdateListener(this, viewHeight));
        valueAnimator.setInterpolator(fragment.slowDecelerateInterpolator);
        valueAnimator.addListener(new PanelCollapseAnimatorListener(this));
        valueAnimator.start();

        // False cancels this pending draw, and the frames that follow draw the animated layout.
        return false;
    }

}

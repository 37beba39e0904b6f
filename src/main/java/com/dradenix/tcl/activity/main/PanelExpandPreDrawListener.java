/*
 * Starts the 24-hour panel expand just before a draw. It reads the container's full height, pins
 * the container to its starting height, pulls the panel up by the difference, then runs a 300 ms
 * animator whose listeners grow it back.
 */
package com.dradenix.tcl.activity.main;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

class PanelExpandPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final WeatherFragment fragment;
    final ViewTreeObserver observer;
    final ViewGroup group;
    /**
     * Starting container height in pixels; the distance animated is the full height minus this.
     */
    final int offset;
    PanelExpandPreDrawListener(WeatherFragment fragment, ViewTreeObserver observer, ViewGroup group, int offset){
        this.fragment = fragment;
        this.observer = observer;
        this.group = group;
        this.offset = offset;
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onPreDraw(){
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(this);
        }

        // With a full height of 400 and an offset of 100, viewHeight is 300, so the margin starts
        // at -300.
        int viewHeight = group.getHeight() - offset;
        // Setting the height and margin before the first frame keeps the full panel from showing
        // all at once.
        group.getLayoutParams().height = offset;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)fragment.hour24ParentLayout.getLayoutParams();
        layoutParams.setMargins(0, -viewHeight, 0, 0);

        group.requestLayout();

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(300);
        valueAnimator.setInterpolator(fragment.decelerateInterpolator);
        valueAnimator.addUpdateListener(new PanelExpandUpdateListener(this, viewHeight));
        valueAnimator.addListener(new PanelExpandAnimatorListener(this));
        valueAnimator.start();

        return false;
    }

}

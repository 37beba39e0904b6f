/*
 * Final step of the hour-wind panel expand: releases the container's fixed height, sets the arrow
 * to 180 degrees and notifies the hour-wind chart if it exists. It also runs after a cancel, since
 * Animator calls onAnimationEnd after onAnimationCancel.
 */
package com.dradenix.tcl.activity.main;

import android.animation.Animator;
import android.view.ViewGroup;

class SecondaryPanelExpandAnimatorListener implements Animator.AnimatorListener {

    final SecondaryPanelExpandPreDrawListener owner;

    SecondaryPanelExpandAnimatorListener(SecondaryPanelExpandPreDrawListener owner){
        this.owner = owner;
    }

    @Override
    public void onAnimationCancel(Animator animation){
        //do nothing
    }

    @Override
    public void onAnimationEnd(Animator animation){
        // The panel follows its content once expanded.
        owner.group.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Matches the last frame of the update listener; the collapse turns it back to 0.
        owner.fragment.arrowIcon.setRotation(180);
        if (owner.fragment.hourWind24View != null) {
            owner.fragment.hourWind24View.onExpanded();
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation){
        //do nothing
    }


    @Override
    public void onAnimationStart(Animator animation){
        //do nothing
    }

}

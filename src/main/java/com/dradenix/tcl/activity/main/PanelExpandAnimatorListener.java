/*
 * Final step of the 24-hour panel expand: releases the container's fixed height, sets the arrow to
 * its expanded pose and notifies the chart view if it exists. It also runs after a cancel, since
 * Animator calls onAnimationEnd after onAnimationCancel.
 */
package com.dradenix.tcl.activity.main;

import android.animation.Animator;
import android.view.ViewGroup;

class PanelExpandAnimatorListener implements Animator.AnimatorListener{

    final PanelExpandPreDrawListener owner;

    PanelExpandAnimatorListener(PanelExpandPreDrawListener owner){
        this.owner = owner;
    }

    @Override
    public void onAnimationCancel(Animator animation){
        //do nothing
    }

    @Override
    public void onAnimationEnd(Animator animation){
        // After animating the panel follows its content instead of a fixed height.
        owner.group.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // 180 matches the last frame of the expand update, and the collapse turns it back to 0.
        owner.fragment.arrowIcon.setRotation(180);
        if (owner.fragment.hour24View != null) {
            owner.fragment.hour24View.onExpanded();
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

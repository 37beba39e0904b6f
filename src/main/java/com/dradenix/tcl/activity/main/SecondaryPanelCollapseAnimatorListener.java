/*
 * Final step of the hour-wind panel collapse: fixes the container at zero height, clears the
 * panel's margin, hides the panel, resets the arrow and tells the hour-wind chart it is collapsed.
 * It also runs after a cancel, since Animator calls onAnimationEnd after onAnimationCancel.
 */
package com.dradenix.tcl.activity.main;

import android.animation.Animator;
import android.view.View;
import android.widget.FrameLayout;

class SecondaryPanelCollapseAnimatorListener implements Animator.AnimatorListener {

    final SecondaryPanelCollapsePreDrawListener owner;

    SecondaryPanelCollapseAnimatorListener(SecondaryPanelCollapsePreDrawListener owner){
        this.owner = owner;
    }

    @Override
    public void onAnimationCancel(Animator animation){
        //do nothing
    }

    @Override
    public void onAnimationEnd(Animator animation){
        owner.group.getLayoutParams().height = 0;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)owner.fragment.hourWindParentLayout.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        owner.fragment.hourWindParentLayout.setVisibility(View.GONE);

        // This is the same arrow the 24-hour panel rotates, so both panels drive one icon.
        owner.fragment.arrowIcon.setRotation(0);

        // When the chart view is null this is skipped, and the panel still ends up hidden.
        if (owner.fragment.hourWind24View != null) {
            owner.fragment.hourWind24View.onCollapsed();
            owner.fragment.hourWind24View.postInvalidate();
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

/*
 * Final step of the 24-hour panel collapse. Once the animator ends, it fixes the container at zero
 * height, clears the panel's margin, hides the panel, resets the arrow and tells the chart view it
 * is collapsed. It also runs after a cancel, since Animator calls onAnimationEnd after
 * onAnimationCancel.
 */
package com.dradenix.tcl.activity.main;

import android.animation.Animator;
import android.view.View;
import android.widget.FrameLayout;

class PanelCollapseAnimatorListener implements Animator.AnimatorListener {

    final PanelCollapsePreDrawListener owner;

    PanelCollapseAnimatorListener(PanelCollapsePreDrawListener owner){
        this.owner = owner;
    }

    @Override
    public void onAnimationCancel(Animator animation){
        // do nothing
    }

    @Override
    public void onAnimationEnd(Animator animation){
        owner.group.getLayoutParams().height = 0;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)owner.fragment.hour24ParentLayout.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        owner.fragment.hour24ParentLayout.setVisibility(View.GONE);
        // Rotation 0 is the arrow's collapsed pose; the expand sets 180.
        owner.fragment.arrowIcon.setRotation(0);

        // The chart view may be null; in that case only its callback and redraw are skipped.
        if (owner.fragment.hour24View != null) {
            owner.fragment.hour24View.onCollapsed();
            owner.fragment.hour24View.postInvalidate();
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation){
        // do nothing
    }

    @Override
    public void onAnimationStart(Animator animation){
        // do nothing
    }

}

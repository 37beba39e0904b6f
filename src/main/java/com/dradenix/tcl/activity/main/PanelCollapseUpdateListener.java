/*
 * Per-frame step of the 24-hour panel collapse: shrinks the container, moves the panel's top
 * margin up by the same amount and turns the arrow from 180 back to 0 degrees.
 */
package com.dradenix.tcl.activity.main;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;

class PanelCollapseUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final PanelCollapsePreDrawListener owner;
    final int offset;

    PanelCollapseUpdateListener(PanelCollapsePreDrawListener owner, int offset){
        this.owner = owner;
        this.offset = offset;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation){
        Float value = (Float) animation.getAnimatedValue();
        // With a height of 300 and a value of 0.5 this gives -150 + 300 = 150 px, and the margin
        // is -150.
        owner.group.getLayoutParams().height = (int)(offset * value + owner.height);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)owner.fragment.hour24ParentLayout.getLayoutParams();
        layoutParams.setMargins(0, (int)(offset * value), 0, 0);
        owner.fragment.arrowIcon.setRotation(180 * (1.0f - value));
        // Needed because editing the layout params in place does not trigger a layout.
        owner.group.requestLayout();
    }
}

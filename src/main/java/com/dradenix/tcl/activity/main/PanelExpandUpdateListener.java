/*
 * Per-frame step of the 24-hour panel expand: grows the container from its starting height by a
 * share of the hidden distance, moves the panel down to a zero margin and turns the arrow from 0
 * to 180 degrees.
 */
package com.dradenix.tcl.activity.main;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;

class PanelExpandUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final PanelExpandPreDrawListener owner;
    final int offset;

    PanelExpandUpdateListener(PanelExpandPreDrawListener owner, int offset){
        this.owner = owner;
        this.offset = offset;
    }
    @Override
    public void onAnimationUpdate(ValueAnimator animation){
        Float value = (Float) animation.getAnimatedValue();

        // With an offset of 300 and a starting height of 100, a value of 0.5 gives 150 + 100 = 250
        // px.
        owner.group.getLayoutParams().height = (int)(offset * value + owner.offset);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)owner.fragment.hour24ParentLayout.getLayoutParams();
        // Top margin is -offset × (1 - value). With 300 it is -300 at start
        // and 0 at end.
        layoutParams.setMargins(0, -(int)(offset * (1.0f - value)), 0, 0);
        owner.fragment.arrowIcon.setRotation(180 * value);

        // Needed because the params were changed in place.
        owner.group.requestLayout();
    }

}

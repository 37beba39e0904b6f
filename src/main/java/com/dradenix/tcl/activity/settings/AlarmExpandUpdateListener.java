/*
 * Applies one frame of the row animation, mapping the animated fraction from 0 to 1 onto the row
 * height, the expand area's top margin, the arrow rotation from 180 to 0 degrees and the fade
 * alpha.
 */
package com.dradenix.tcl.activity.settings;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;

class AlarmExpandUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final AlarmExpandPreDrawListener parent;
    final int offset;

    AlarmExpandUpdateListener(AlarmExpandPreDrawListener parent, int offset) {
        this.parent = parent;
        this.offset = offset;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float animAlpha = ((Float) animation.getAnimatedValue()).floatValue();
        // Example: fraction 0.5, this offset 200 and parent offset 100 give a 200 px row;
        // requestLayout below applies it.
        parent.holder.alarmItem.getLayoutParams().height = (int) (animAlpha * offset + parent.offset);
        ((FrameLayout.LayoutParams) parent.holder.expandArea.getLayoutParams()).setMargins(0, (int) (animAlpha * offset), 0,
                parent.adapter.bottomMargin);
        parent.holder.arrow.setRotation(180 * (1f - animAlpha));
        parent.holder.fadeContent.setAlpha(animAlpha);
        parent.holder.alarmItem.requestLayout();
    }
}

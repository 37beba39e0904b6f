/*
 * Turns each animation fraction into the opening row's height, the expand area's top margin, the
 * arrow's angle and the summary's alpha.
 */
package com.dradenix.tcl.activity.settings;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;

/**
 * Its own offset is the animated distance, while parent.offset is the closed height it starts
 * from.
 */
class AlarmOpenUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final AlarmOpenPreDrawListener parent;
    final int offset;

    AlarmOpenUpdateListener(AlarmOpenPreDrawListener parent, int offset) {
        this.parent = parent;
        this.offset = offset;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = ((Float) animation.getAnimatedValue()).floatValue();
        // Example with parent.offset 120 and offset 180: at 0.5 the row is 210 px tall and the top
        // margin is -90; at 1 they are 300 and 0.
        parent.holder.alarmItem.getLayoutParams().height = (int) (value * offset + parent.offset);
        // The expand area slides down from above as the row grows.
        ((FrameLayout.LayoutParams) parent.holder.expandArea.getLayoutParams()).setMargins(0, (int) (-(1f - value) * offset), 0,
                parent.adapter.bottomMargin);
        // The arrow turns from 0 to 180 degrees and the collapsed summary fades out.
        parent.holder.arrow.setRotation(180 * value);
        parent.holder.fadeContent.setAlpha(1f - value);
        // A new layout pass is needed on every frame for the changed height and margin to take
        // effect.
        parent.holder.alarmItem.requestLayout();
    }
}

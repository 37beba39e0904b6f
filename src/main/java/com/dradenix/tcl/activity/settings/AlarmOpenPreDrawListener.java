/*
 * Runs once, just before the next frame after expand has shown the expand area, when the row has
 * been measured at its open height. onPreDraw works out the distance to grow, puts the row back to
 * its closed height with the expand area shifted up by that distance, and starts a 250 ms 0-to-1
 * ValueAnimator. AlarmOpenUpdateListener moves height, margin, arrow and summary with the
 * fraction, and AlarmOpenAnimatorListener sets the final open layout. Both reach holder, adapter
 * and offset through this object.
 */
package com.dradenix.tcl.activity.settings;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Counterpart of AlarmExpandPreDrawListener for opening a row: one-shot listener that, once the
 * opened row has been measured, puts it back to its closed height and starts the 250 ms opening
 * animation.
 */
class AlarmOpenPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final int offset;
    final ViewTreeObserver observer;
    final VoiceSettingActivity.AlarmTimeAdapter.ItemHolder holder;
    final VoiceSettingActivity.AlarmTimeAdapter adapter;

    AlarmOpenPreDrawListener(VoiceSettingActivity.AlarmTimeAdapter adapter, ViewTreeObserver observer, VoiceSettingActivity.AlarmTimeAdapter.ItemHolder holder, int offset) {
        this.adapter = adapter;
        this.observer = observer;
        this.holder = holder;
        this.offset = offset;
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onPreDraw() {
        // The listener removes itself so it runs for one frame only; removing from an observer
        // that is no longer alive would throw, hence the check.
        if (this.observer.isAlive()) {
            this.observer.removeOnPreDrawListener(this);
        }
        // The distance to animate: the opened height minus the closed height (offset).
        int viewHeight = this.holder.alarmItem.getHeight() - offset;
        // Back to the closed look: the old height, with the expand area pushed up out of sight.
        this.holder.alarmItem.getLayoutParams().height = offset;
        ((FrameLayout.LayoutParams) holder.expandArea.getLayoutParams()).setMargins(0, -viewHeight, 0,
                adapter.bottomMargin);
        // Example: closed at 120 px and open at 300 px gives viewHeight 180, so the row is laid
        // out at 120 px with a top margin of -180 before the animation starts.
        this.holder.alarmItem.requestLayout();
        // The fraction runs from 0 (closed) to 1 (open), and the update listener turns it into
        // pixels.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1f).setDuration(250L);
        animator.addUpdateListener(new AlarmOpenUpdateListener(this, viewHeight));
        animator.setInterpolator(adapter.outer.expandInterpolator);
        animator.addListener(new AlarmOpenAnimatorListener(this));
        animator.start();
        // Skips this frame, so the opened layout is never drawn before the animation starts.
        return false;
    }
}

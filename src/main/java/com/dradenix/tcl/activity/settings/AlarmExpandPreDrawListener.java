/*
 * Runs once before the next draw of an alarm row, when the row's laid-out height is known, and
 * starts a 250 ms animation. AlarmExpandUpdateListener applies each frame and
 * AlarmExpandAnimatorListener handles the end; both read this object's holder, adapter and offset.
 */
package com.dradenix.tcl.activity.settings;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * One-shot listener that starts the 250 ms collapse animation of a row just before the next draw,
 * once the item's laid-out (collapsed) height is known. AlarmOpenPreDrawListener opens a row.
 */
class AlarmExpandPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final int offset;
    final ViewTreeObserver observer;
    final VoiceSettingActivity.AlarmTimeAdapter.ItemHolder holder;
    final VoiceSettingActivity.AlarmTimeAdapter adapter;

    AlarmExpandPreDrawListener(VoiceSettingActivity.AlarmTimeAdapter adapter, ViewTreeObserver observer, VoiceSettingActivity.AlarmTimeAdapter.ItemHolder holder, int offset) {
        this.adapter = adapter;
        this.observer = observer;
        this.holder = holder;
        this.offset = offset;
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onPreDraw() {
        // Unregistering first keeps later draws from starting the animation again; isAlive is
        // checked because removing a listener from a dead observer throws.
        if (this.observer.isAlive()) {
            this.observer.removeOnPreDrawListener(this);
        }
        // Height the animation adds on top of offset; e.g. a 300 px row with offset 100 gives 200,
        // so the row animates from 100 to 300 px.
        int viewHeight = this.holder.alarmItem.getHeight() - offset;
        this.holder.expandArea.setVisibility(View.VISIBLE);
        this.holder.fadeContent.setVisibility(View.VISIBLE);
        this.holder.fadeContent.setAlpha(1f);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1f).setDuration(250L);
        animator.addUpdateListener(new AlarmExpandUpdateListener(this, viewHeight));
        animator.setInterpolator(adapter.outer.expandInterpolator);
        animator.addListener(new AlarmExpandAnimatorListener(this));
        animator.start();
        // Returning false cancels the current draw pass, so the row is not drawn before the
        // animation has started.
        return false;
    }
}

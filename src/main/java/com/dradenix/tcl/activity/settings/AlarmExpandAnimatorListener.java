/*
 * Listens to the row animation started by AlarmExpandPreDrawListener and acts only when it ends,
 * putting the row into its resting layout; cancel, repeat and start do nothing.
 */
package com.dradenix.tcl.activity.settings;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

class AlarmExpandAnimatorListener implements Animator.AnimatorListener {
    final AlarmExpandPreDrawListener parent;

    AlarmExpandAnimatorListener(AlarmExpandPreDrawListener parent) {
        this.parent = parent;
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // WRAP_CONTENT replaces the fixed pixel height set on every frame, so the row sizes to its
        // content again.
        parent.holder.alarmItem.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        ((FrameLayout.LayoutParams) parent.holder.expandArea.getLayoutParams()).setMargins(0, 0, 0,
                parent.adapter.bottomMargin);
        parent.holder.expandArea.setVisibility(View.GONE);
        parent.holder.arrow.setRotation(0);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {

    }
}

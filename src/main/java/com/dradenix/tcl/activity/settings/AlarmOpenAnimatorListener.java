/*
 * Finishes the row-opening animation that AlarmOpenPreDrawListener starts by giving the row the
 * same open look that AlarmTimeAdapter.bind gives an expanded row.
 */
package com.dradenix.tcl.activity.settings;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Only the end callback acts; a cancelled run also ends here, so the row is always left open.
 */
class AlarmOpenAnimatorListener implements Animator.AnimatorListener {
    final AlarmOpenPreDrawListener parent;

    AlarmOpenAnimatorListener(AlarmOpenPreDrawListener parent) {
        this.parent = parent;
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // WRAP_CONTENT replaces the last animated pixel height, so later content changes can
        // resize the row.
        parent.holder.alarmItem.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        ((FrameLayout.LayoutParams) parent.holder.expandArea.getLayoutParams()).setMargins(0, 0, 0,
                parent.adapter.bottomMargin);
        // The arrow at 180 degrees and a GONE summary match bind's expanded state; bind also puts
        // back the alpha of 0 the last update left on the summary.
        parent.holder.arrow.setRotation(180);
        parent.holder.fadeContent.setVisibility(View.GONE);
        parent.holder.alarmItem.requestLayout();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {

    }
}

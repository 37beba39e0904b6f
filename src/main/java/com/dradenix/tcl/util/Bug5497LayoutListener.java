/*
 * Forwards every global layout pass of the observed view tree to the workaround's adjustLayout, so
 * it re-runs whenever the layout changes.
 */
package com.dradenix.tcl.util;

import android.view.ViewTreeObserver;

/**
 * 布局变化时通知 AndroidBug5497Workaround
 */
class Bug5497LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final AndroidBug5497Workaround workaround;

    Bug5497LayoutListener(final AndroidBug5497Workaround workaround) {

        this.workaround = workaround;
    }

    @Override
    public void onGlobalLayout() {

        workaround.adjustLayout();
    }

}

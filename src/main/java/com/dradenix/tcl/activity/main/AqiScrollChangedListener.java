/*
 * Keeps the floating view in step with the horizontal trend scroll view by passing it the current
 * X scroll offset on every scroll change; nothing happens while the floating view is null.
 */
package com.dradenix.tcl.activity.main;

import android.view.ViewTreeObserver;

class AqiScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {
    final AqiDetailActivity activity;

    AqiScrollChangedListener(AqiDetailActivity st) {
        activity = st;
    }

    @Override
    public void onScrollChanged() {
        int x = activity.trendScrollView.getScrollX();
        if (activity.floatView != null) {
            activity.floatView.setScrollOffset(x);
        }
    }
}

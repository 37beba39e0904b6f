/*
 * Keeps a TideFloatView in step with a horizontal scroll view. On every scroll change in the view
 * tree, the scroll view's current x is read and passed to the float view as a float offset.
 */
package com.dradenix.tcl.activity.main;

import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

import com.dradenix.tcl.view.TideFloatView;

class TideScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {
    final TideDetailActivity activity;
    final HorizontalScrollView scrollView;
    final TideFloatView floatView;

    TideScrollChangedListener(TideDetailActivity activity, HorizontalScrollView scrollView, TideFloatView floatView) {
        this.activity = activity;
        this.scrollView = scrollView;
        this.floatView = floatView;
    }

    @Override
    public void onScrollChanged() {
        // The callback fires for any scroll in the tree, so the offset is read fresh each time. A
        // null float view makes the callback do nothing.
        int scrollX = this.scrollView.getScrollX();
        if (this.floatView != null) {
            this.floatView.setScrollOffset((float) scrollX);
        }

    }
}

/*
 * Shrinks an Activity's content view by hand while the soft keyboard is shown. A global-layout
 * listener is registered with this instance on the content's first child. On each change, the
 * bottom of the visible window frame decides whether the child ends at the keyboard or fills its
 * parent again.
 */
package com.dradenix.tcl.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * 透明状态栏下 adjustResize 不起作用（Android issue 5497）：软键盘弹出时手动把内容高度缩到可见区域。
 */
public class AndroidBug5497Workaround {

    private final View contentChild;
    /**
     * Starts at 0, so the first layout pass with a non-zero visible height always adjusts the
     * layout.
     */
    private int usableHeightPrevious;

    /**
     * Call this after setContentView. The content frame must already hold a child, because
     * otherwise getChildAt(0) is null and registering the listener throws. The new object stays
     * reachable only through that listener.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        contentChild = content.getChildAt(0);
        contentChild.getViewTreeObserver().addOnGlobalLayoutListener(new Bug5497LayoutListener(this));
    }

    /**
     * With the keyboard taking more than a quarter of the screen the content ends where the
     * keyboard starts; otherwise it fills the window again.
     */
    void adjustLayout() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int fullHeight = contentChild.getRootView().getHeight();
            int keyboardHeight = fullHeight - usableHeightNow;
            ViewGroup.LayoutParams params = contentChild.getLayoutParams();
            // With a root height of 1920 and a visible bottom of 1100, the keyboard is 820, which
            // is more than 1920 / 4 = 480, so the child gets height 1100. A visible bottom of 1850
            // gives 70, so the child matches its parent again.
            if (keyboardHeight > fullHeight / 4) {
                params.height = fullHeight - keyboardHeight;
            } else {
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            contentChild.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * Under a translucent status bar the content starts at the top of the screen, so the usable
     * height reaches down to the visible frame's bottom.
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        contentChild.getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }
}

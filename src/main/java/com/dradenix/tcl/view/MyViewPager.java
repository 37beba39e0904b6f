/*
 * A ViewPager that gives up a whole gesture when its first touch lands on a registered, shown
 * view. The decision is made once, on ACTION_DOWN, and kept in touchOnCheckView until UP or
 * CANCEL. Until then onInterceptTouchEvent returns false, so the child under the finger gets every
 * event.
 */
package com.dradenix.tcl.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市翻页的 ViewPager
 * <p>
 * Horizontal scroll views registered with addCheckScrollView keep the gestures that start on
 * them: the pager does not take such a gesture over, so the view scrolls instead of the page
 * changing.
 */
public class MyViewPager extends ViewPager {

    private final List<View> checkScrollViews = new ArrayList<View>();
    /**
     * Decided only on ACTION_DOWN, so a gesture that starts elsewhere and later crosses a
     * registered view can still change the page.
     */
    private boolean touchOnCheckView = false;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 登记一个横向滚动的子视图
     */
    public void addCheckScrollView(View view) {
        // Null and already registered views are ignored, so each view is checked once.
        if (view != null && !checkScrollViews.contains(view)) {
            checkScrollViews.add(view);
        }
    }

    public void clearCheckScrollView() {
        checkScrollViews.clear();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Raw screen coordinates are used because they compare directly with
            // getLocationOnScreen below.
            touchOnCheckView = isOnCheckView(ev.getRawX(), ev.getRawY());
        }
        if (touchOnCheckView) {
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                touchOnCheckView = false;
            }
            // False keeps the event with the child. The flag is cleared on UP or CANCEL, so the
            // next DOWN decides again.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 屏幕坐标是否落在某个登记的、正在显示的视图上
     */
    private boolean isOnCheckView(float rawX, float rawY) {
        int[] location = new int[2];
        for (View view : checkScrollViews) {
            // Hidden views, or views inside hidden parents, never claim a touch.
            if (!view.isShown()) {
                continue;
            }
            view.getLocationOnScreen(location);
            // For example, a view at screen (0, 300) sized 1080 by 400 gives the rect 0..1080 by
            // 300..700, so a touch at (500, 650) falls inside it.
            Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
            if (rect.contains((int) rawX, (int) rawY)) {
                return true;
            }
        }
        return false;
    }
}

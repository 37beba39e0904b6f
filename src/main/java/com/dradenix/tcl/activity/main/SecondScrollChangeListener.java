/*
 * On each scroll change in the view tree, copies the hour-wind scroll view's horizontal position
 * into the hour-wind float view's scroll offset.
 */
package com.dradenix.tcl.activity.main;

import android.view.ViewTreeObserver;

class SecondScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {

    final WeatherFragment fragment;
    SecondScrollChangeListener(WeatherFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onScrollChanged() {
        // This is read before the null check, so the scroll view itself must exist.
        int scrollX = fragment.hourWindScrollView.getScrollX();

        if (fragment.hourWindFloatView == null) {
            return;
        }

        // The setter is skipped when the offset already matches.
        if(scrollX != fragment.hourWindFloatView.getScrollOffset()){
            fragment.hourWindFloatView.setScrollOffset(scrollX);
        }
    }

}

/*
 * On each scroll change in the view tree, copies the 24-hour scroll view's horizontal position
 * into the 24-hour float view's scroll offset.
 */
package com.dradenix.tcl.activity.main;

import android.view.ViewTreeObserver;

class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener{


    final WeatherFragment fragment;
    ScrollChangeListener(WeatherFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onScrollChanged() {
        int scrollX = fragment.hour24ScrollView.getScrollX();

        if (fragment.hour24FloatView == null) {
            return;
        }

        // Writes only when the value differs, since the callback fires for any scroll in the tree.
        if(scrollX != fragment.hour24FloatView.getScrollOffset()){
            fragment.hour24FloatView.setScrollOffset(scrollX);
        }
    }

}

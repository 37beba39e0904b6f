/*
 * Shows or hides the daily detail screen's currentNdayView as the page scrolls, and reports a
 * bottom ad impression when the ad is on screen. The scroll view calls these callbacks, and they
 * act on state that DailyDetailActivity owns: currentNdayView, adVisible and adBottomType.
 */
package com.dradenix.tcl.activity.main;

import android.view.View;
import android.view.ViewGroup;

import com.dradenix.tcl.util.AdEventUtil;
import com.dradenix.tcl.util.UiUtil;
import com.dradenix.tcl.view.ObservableScrollView;

class DailyDetailScrollListener implements ObservableScrollView.OnScrollListener {
    final DailyDetailActivity activity;
    final ViewGroup adView;

    DailyDetailScrollListener(DailyDetailActivity activity, ViewGroup adView) {
        this.activity = activity;
        this.adView = adView;
    }

    @Override
    public void onScrollStart() {
    }

    @Override
    public void onScrolled(int scrollY) {
        if (activity.currentNdayView != null) {
            // scrollY 29 shows the view and 30 or more hides it, so it appears only near the top.
            if (scrollY < 30) {
                activity.currentNdayView.setVisibility(View.VISIBLE);
            } else {
                activity.currentNdayView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showTopButton() {
        if (activity.currentNdayView != null) {
            activity.currentNdayView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void reportAdExposure(int scrollY) {
        if (activity.adVisible && adView != null && adView.getVisibility() == View.VISIBLE) {
            final int point[] = new int[2];
            adView.getLocationOnScreen(point);
            // only report when the ad is actually on screen
            if (point[1] < UiUtil.getScreenHeight()
                    && point[1] > 0) {
                AdEventUtil.reportAdShow(DailyDetailActivity.adBottomType);
            }
        }
    }
}

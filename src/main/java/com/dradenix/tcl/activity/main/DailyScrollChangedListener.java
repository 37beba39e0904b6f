/*
 * Highlights the selected day's title cell once the title strip's smooth scroll has nearly reached
 * its target, for selections the pager listener did not highlight directly. It reads shownIndex,
 * selectedIndex and loaded from the activity through the pager listener. It then sets loaded, so
 * later scroll changes do nothing while loaded stays true.
 */
package com.dradenix.tcl.activity.main;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class DailyScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {

    final DailyPageChangeListener listener;

    DailyScrollChangedListener(DailyPageChangeListener st) {
        listener = st;
    }


    @Override
    public void onScrollChanged() {
        // Past page 10 the scroll only has to come within 1000px of the target; otherwise it must
        // come within 10px, so with a target of 540 a scroll of 535 passes and 520 does not.
        if (listener.activity.shownIndex > 10) {
            if (!listener.activity.loaded && Math.abs(listener.activity.titleScroll.getScrollX() - listener.activity.selectedIndex) < 1000) {
                RelativeLayout layout = (RelativeLayout) listener.activity.titleLayout.getChildAt
                        (listener.activity.shownIndex);
                TextView title = (TextView) layout.findViewWithTag("text");
                TextView data = (TextView) layout.findViewWithTag("data");
                ImageView line = (ImageView) layout.findViewWithTag("line");
                title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                data.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                title.setTextColor(0xFFFFFFFF);
                data.setTextColor(0xFFFFFFFF);
                line.setVisibility(View.VISIBLE);
                listener.activity.loaded = true;
            }
        } else {
            // The same highlight as above, with the tighter 10px tolerance.
            if (!listener.activity.loaded && Math.abs(listener.activity.titleScroll.getScrollX() - listener.activity.selectedIndex) < 10) {
                RelativeLayout layout = (RelativeLayout) listener.activity.titleLayout.getChildAt
                        (listener.activity.shownIndex);
                TextView title = (TextView) layout.findViewWithTag("text");
                TextView data = (TextView) layout.findViewWithTag("data");
                ImageView line = (ImageView) layout.findViewWithTag("line");
                title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                data.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                title.setTextColor(0xFFFFFFFF);
                data.setTextColor(0xFFFFFFFF);
                line.setVisibility(View.VISIBLE);
                listener.activity.loaded = true;

            }
        }
    }
}

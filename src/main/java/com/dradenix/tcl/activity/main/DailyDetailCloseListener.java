/*
 * When clicked, hides the layout given to the constructor and asks the daily detail activity to
 * load tide data again with loadTideData(true).
 */
package com.dradenix.tcl.activity.main;

import android.view.View;
import android.widget.LinearLayout;

class DailyDetailCloseListener implements View.OnClickListener {
    final DailyDetailActivity activity;
    final LinearLayout layout;

    DailyDetailCloseListener(DailyDetailActivity activity, LinearLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.setVisibility(View.GONE);
        activity.loadTideData(true);
    }
}

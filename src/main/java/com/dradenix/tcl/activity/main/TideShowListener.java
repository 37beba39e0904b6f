/*
 * When Util.canClick allows it, puts the tide detail screen into its loading state: the load
 * layout is shown, the content made invisible and the no-data layout hidden. tideDataList is made
 * non-null before the status bar style is reapplied.
 */
package com.dradenix.tcl.activity.main;

import android.view.View;

import com.dradenix.tcl.util.Util;

import java.util.ArrayList;

class TideShowListener implements View.OnClickListener {
    final TideDetailActivity activity;

    TideShowListener(TideDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (Util.canClick()) {
            activity.loadLayout.setVisibility(View.VISIBLE);
            activity.contentLayout.setVisibility(View.INVISIBLE);
            activity.noTideDataLayout.setVisibility(View.GONE);
            // An existing list is kept as it is, contents included. Only null is replaced with an
            // empty ArrayList.
            if (activity.tideDataList == null) {
                activity.tideDataList = new ArrayList<>();
            }

            activity.applyStatusBarStyle();
        }

    }
}

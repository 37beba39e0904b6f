/*
 * When Util.canClick allows it, returns the tide detail screen to its loading look: the refresh
 * layout is hidden, the load layout shown, and the content made invisible. The status bar style is
 * then reapplied.
 */
package com.dradenix.tcl.activity.main;

import android.view.View;

import com.dradenix.tcl.util.Util;

class TideBackListener implements View.OnClickListener {
    final TideDetailActivity activity;

    TideBackListener(TideDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (Util.canClick()) {
            activity.refreshLayout.setVisibility(View.GONE);
            activity.loadLayout.setVisibility(View.VISIBLE);
            activity.contentLayout.setVisibility(View.INVISIBLE);
            activity.applyStatusBarStyle();
        }

    }
}

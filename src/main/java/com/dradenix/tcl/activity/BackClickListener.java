/*
 * Sends taps on a title-bar back view to the activity's handleBack, but only when
 * Util.canClick(1000L) returns true.
 */
package com.dradenix.tcl.activity;

import android.view.View;

import com.dradenix.tcl.util.Util;

class BackClickListener implements View.OnClickListener {
    final BaseFragmentActivity activity;

    BackClickListener(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (Util.canClick(1000L)) {

            activity.handleBack();
        }
    }
}

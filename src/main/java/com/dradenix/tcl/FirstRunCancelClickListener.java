/*
 * Cancel button of the first-run consent dialog: it dismisses firstRunDialog if still showing and
 * finishes the splash, so the permission check never starts.
 */
package com.dradenix.tcl;

import android.view.View;

class FirstRunCancelClickListener implements View.OnClickListener {
    final CSplashScreen screen;

    FirstRunCancelClickListener(CSplashScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        if (null != screen.firstRunDialog && screen.firstRunDialog.isShowing()) {
            screen.firstRunDialog.dismiss();
        }

        screen.finish();
    }
}

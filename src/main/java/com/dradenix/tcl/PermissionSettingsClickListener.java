/*
 * Settings button of the permission dialog: it dismisses firstRunDialog if showing and opens the
 * app's system settings page; coming back from there starts a fresh permission check.
 */
package com.dradenix.tcl;

import android.view.View;

class PermissionSettingsClickListener implements View.OnClickListener {

    final CSplashScreen screen;


    PermissionSettingsClickListener(CSplashScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        if (screen.firstRunDialog != null  && screen.firstRunDialog.isShowing()) {
            screen.firstRunDialog.dismiss();
        }

        screen.openAppSettings();
    }
}

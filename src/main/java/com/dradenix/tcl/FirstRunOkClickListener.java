/*
 * OK button of the consent dialog: it commits isFirstRun=false only when the box is ticked,
 * dismisses the dialog if showing, then always goes on to checkPermissions, whether or not the box
 * was ticked.
 */
package com.dradenix.tcl;

import android.view.View;

class FirstRunOkClickListener implements View.OnClickListener {
    final CSplashScreen screen;


    FirstRunOkClickListener(CSplashScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {

        if (screen.agreedToTerms) {
            screen.prefsEditor.putBoolean( "isFirstRun", false);
            screen.prefsEditor.commit();
        }

        if (null != screen.firstRunDialog && screen.firstRunDialog.isShowing()) {
            screen.firstRunDialog.dismiss();
        }

        screen.checkPermissions();
    }
}

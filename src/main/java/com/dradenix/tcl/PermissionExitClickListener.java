/*
 * Exit button of the permission dialog: it dismisses firstRunDialog when showing and finishes the
 * splash, so the app ends without asking for the permissions again.
 */
package com.dradenix.tcl;

import android.view.View;

class PermissionExitClickListener implements  View.OnClickListener {
        final CSplashScreen screen;


        PermissionExitClickListener(CSplashScreen screen) {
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

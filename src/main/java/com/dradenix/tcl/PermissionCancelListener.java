/*
 * Handles cancelling the permission exit dialog: it dismisses firstRunDialog if still showing,
 * then finishes the splash, so initApp does not run on this launch.
 */
package com.dradenix.tcl;

import android.content.DialogInterface;

class PermissionCancelListener implements DialogInterface.OnCancelListener
{
  final CSplashScreen screen;


  PermissionCancelListener( CSplashScreen screen )
  {
      this.screen = screen;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
      if (screen.firstRunDialog != null && screen.firstRunDialog.isShowing())
        screen.firstRunDialog.dismiss();
    this.screen.finish();
  }
}

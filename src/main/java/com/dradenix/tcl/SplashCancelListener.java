/*
 * Runs when the first-run consent dialog is cancelled: it dismisses the shared dialog if still
 * showing and finishes the splash.
 */
package com.dradenix.tcl;

import android.content.DialogInterface;

class SplashCancelListener implements DialogInterface.OnCancelListener
{
  final CSplashScreen screen;


  SplashCancelListener( CSplashScreen screen )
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

/*
 * Dismisses the clicked dialog, whichever button was pressed, doing exactly what
 * WeatherDialogCloseListener does.
 */
package com.dradenix.tcl.activity.main;

import android.content.DialogInterface;

class WeatherDialogDismissListener implements DialogInterface.OnClickListener {
    final WeatherFragment fragment;

    WeatherDialogDismissListener(WeatherFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

/*
 * Dismisses the clicked dialog, whichever button was pressed. Nothing else happens on click.
 */
package com.dradenix.tcl.activity.main;

import android.content.DialogInterface;

class WeatherDialogCloseListener implements DialogInterface.OnClickListener {
    final WeatherFragment fragment;

    WeatherDialogCloseListener(WeatherFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

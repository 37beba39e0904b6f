/*
 * Whichever button triggered it, closes the dialog and opens the system location source settings
 * screen through the weather fragment.
 */
package com.dradenix.tcl.activity.main;

import android.content.DialogInterface;
import android.content.Intent;

class LocationSettingsDialogListener implements DialogInterface.OnClickListener {
    final WeatherFragment fragment;

    LocationSettingsDialogListener(WeatherFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // This action string is the value of Settings.ACTION_LOCATION_SOURCE_SETTINGS.
        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        this.fragment.startActivity(intent);
    }
}

/*
 * Whichever dialog button is pressed, closes the dialog and opens BrowserActivity from
 * MainActivity. The title is the how_open_location_permission string, and target_url is a fixed
 * help page address.
 */
package com.dradenix.tcl.activity.main;

import android.content.DialogInterface;
import android.content.Intent;

import com.dradenix.tcl.R;
import com.dradenix.tcl.util.ResUtil;
import com.dradenix.tcl.x5webview.BrowserActivity;

class LocationPermissionDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    LocationPermissionDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.putExtra("title", ResUtil.getString2(R.string.how_open_location_permission));
        // title and target_url are the same extra keys that the ad click listeners in this package
        // pass to BrowserActivity.
        intent.putExtra("target_url", "http://cdn.weatherapp.example/webpush/h5/app/position/position04.html");
        activity.startActivity(intent);
    }
}

/*
 * Click handler that closes the notification settings screen's color dialog through the activity
 * reference it holds.
 */
package com.dradenix.tcl.activity.settings;

import android.view.View;

class DismissDialogListener implements View.OnClickListener {
    final NotifySettingActivity activity;

    DismissDialogListener(NotifySettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.colorDialog.dismiss();
    }
}

/*
 * Dismisses the dialog it is attached to and does nothing else; no setting is written on this
 * path.
 */
package com.dradenix.tcl.activity.settings;

import android.content.DialogInterface;

/**
 * Cancel button of the update interval dialog: closes it and keeps the stored interval.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    final AutoUpdateSettingActivity activity;

    CancelClickListener(AutoUpdateSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

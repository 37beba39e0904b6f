/*
 * Dismisses the clicked dialog, whichever button was pressed. Nothing else happens on click.
 */
package com.dradenix.tcl.activity.main;

import android.content.DialogInterface;

class PermissionDialogDismissListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    PermissionDialogDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

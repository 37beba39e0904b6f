/*
 * Dialog button handler that calls saveState on the feedback screen and only then finishes it, so
 * the save always comes first.
 */
package com.dradenix.tcl.activity.settings;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
    final SuggestActivity activity;

    ExitDialogListener(SuggestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.saveState();
        activity.finish();
    }
}

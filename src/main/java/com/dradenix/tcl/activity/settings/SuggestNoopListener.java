/*
 * A second empty dialog click handler for the feedback screen; a click adds nothing beyond the
 * dialog's own default handling.
 */
package com.dradenix.tcl.activity.settings;

import android.content.DialogInterface;

class SuggestNoopListener implements DialogInterface.OnClickListener {
    final SuggestActivity activity;

    SuggestNoopListener(SuggestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}

/*
 * When the add-city dialog is dismissed, resets locating if it had not finished, cancels the
 * pending update and marks locating as finished.
 */
package com.dradenix.tcl.activity.main;

import android.content.DialogInterface;

class AddCityDismissListener implements DialogInterface.OnDismissListener {

    final AddCityFragment fragment;

    AddCityDismissListener(AddCityFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface arg0) {
        if (!fragment.mLocateFinished){
            fragment.resetLocating();
        }
        // This runs on every dismissal, whether or not locating had finished.
        fragment.cancelUpdate(null, false);
        fragment.mLocateFinished = true;
    }

}

/*
 * Dialog button handler that closes the dialog, starts a new DownloadManager fetching
 * "VoiceRes.zip" with the dialog manager's context, and then broadcasts SET_ALARM_SHOW with "1".
 */
package com.dradenix.tcl.util;

import android.content.DialogInterface;

import com.dradenix.tcl.event.EVENT_TAG;

class VoiceResDownloadClickListener implements DialogInterface.OnClickListener {
    final CDialogManager dialogManager;

    VoiceResDownloadClickListener(CDialogManager manager) {
        dialogManager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        new DownloadManager(dialogManager.context, "VoiceRes.zip").start();
        com.dradenix.tcl.event.EventManager.getInstance().send(EVENT_TAG.SET_ALARM_SHOW, "1");
    }
}

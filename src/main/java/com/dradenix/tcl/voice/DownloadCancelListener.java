/*
 * Cancelling the download progress dialog sets the task's cancelled flag, which the background
 * download loop reads after each file.
 */
package com.dradenix.tcl.voice;

import android.content.DialogInterface;

class DownloadCancelListener implements DialogInterface.OnCancelListener {
    final VoiceDownloadTask task;

    DownloadCancelListener(VoiceDownloadTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancelled = true;
    }
}

/*
 * Cancel listener whose handler is empty, so cancelling the dialog closes it without touching the
 * download.
 */
package com.dradenix.tcl.util;

import android.content.DialogInterface;

class DownloadCancelIgnoreListener implements DialogInterface.OnCancelListener {
    final DownloadManager downloadManager;

    DownloadCancelIgnoreListener(DownloadManager manager) {
        downloadManager = manager;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}

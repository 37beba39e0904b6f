/*
 * Cancel listener that treats cancelling the download dialog, such as by back press, as a cancel
 * request: it shows the cancel toast and calls cancel on the DownloadManager.
 */
package com.dradenix.tcl.util;

import android.content.DialogInterface;
import android.widget.Toast;

import com.dradenix.tcl.R;

class DownloadCancelListener implements DialogInterface.OnCancelListener {
    final DownloadManager downloadManager;

    DownloadCancelListener(DownloadManager manager) {
        downloadManager = manager;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Toast.makeText(downloadManager.context, R.string.voice_message_download_cancel, Toast.LENGTH_SHORT).show();
        downloadManager.cancel();
    }
}

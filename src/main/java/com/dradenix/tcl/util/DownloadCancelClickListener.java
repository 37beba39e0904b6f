/*
 * Dialog button handler that aborts a running download: it shows the cancel toast, asks the
 * DownloadManager to cancel, and then closes the dialog.
 */
package com.dradenix.tcl.util;

import android.content.DialogInterface;
import android.widget.Toast;

import com.dradenix.tcl.R;

class DownloadCancelClickListener implements DialogInterface.OnClickListener {
    final DownloadManager downloadManager;

    DownloadCancelClickListener(DownloadManager manager) {
        downloadManager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Toast.makeText(downloadManager.context, R.string.voice_message_download_cancel, Toast.LENGTH_SHORT).show();
        downloadManager.cancel();
        dialog.dismiss();
    }
}

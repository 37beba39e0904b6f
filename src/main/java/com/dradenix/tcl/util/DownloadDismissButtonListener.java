/*
 * Button handler for download dialogs that only closes the dialog, leaving the download and its
 * manager untouched.
 */
package com.dradenix.tcl.util;

import android.content.DialogInterface;

class DownloadDismissButtonListener implements android.content.DialogInterface.OnClickListener {
    final DownloadManager downloadManager;

    DownloadDismissButtonListener(DownloadManager manager) {
        downloadManager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

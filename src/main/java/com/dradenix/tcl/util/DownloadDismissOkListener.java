/*
 * Button handler that only dismisses the dialog and leaves the DownloadManager it receives alone.
 */
package com.dradenix.tcl.util;

import android.content.DialogInterface;

class DownloadDismissOkListener implements android.content.DialogInterface.OnClickListener {
    final DownloadManager downloadManager;

    DownloadDismissOkListener(DownloadManager manager) {
        downloadManager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

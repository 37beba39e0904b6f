/*
 * Cancel listener that just dismisses the dialog it belongs to; the download manager it holds is
 * not consulted.
 */
package com.dradenix.tcl.util;

import android.content.DialogInterface;

class DownloadDismissCancelListener implements DialogInterface.OnCancelListener {
    final DownloadManager downloadManager;

    DownloadDismissCancelListener(DownloadManager manager) {
        downloadManager = manager;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}

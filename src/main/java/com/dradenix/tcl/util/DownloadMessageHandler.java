/*
 * Main-thread message loop for a download: the worker thread reports progress and outcomes by
 * message code, and this handler updates the DownloadManager's dialogs and answers back through
 * threadHandler. Code 0 must arrive first, because it stores threadHandler, which codes 0 and 2
 * use to send commands 10 (start) and 11 (stop). Codes 4, 5 and 6 close the current dialog and end
 * with release().
 */
package com.dradenix.tcl.util;

import android.os.Message;

class DownloadMessageHandler extends android.os.Handler {
    final DownloadManager downloadManager;

    DownloadMessageHandler(DownloadManager manager) {
        downloadManager = manager;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        if (message.what != 1 && message.what != 3) {
            com.dradenix.tcl.util.log.MojiLog.debug("DownLoadManager", (new StringBuilder()).append("msg = ").append(message.what).toString());
        }
        switch (message.what) {
            case 0:
                // the download thread hands over its handler once it is ready
                downloadManager.threadHandler = (android.os.Handler) message.obj;
                downloadManager.showDialog(1);
                downloadManager.threadHandler.sendMessage(downloadManager.threadHandler.obtainMessage(10));
                break;

            case 1:
                // arg1 carries the progress value shown in progressView.
                downloadManager.progressView.setProgress(message.arg1);
                break;

            // Dialog 1 is replaced by dialog 2, and the worker is told to stop with code 11.
            case 2:
                downloadManager.dialog.dismiss();
                downloadManager.showDialog(2);
                downloadManager.threadHandler.sendMessage(downloadManager.threadHandler.obtainMessage(11));
                break;

            case 4:
                android.widget.Toast.makeText(downloadManager.context, com.dradenix.tcl.R.string.voice_message_download_succeed, android.widget.Toast.LENGTH_SHORT).show();
                // When the context is an Activity that is finishing, dismiss is skipped; release
                // runs either way.
                if (downloadManager.context instanceof android.app.Activity) {
                    if (!((android.app.Activity) downloadManager.context).isFinishing()) {
                        downloadManager.dialog.dismiss();
                    }
                } else {
                    downloadManager.dialog.dismiss();
                }
                downloadManager.release();
                break;

            case 5:
                downloadManager.dialog.dismiss();
                downloadManager.showDialog(3);
                downloadManager.release();
                break;

            case 6:
                downloadManager.dialog.dismiss();
                downloadManager.showDialog(4);
                downloadManager.release();
                break;
        }
    }
}

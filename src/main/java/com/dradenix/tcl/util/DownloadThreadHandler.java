/*
 * Runs on the download worker's looper and maps commands sent from the main thread to actions: 10
 * starts the download, 11 stops it, 12 quits the looper.
 */
package com.dradenix.tcl.util;

import android.os.Message;

class DownloadThreadHandler extends android.os.Handler {
    final com.dradenix.tcl.util.DownloadManager.DownloadThread downloadThread;

    DownloadThreadHandler(com.dradenix.tcl.util.DownloadManager.DownloadThread thread) {
        downloadThread = thread;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        com.dradenix.tcl.util.log.MojiLog.debug("DownLoadManager.DownloadThread", (new StringBuilder()).append("msg = ").append(message.what).toString());
        switch (message.what) {
            case 10:
                downloadThread.startDownload();
                break;

            case 11:
                downloadThread.stopDownload();
                break;

            case 12:
                // Quitting the current looper lets the worker thread's message loop return.
                android.os.Looper.myLooper().quit();
                break;
        }
    }
}

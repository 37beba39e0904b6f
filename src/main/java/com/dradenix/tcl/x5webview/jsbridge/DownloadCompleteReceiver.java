/*
 * Handles the download-complete broadcast. It clears the downloader's downloading flag and looks
 * up the File that MojiDownLoad.mDownloadFiles stores for the broadcast's download id. It then
 * removes that entry, asks the system to open the file as an Android package, and unregisters the
 * downloader's receiver.
 */
package com.dradenix.tcl.x5webview.jsbridge;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dradenix.tcl.Gl;

import java.io.File;

class DownloadCompleteReceiver extends BroadcastReceiver {
    DownloadCompleteReceiver(MojiDownLoad load) {
        super();
        downloader = load;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This is cleared first, on every broadcast, even for ids the map does not hold.
        downloader.downloading = false;
        // If the extra is missing, the id is 0, which the next check treats as no download.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
        if (id != 0L && MojiDownLoad.mDownloadFiles.containsKey(Long.valueOf(id))) {
            File file = MojiDownLoad.mDownloadFiles.get(Long.valueOf(id));
            // Removing the entry means a repeated broadcast for the same id is ignored.
            MojiDownLoad.mDownloadFiles.remove(Long.valueOf(id));
            try {
                Intent installIntent = new Intent("android.intent.action.VIEW");
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context rather than from an Activity.
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.setDataAndType(Uri.fromFile(file),
                        "application/vnd.android.package-archive");
                Gl.getAppContext().startActivity(installIntent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // The receiver is unregistered only for a known id, and still is when starting the
            // installer threw.
            android.content.Context appContext = Gl.getAppContext();
            BroadcastReceiver localBroadcastReceiver = downloader.receiver;
            appContext.unregisterReceiver(localBroadcastReceiver);
        }
    }

    final MojiDownLoad downloader;

}

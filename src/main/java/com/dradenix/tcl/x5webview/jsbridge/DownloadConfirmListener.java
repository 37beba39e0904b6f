/*
 * Positive-button listener of the download prompt. It starts the download of the stored uri
 * through the prompt's downloader.
 */
package com.dradenix.tcl.x5webview.jsbridge;

import android.content.DialogInterface;
import android.net.Uri;

import com.dradenix.tcl.util.MD5Util;

class DownloadConfirmListener implements DialogInterface.OnClickListener {
    DownloadConfirmListener(MojiDownLoad.DownloadPrompt prompt, String fileName, Uri uri) {
        this.prompt = prompt;
        this.fileName = fileName;
        this.uri = uri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A file name containing "calendar" is saved as wannianli.apk. Any other name is saved
        // under the MD5 string of "mjweather", so every other download uses one and the same
        // target name.
        if (fileName.contains("calendar")) {
            prompt.downloader.startDownload(uri, "wannianli.apk");
            return;
        }
        prompt.downloader.startDownload(uri, MD5Util.md5("mjweather"));
    }

    final String fileName;
    final Uri uri;
    final MojiDownLoad.DownloadPrompt prompt;
}

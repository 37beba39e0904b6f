/*
 * Receives the result of the statistics upload started by MojiLogUtil.upload. On success it logs
 * the server text and deletes both the zip and the log, so those events are sent once. On failure
 * both files stay on disk, and the error also goes to the UserLog file through MojiLog.error.
 */
package com.dradenix.tcl.util.log;

import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

class UploadResponseHandler extends TextHttpResponseHandler {
    final MojiLogUtil owner;
    final File zipFile;
    final File logFile;

    UploadResponseHandler(MojiLogUtil owner, File zipFile, File logFile) {
        this.owner = owner;
        this.zipFile = zipFile;
        this.logFile = logFile;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        MojiLog.debug(MojiLogUtil.TAG, "update file success:" + responseString);
        UserLog.info(MojiLogUtil.TAG, responseString);
        this.zipFile.delete();
        this.logFile.delete();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        MojiLog.error(MojiLogUtil.TAG, "update file error", throwable);
    }
}

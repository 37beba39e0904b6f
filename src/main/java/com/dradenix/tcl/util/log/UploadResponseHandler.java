/*
 * Reacts to the server's reply to a log upload. On success it deletes the zip, then either deletes
 * the log or moves the bytes appended since construction to the start of the file. On failure it
 * only logs the error, and both files stay in place.
 */
package com.dradenix.tcl.util.log;

import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.http.Header;

class UploadResponseHandler extends TextHttpResponseHandler {
    final MojiLogUtil owner;
    final File zipFile;
    final File logFile;
    // what of the log went into the zip; events written after it stay for the next upload
    final long zippedLength;

    UploadResponseHandler(MojiLogUtil owner, File zipFile, File logFile) {
        this.owner = owner;
        this.zipFile = zipFile;
        this.logFile = logFile;
        // The length is read at construction, so a handler built after more events were written
        // would count them as uploaded and drop them.
        this.zippedLength = logFile.length();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        MojiLog.debug(MojiLogUtil.TAG, "update file success:" + responseString);
        UserLog.info(MojiLogUtil.TAG, responseString);
        this.zipFile.delete();
        if (this.logFile.length() <= this.zippedLength) {
            this.logFile.delete();
            return;
        }
        try (RandomAccessFile log = new RandomAccessFile(this.logFile, "rw")) {
            // For example, a 1500-byte log that was zipped at 1000 bytes copies its last 500 bytes
            // to offset 0.
            byte[] rest = new byte[(int) (log.length() - this.zippedLength)];
            log.seek(this.zippedLength);
            log.readFully(rest);
            log.seek(0);
            log.write(rest);
            // Without this, the old copy of the tail would remain after the moved bytes; only the
            // unsent bytes should be left.
            log.setLength(rest.length);
        } catch (IOException e) {
            MojiLog.warn(MojiLogUtil.TAG, e);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        MojiLog.error(MojiLogUtil.TAG, "update file error", throwable);
    }
}

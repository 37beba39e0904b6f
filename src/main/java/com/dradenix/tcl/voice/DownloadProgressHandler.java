/*
 * Updates the download dialog's progress line on the main thread from messages the background
 * download posts after each file.
 */
package com.dradenix.tcl.voice;

import android.os.Handler;
import android.os.Message;

import com.dradenix.tcl.R;
import com.dradenix.tcl.util.ResUtil;

class DownloadProgressHandler extends Handler {
    final VoiceDownloadTask task;

    DownloadProgressHandler(VoiceDownloadTask task) {
        this.task = task;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (task.progressText != null) {
            // What 123 is the progress message; arg1 holds the zero-based index of the file just
            // handled, shown over the size of downloadList.
            if (msg.what == 123) {
                task.progressText.setText(ResUtil.getString2(R.string.loading_voice_file)
                        + " " + msg.arg1 + "/" + task.downloadList.size());
            }
        }
    }
}

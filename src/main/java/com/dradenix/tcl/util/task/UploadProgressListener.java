/*
 * Converts byte counts from CustomMultiPartEntity into a whole percentage and publishes it on the
 * owning upload task.
 */
package com.dradenix.tcl.util.task;

import com.dradenix.tcl.util.http.CustomMultiPartEntity;

class UploadProgressListener implements CustomMultiPartEntity.ProgressListener {

    final AsyncUploadFilesTask task;

    UploadProgressListener(AsyncUploadFilesTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(long num, long total) {
        // Float division keeps the fraction: 250 of 1000 gives 0.25 × 100 = 25, where integer
        // division would give 0.
        task.publishUploadProgress((int) ((num / (float) total) * 100));
    }

}

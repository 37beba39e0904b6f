/*
 * Background task that uploads a stats file with the given parameters through MjServerApiImpl and
 * reports progress through UploadProgressListener. On HTTP 200 the file is deleted. On any other
 * status, a file of 50000 bytes or more is moved to "and.old" in SkinUtil.sStatDir. The task
 * returns 1000 when no result comes back, 1099 for any response, and 1001 when an exception is
 * thrown.
 */
package com.dradenix.tcl.util.task;

import android.os.AsyncTask;
import android.util.Log;

import com.dradenix.tcl.data.skin.SkinUtil;
import com.dradenix.tcl.network.MjServerApiImpl;
import com.dradenix.tcl.util.http.CustomMultiPartEntity;
import com.dradenix.tcl.util.http.HttpUtil;
import com.dradenix.tcl.util.log.MojiLog;

import java.io.File;
import java.util.Map;

public class AsyncUploadFilesTask extends AsyncTask<Void, Integer, Integer> {
    Map<String, String> params;

    private File statFile;
    private HttpUtil.RequestResult result;

    public AsyncUploadFilesTask(File statFile, Map<String, String> params) {
        this.statFile = statFile;
        this.params = params;
    }

    protected Integer uploadFile(Void... unused) {
        Integer ret = 1000;

        try {
            CustomMultiPartEntity entity = new CustomMultiPartEntity(
                    new UploadProgressListener(this));
            // The entity calls back into this task, so publishProgress reaches onProgressUpdate
            // while the body is sent.
            result = MjServerApiImpl.getInstance().uploadFile("stats.example/MoUp", params, entity, statFile);
            if (result != null) {

                if (result.statusCode == 200) {
                    Log.d("devtrace", "info=============" + result.responseBody);
                    MojiLog.debug("AsyncUploadFilesTask", "Update statfile success!");
                    try {
                        if(!statFile.delete()) {
                            MojiLog.warn("AsyncUploadFilesTask", "File delete failed");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    MojiLog.debug("AsyncUploadFilesTask", "Update statfile failed!");
                    // Below 50000 bytes the file is left where it is, for example a 30000-byte
                    // file keeps its name.
                    if (statFile.length() >= 50000) {
                        try {
                            // A file already named with the "and.old" ending is not moved again,
                            // so it is never renamed onto itself.
                            if(!statFile.getName().endsWith("and.old")) {
                                File oldFile = new File(SkinUtil.sStatDir + "and.old");
                                // Any earlier "and.old" is removed first, so the rename below has
                                // a free target.
                                if (oldFile.exists() && oldFile.isFile() && !oldFile.delete()) {
                                    MojiLog.warn("AsyncUploadFilesTask", "File delete failed");
                                }
                                if(!statFile.renameTo(oldFile)) {
                                    MojiLog.warn("AsyncUploadFilesTask", "File rename failed");
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }
                // Set for both the 200 and non-200 branches, so 1099 only means the server
                // answered.
                ret = 1099;
            } else {
                ret = 1000;
            }

        } catch (Exception e) {
            ret = 1001;
        }

        return ret;
    }

    // Lets the upload progress listener reach the protected publishProgress.
    void publishUploadProgress(Integer... values) {
        publishProgress(values);
    }

    @Override
    protected Integer doInBackground(Void... unused) {
        // Called with no arguments, so the varargs parameter receives an empty array.
        return uploadFile();
    }
}

/*
 * Downloads any voice files missing from the local voice directory before playback, then reports
 * the outcome to the content manager's prepare listener. onPreExecute runs on the main thread: it
 * builds the list of missing files and, when there are any, shows a progress dialog that outside
 * touches do not close. downloadFiles runs in the background, posts progress through
 * DownloadProgressHandler and checks the cancelled flag that DownloadCancelListener sets.
 * notifyResult closes the dialog and calls onPrepareResult, or onPrepared after a cancel.
 */
package com.dradenix.tcl.voice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dradenix.tcl.R;
import com.dradenix.tcl.util.FileUtil;
import com.dradenix.tcl.util.ResUtil;
import com.dradenix.tcl.util.UiUtil;
import com.dradenix.tcl.util.image.BitmapDiskCache;
import com.dradenix.tcl.util.log.MojiLog;

import java.io.File;
import java.util.ArrayList;

class VoiceDownloadTask extends AsyncTask<Void, Void, Boolean> {
    final VoiceContentMgr contentMgr;
    final Context context;
    final String baseUrl;
    final ArrayList<String> downloadList = new ArrayList<String>();
    /**
     * Written on the UI thread by the dialog's cancel listener and read by the background loop
     * between files.
     */
    boolean cancelled = false;
    /**
     * Created with the task, so its messages are handled on the looper of the thread that
     * constructs the task.
     */
    final Handler progressHandler = new DownloadProgressHandler(this);
    Dialog progressDialog;
    TextView progressText;

    VoiceDownloadTask(VoiceContentMgr contentMgr, Context context, String baseUrl) {
        this.contentMgr = contentMgr;
        this.context = context;
        this.baseUrl = baseUrl;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return downloadFiles(params);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        notifyResult(success);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The list is rebuilt from scratch. It holds only names whose file is absent under
        // VOICE_FILE_DIR, voice contents first, then background contents.
        downloadList.clear();
        for (String url : contentMgr.voiceContents) {
            MojiLog.debug(VoiceContentMgr.TAG, "playList: " + url);
            String path = VoiceConstants.VOICE_FILE_DIR + url;
            File file = new File(path);
            if (!file.exists()) {
                MojiLog.debug(contentMgr, "downloadList.add: " + url);
                downloadList.add(url);
            }

        }
        for (String url : contentMgr.backgroundContents) {
            String path = VoiceConstants.VOICE_FILE_DIR + url;
            File file = new File(path);
            if (!file.exists()) {
                MojiLog.debug(contentMgr, "downloadList.add: " + url);
                downloadList.add(url);
            }
        }
        // With nothing missing, no dialog is built and progressText stays null. The progress
        // handler then skips its updates, and downloadFiles returns true without looping.
        if (downloadList.size() == 0) {
            //all files exist

        } else {
            View layout = LayoutInflater.from(contentMgr.context).inflate(R.layout.dialog_download_voice_file, null);
            progressText = (TextView) layout.findViewById(R.id.process_tv);
            progressText.setText(ResUtil.getString2(R.string.loading_voice_file) + " " + "0/" + downloadList.size());
            progressDialog = new Dialog(context, R.style.dialog);
            progressDialog.setContentView(layout);
            progressDialog.setCanceledOnTouchOutside(false);
            // Both width and height are 55% of the screen width. For example, 1000 gives a 550 by 550
            // dialog.
            progressDialog.getWindow().getAttributes().width = (int) (UiUtil.getScreenWidth() * 0.55f);
            progressDialog.getWindow().getAttributes().height = (int) (UiUtil.getScreenWidth() * 0.55f);
            progressDialog.setOnCancelListener(new DownloadCancelListener(this));
            // The dialog is only shown for an Activity context; for any other context it is built
            // but never displayed.
            if (context instanceof Activity) {
                progressDialog.show();
            }
        }

    }


    protected Boolean downloadFiles(Void... params) {
        for (int i = 0; i < downloadList.size(); i++) {
            // Each name is fetched from baseUrl plus the name and saved under VOICE_FILE_DIR plus
            // the same name.
            if (!BitmapDiskCache.getInstance().downloadToFile((baseUrl + downloadList.get(i)), (VoiceConstants.VOICE_FILE_DIR + downloadList.get(i)))) {
                //download failed
                MojiLog.debug(VoiceContentMgr.TAG, "download fail: " + VoiceConstants.VOICE_FILE_DIR + downloadList.get(i));
                //remove it
                FileUtil.deleteFile(VoiceConstants.VOICE_FILE_DIR + downloadList.get(i));
                // A failed name starting with "city" is not fatal: its partial file is removed and
                // its first matching entry is dropped from voiceContents, so that phrase is left
                // out. Any other failure ends the whole download with false.
                if (!downloadList.get(i).startsWith("city")) {
                    //non-city files must exist
                    return false;
                }
                //if failed, try remove this phrase
                for (int j = 0; j < contentMgr.voiceContents.size(); j++) {
                    if (contentMgr.voiceContents.get(j).equals(downloadList.get(i))) {
                        contentMgr.voiceContents.remove(j);
                        break;
                    }
                }
            }
            // Cancellation is only noticed between files, so a file already being fetched finishes
            // before the task returns false.
            if (cancelled) {
                return false;
            }
            if (progressHandler != null) {
                // Progress is posted even for a dropped city file, so the count keeps advancing.
                Message msg = progressHandler.obtainMessage(123);
                msg.arg1 = i;
                progressHandler.sendMessage(msg);
            }
        }
        return true;
    }

    protected void notifyResult(Boolean success) {
        // Dismissal only happens for an Activity that is not finishing, and any exception from it
        // is logged rather than thrown.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                if (context instanceof Activity) {
                    if (!((Activity) context).isFinishing()) {
                        progressDialog.dismiss();
                    }
                }

            } catch (Exception e) {
                MojiLog.warn(this, e);
            }

        }
        // A cancelled task reports through onPrepared instead of onPrepareResult, whatever
        // downloadFiles returned. With a null listener nothing is reported.
        if (!cancelled && contentMgr.listener != null) {
            contentMgr.listener.onPrepareResult(success.booleanValue());
        } else if (contentMgr.listener != null) {
            contentMgr.listener.onPrepared();
        }
    }
}

/*
 * Coordinates a voice-package download between the UI thread and a dedicated Looper thread. start
 * launches DownloadThread, which prepares its Looper and posts a DownloadThreadHandler to the UI
 * handler as message 0. The thread reports progress and results back through sendToUi. cancel and
 * release reach the thread with messages 11 and 12 through threadHandler, which is null until it
 * is filled from the ready message. The zip is saved in VoiceConstants.VOICE_DIR and unpacked into
 * VoiceConstants.VOICE_DOWNLOAD_DIR.
 */
package com.dradenix.tcl.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.dradenix.tcl.R;
import com.dradenix.tcl.util.log.MojiLog;
import com.dradenix.tcl.view.CustomDialog;
import com.dradenix.tcl.voice.VoiceConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载语音资源包并解压到语音下载目录，下载时显示进度对话框。
 * <p>
 * 下载在自己的Looper线程(DownloadThread)中进行。发给界面(DownloadMessageHandler)的消息：
 * 0 线程就绪(obj为线程的Handler)，1 进度(arg1为百分比)，2 下载中断，4 成功，5 下载失败，6 存储失败。
 * 发给线程(DownloadThreadHandler)的消息：10 开始，11 停止，12 退出。
 */
public class DownloadManager {
    private static final String TAG = "DownLoadManager";

    /**
     * 语音资源所在的地址，后接文件名
     */
    static final String VOICE_RES_URL = "http://voice.weatherapp.example/voice/";

    final Context context;
    private final String fileName;
    private final Handler uiHandler = new DownloadMessageHandler(this);
    private DownloadThread downloadThread;

    /**
     * Null until the thread's handler arrives and again after release. cancel and release check
     * it, so calls made before the thread is ready only set the cancelled flag.
     */
    Handler threadHandler;
    Dialog dialog;
    /**
     * Only showDialog(1) sets this; the other dialogs leave it pointing at the old progress bar.
     */
    ProgressBar progressView;

    public DownloadManager(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    /**
     * 启动下载线程，线程就绪后显示进度对话框并开始下载
     */
    public void start() {
        MojiLog.debug(TAG, "start " + fileName);
        downloadThread = new DownloadThread();
        downloadThread.start();
    }

    /**
     * 用户取消：正在进行的下载在下一块数据前停止，下载线程随后退出
     */
    void cancel() {
        if (downloadThread != null) {
            // Setting the volatile flag directly lets the read loop stop at its next chunk without
            // waiting for message 11 to be handled.
            downloadThread.cancelled = true;
        }
        if (threadHandler != null) {
            threadHandler.sendMessage(threadHandler.obtainMessage(11));
        }
    }

    /**
     * 下载结束后让下载线程退出
     */
    void release() {
        if (threadHandler != null) {
            threadHandler.sendMessage(threadHandler.obtainMessage(12));
            // Cleared right after sending 12, so a later cancel does not post to a thread that is
            // quitting.
            threadHandler = null;
        }
        downloadThread = null;
    }

    /**
     * 1 进度，2 下载中断，3 下载失败，4 存储失败。对话框总会创建，Activity正在关闭时不显示
     */
    void showDialog(int id) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context).setTitle(R.string.voice_title_notify);
        switch (id) {
            case 1:
                View layout = LayoutInflater.from(context).inflate(R.layout.dialog_download_process, null);
                progressView = (ProgressBar) layout.findViewById(R.id.pb_download);
                progressView.setMax(100);
                progressView.setProgress(0);
                dialog = builder.setTitle(R.string.voice_message_data_loading)
                        .setContentView(layout)
                        .setNegativeButton(R.string.cancel, new DownloadCancelClickListener(this))
                        .setCancelable(true)
                        .create();
                // Touches outside do not cancel the progress dialog. Only the back key or the
                // cancel button end it, and both lead to listeners that hold this manager.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(new DownloadCancelListener(this));
                break;
            case 2:
                dialog = builder.setMessage(R.string.voice_download_stopped)
                        .setPositiveButton(R.string.ok, new DownloadDismissButtonListener(this))
                        .create();
                dialog.setOnCancelListener(new DownloadDismissCancelListener(this));
                break;
            case 3:
                dialog = builder.setMessage(R.string.voice_download_failed)
                        .setPositiveButton(R.string.ok, new DownloadDismissClickListener(this))
                        .create();
                dialog.setOnCancelListener(new DownloadCancelIgnoreListener(this));
                break;
            default:
                dialog = builder.setMessage(R.string.voice_message_load_sd_error)
                        .setPositiveButton(R.string.ok, new DownloadDismissOkListener(this))
                        .create();
                dialog.setOnCancelListener(new DownloadCancelIgnoreListener(this));
                break;
        }
        // As in CDialogManager.showDialog, the new dialog stays in the field even when it is not
        // shown.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // Lets these dialogs appear when the manager was built with a Service or other
        // non-Activity context.
        CDialogManager.setWindowType(dialog, context);
        dialog.show();
    }

    private void sendToUi(int what, int arg1) {
        uiHandler.sendMessage(uiHandler.obtainMessage(what, arg1, 0));
    }

    class DownloadThread extends Thread {
        /**
         * Written by the UI thread in cancel and read by this thread in the loop, so it is
         * volatile.
         */
        volatile boolean cancelled;
        /**
         * Set by startDownload once the storage checks pass; deleteZip skips it while it is null.
         */
        private File zipFile;

        DownloadThread() {
            super("DownloadThread");
        }

        @Override
        public void run() {
            // prepare comes first so this thread has a Looper for its handler. loop then handles
            // messages until the Looper is quit, as stopDownload does.
            Looper.prepare();
            uiHandler.sendMessage(uiHandler.obtainMessage(0, new DownloadThreadHandler(this)));
            Looper.loop();
        }

        void startDownload() {
            if (cancelled) {
                return;
            }
            // Both storage problems, unmounted external storage and a folder that cannot be made,
            // report 6 without touching the network.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                sendToUi(6, 0);
                return;
            }
            File dir = new File(VoiceConstants.VOICE_DIR);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                sendToUi(6, 0);
                return;
            }
            zipFile = new File(dir, fileName);
            // The request URL is VOICE_RES_URL followed by the file name, and the same name is
            // used for the local zip.
            int result = download(VOICE_RES_URL + fileName);
            if (result != 0) {
                deleteZip();
                // -1: 已取消，界面已经处理过
                if (result > 0) {
                    sendToUi(result, 0);
                }
                return;
            }
            try {
                DownLoadFileAndUnZip.unzip(zipFile, new File(VoiceConstants.VOICE_DOWNLOAD_DIR));
                sendToUi(4, 0);
            } catch (IOException e) {
                MojiLog.warn(TAG, "unzip failed", e);
                sendToUi(6, 0);
            } finally {
                // The zip is removed whether unpacking worked or not; only the unpacked files
                // stay.
                deleteZip();
            }
        }

        /**
         * 取消时由界面的消息11调用，清理后退出线程
         */
        void stopDownload() {
            cancelled = true;
            deleteZip();
            // Must run on this thread. myLooper returns the calling thread's Looper, so quitting
            // from another thread would stop the wrong one or fail on null.
            Looper.myLooper().quit();
        }

        /**
         * @return 0 成功，-1 已取消，2 中途中断，5 无法下载，6 无法写入
         */
        private int download(String url) {
            HttpURLConnection conn = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                // Allows 15 s to connect and 20 s between reads; a timeout surfaces as an
                // IOException.
                conn.setConnectTimeout(15 * 1000);
                conn.setReadTimeout(20 * 1000);
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    MojiLog.warn(TAG, "download " + url + " failed: " + conn.getResponseCode());
                    return 5;
                }
                // This is -1 when the server sends no length, and then no progress messages are
                // sent.
                long total = conn.getContentLength();
                in = conn.getInputStream();
                try {
                    out = new FileOutputStream(zipFile);
                } catch (IOException e) {
                    MojiLog.warn(TAG, e);
                    return 6;
                }
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    // Checked after each read and before writing, so a cancel loses at most the
                    // chunk just read.
                    if (cancelled) {
                        return -1;
                    }
                    out.write(buffer, 0, count);
                    done += count;
                    if (total > 0) {
                        // done is a long, so done * 100 cannot overflow; as an int it would pass
                        // 2^31 after about 21.4 MB. For example, 1,000,000 of 2,000,000 bytes
                        // gives 50.
                        int percent = (int) (done * 100 / total);
                        // Only a change in percent is sent, so the UI gets at most 101 progress
                        // messages.
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            sendToUi(1, percent);
                        }
                    }
                }
                // A cancel that arrives during the last read still reports -1.
                return cancelled ? -1 : 0;
            } catch (IOException e) {
                MojiLog.warn(TAG, "download " + url + " failed", e);
                // out is null when the failure came before writing started, such as while
                // connecting or opening the stream, which gives 5. A failure while copying gives
                // 2.
                return out == null ? 5 : 2;
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    MojiLog.warn(TAG, e);
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        private void deleteZip() {
            // zipFile is null if the thread stopped before startDownload set it.
            if (zipFile != null && zipFile.exists() && !zipFile.delete()) {
                MojiLog.warn(TAG, "File delete failed");
            }
        }
    }
}

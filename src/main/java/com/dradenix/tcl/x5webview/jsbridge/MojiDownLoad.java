/*
 * Turns web downloads into DownloadManager requests saved under the app's external Downloads
 * folder. Each request id is recorded with its target file in the static map for the completion
 * receiver. Downloads started by the page go through DownloadPrompt's dialog, while js calls start
 * at once. The downloading flag is set by each start, and while it stays set the prompt refuses
 * new downloads.
 */
package com.dradenix.tcl.x5webview.jsbridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.dradenix.tcl.Gl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 网页中的下载: 询问后交给系统 DownloadManager, 下载完成后由 DownloadCompleteReceiver 打开安装.
 */
public class MojiDownLoad {
    /** 下载id -> 下载到的文件, 供下载完成时安装. */
    static Map<Long, File> mDownloadFiles = new HashMap<Long, File>();

    boolean downloading = false;
    BroadcastReceiver receiver = new DownloadCompleteReceiver(this);

    public MojiDownLoad() {
    }

    /** 网页发起下载时先弹框询问. */
    public DownloadListener createDownloadListener(Activity activity) {
        return new DownloadPrompt(this, activity);
    }

    /** js 要求下载 app (不弹框), 以 appName 为文件名. */
    public void download(Uri uri, String appName) {
        startDownload(uri, appName);
    }

    void startDownload(Uri uri, String fileName) {
        Context context = Gl.getAppContext();
        // Only the last path part is kept: "apps/moji.apk" becomes "moji.apk", so the title and
        // the destination are a bare file name.
        String name = new File(fileName).getName();
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(name);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, name);
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
        // DownloadManager writes to another name when the target already exists, so the old file
        // is deleted and the download lands at the path the map records.
        if (file.exists()) {
            file.delete();
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = manager.enqueue(request);
        // Keyed by the id that enqueue returned, which the completion broadcast carries.
        mDownloadFiles.put(Long.valueOf(id), file);
        downloading = true;
        // 同一个receiver只注册一次
        try {
            // Unregistering first, and ignoring the exception when the receiver was not
            // registered, keeps repeated downloads from registering it twice and getting each
            // completion twice.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // 尚未注册
        }
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /** 网页下载的询问框. */
    static class DownloadPrompt implements DownloadListener {
        final MojiDownLoad downloader;
        final Activity activity;

        DownloadPrompt(MojiDownLoad downloader, Activity activity) {
            this.downloader = downloader;
            this.activity = activity;
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
            // While the flag is set, a new page download only shows a toast.
            if (downloader.downloading) {
                Toast.makeText(activity, "正在下载，请稍候", Toast.LENGTH_SHORT).show();
                return;
            }
            // guessFileName builds the name from Content-Disposition, the URL and the MIME type.
            String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
            Uri uri = Uri.parse(url);
            new AlertDialog.Builder(activity)
                    .setTitle("下载")
                    .setMessage("是否下载 " + fileName + " ？")
                    .setPositiveButton("下载", new DownloadConfirmListener(this, fileName, uri))
                    .setNegativeButton("取消", new DismissClickListener(this))
                    .show();
        }
    }
}

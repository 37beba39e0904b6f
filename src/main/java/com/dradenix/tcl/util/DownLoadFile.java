/*
 * Runs one download on its own thread and reports success or failure through the optional
 * callback. DownLoadFileAndUnZip and DownLoadVoiceFile also use the static name and download
 * helpers.
 */
package com.dradenix.tcl.util;

import com.dradenix.tcl.util.image.BitmapDiskCache;
import com.dradenix.tcl.util.log.MojiLog;

import java.io.File;

/**
 * 下载一个文件到指定目录，文件名为 url 的最后一段加上扩展名
 */
public class DownLoadFile extends Thread {

    private static final String TAG = "DownLoadFile";

    private final String mUrl;
    private final String mDestDir;
    private final String mExtension;
    private final DownloadSucessInterface mCallback;

    public DownLoadFile(String url, String destDir, String extension, DownloadSucessInterface callback) {
        mUrl = url;
        mDestDir = destDir;
        mExtension = extension;
        mCallback = callback;
    }

    @Override
    public void run() {
        // A url ending in "/img/sun?v=2" with extension ".png" is saved as "sun.png"; a null
        // extension adds nothing.
        File target = new File(mDestDir, getFileName(mUrl) + (mExtension == null ? "" : mExtension));
        boolean success = download(mUrl, target);
        if (mCallback != null) {
            if (success) {
                mCallback.onDownloadSuccess();
            } else {
                mCallback.onDownloadFailed();
            }
        }
    }

    /**
     * url 的最后一段（不含查询参数）
     */
    static String getFileName(String url) {
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        // Cutting the query first keeps "?" and its parameters out of the name; getName then keeps
        // the text after the last slash.
        return new File(path).getName();
    }

    /**
     * 先写入临时文件，完整下载后再改名，目标文件存在即表示下载完整
     */
    static boolean download(String url, File target) {
        File dir = target.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            MojiLog.warn(TAG, "mkdirs failed: " + dir);
            return false;
        }
        File temp = new File(target.getPath() + ".tmp");
        // Each step runs only if the one before it succeeded: download to the temp file, remove an
        // old target, then rename. A failed download therefore never touches an existing target.
        boolean success = BitmapDiskCache.getInstance().downloadToFile(url, temp.getPath())
                && (!target.exists() || target.delete()) && temp.renameTo(target);
        // Removes any temp file left over after a failed download or rename.
        if (temp.exists() && !temp.delete()) {
            MojiLog.warn(TAG, "delete failed: " + temp);
        }
        return success;
    }
}

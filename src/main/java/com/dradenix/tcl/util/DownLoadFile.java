package com.dradenix.tcl.util;

import com.dradenix.tcl.util.log.MojiLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        boolean success = false;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(20 * 1000);
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                in = new BufferedInputStream(conn.getInputStream());
                out = new FileOutputStream(temp);
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                out.close();
                out = null;
                success = (!target.exists() || target.delete()) && temp.renameTo(target);
            } else {
                MojiLog.warn(TAG, "download " + url + " failed: " + code);
            }
        } catch (Exception e) {
            MojiLog.warn(TAG, "download " + url + " failed", e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                MojiLog.warn(TAG, e);
            }
            if (conn != null) {
                conn.disconnect();
            }
            if (temp.exists() && !temp.delete()) {
                MojiLog.warn(TAG, "delete failed: " + temp);
            }
        }
        return success;
    }
}

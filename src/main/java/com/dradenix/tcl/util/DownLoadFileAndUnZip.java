/*
 * Downloads a zip on its own thread with DownLoadFile.download, unpacks it beside itself, then
 * deletes it. The callbacks come in order: either onDownloadFailed and a stop, or
 * onDownloadSuccess before unpacking starts. onUnzipSuccess with the folder name follows only if
 * unpacking finished. DownloadManager also uses unzip.
 */
package com.dradenix.tcl.util;

import com.dradenix.tcl.util.log.MojiLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 下载 zip 到指定目录，解压到同目录下以 zip 文件名（去掉 ".zip"）命名的子目录，然后删除 zip
 */
public class DownLoadFileAndUnZip extends Thread {

    private static final String TAG = "DownLoadFileAndUnZip";

    private final String mUrl;
    private final String mDestDir;
    private final DownloadSucessInterface mCallback;

    public DownLoadFileAndUnZip(String url, String destDir, DownloadSucessInterface callback) {
        mUrl = url;
        mDestDir = destDir;
        mCallback = callback;
    }

    @Override
    public void run() {
        String fileName = DownLoadFile.getFileName(mUrl);
        File zipFile = new File(mDestDir, fileName);
        if (!DownLoadFile.download(mUrl, zipFile)) {
            if (mCallback != null) {
                mCallback.onDownloadFailed();
            }
            return;
        }
        if (mCallback != null) {
            mCallback.onDownloadSuccess();
        }
        // "voice.zip" gives the folder name "voice", so the zip unpacks into destDir/voice.
        String name = fileName.endsWith(".zip") ? fileName.substring(0, fileName.length() - 4) : fileName;
        File outDir = new File(mDestDir, name);
        try {
            unzip(zipFile, outDir);
            if (mCallback != null) {
                mCallback.onUnzipSuccess(name);
            }
        } catch (IOException e) {
            MojiLog.warn(TAG, "unzip " + zipFile + " failed", e);
            // A failed unzip sends no callback and removes the partly filled folder.
            FileUtil.deleteDirectory(outDir.getPath());
        } finally {
            // The zip is deleted whether or not unpacking worked.
            if (!zipFile.delete()) {
                MojiLog.warn(TAG, "delete failed: " + zipFile);
            }
        }
    }

    /**
     * 解压到outDir，跳过指向outDir之外的条目
     */
    static void unzip(File zipFile, File outDir) throws IOException {
        if (!outDir.isDirectory() && !outDir.mkdirs()) {
            throw new IOException("mkdirs failed: " + outDir);
        }
        // The trailing separator stops a sibling such as "voice2" from passing the prefix test for
        // "voice".
        String outPath = outDir.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(outDir, entry.getName());
                // 跳过指向目录之外的条目
                if (!file.getCanonicalPath().startsWith(outPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    if (!file.isDirectory() && !file.mkdirs()) {
                        throw new IOException("mkdirs failed: " + file);
                    }
                    continue;
                }
                // Parents are created here because a zip may list a file without a separate entry
                // for its folder.
                File parent = file.getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("mkdirs failed: " + parent);
                }
                OutputStream out = new FileOutputStream(file);
                try {
                    // ZipInputStream reports end of stream at the end of the current entry, so
                    // copying from it writes only this entry's bytes.
                    FileUtil.copy(in, out);
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }
}

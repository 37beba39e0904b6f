/*
 * Packs a file or directory into a zip archive with zip4j, optionally password-encrypted, and
 * returns the archive path, or null when zip4j fails. resolveZipPath picks the destination before
 * anything is written. An empty target puts the archive beside the source. A target ending in a
 * separator is treated as a folder, which gets created, and the archive inside it is named after
 * the source.
 */
package com.dradenix.tcl.util.log;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;

public class CompressUtil {

    /**
     * Same as the four-argument form with hasChildren true, so a directory is added as a whole
     * folder.
     */
    public static String compress(String path, String zipPath, String pwd) {
        return compress(path, zipPath, true, pwd);
    }

    public static String compress(String path, String zipPath, boolean hasChildren, String pwd) {

        File file = new File(path);
        zipPath = resolveZipPath(file, zipPath);
        ZipParameters zipParameters = new ZipParameters();
        zipParameters.setCompressionMethod(8);
        zipParameters.setCompressionLevel(5);
        // A null password leaves the archive unencrypted, and any non-null password turns
        // encryption on.
        if (pwd != null) {
            zipParameters.setEncryptFiles(true);
            zipParameters.setEncryptionMethod(0);
            zipParameters.setPassword(pwd.toCharArray());
        }
        try {
            ZipFile zipFile = new ZipFile(zipPath);
            if (file.isDirectory()) {
                // With hasChildren false, only the directory's direct entries are handed to
                // addFiles, so the directory itself is not added as a folder. Otherwise addFolder
                // adds the directory.
                if (!hasChildren) {
                    File[] files = file.listFiles();
                    ArrayList<File> list = new ArrayList<>();
                    Collections.addAll(list, files);
                    zipFile.addFiles(list, zipParameters);
                } else {
                    zipFile.addFolder(file, zipParameters);
                }
            } else {
                zipFile.addFile(file, zipParameters);
            }
        } catch (ZipException e) {
            e.printStackTrace();
            // Callers learn of the failure only through this null return, which MojiLogUtil.upload
            // checks before posting.
            zipPath = null;
        }
        return zipPath;
    }


    /**
     * 为空时压缩包放在源文件旁边
     */
    private static String resolveZipPath(File file, String zipPath) {
        if (TextUtils.isEmpty(zipPath)) {
            if (file.isDirectory()) {
                zipPath = file.getParent() + File.separator + file.getName() + ".zip";
            } else {
                // Example: source /a/b/report.txt with an empty target gives /a/b/report.zip. A
                // directory /a/logs gives /a/logs.zip.
                String fileName = baseName(file);
                zipPath = file.getParent() + File.separator + fileName + ".zip";
            }
        } else {
            ensureParentDir(zipPath);
            // Example: target /out/ with source report.txt becomes /out/report.zip, while a full
            // name like /out/x.zip is kept as given.
            if (zipPath.endsWith(File.separator)) {
                String fileName = file.isDirectory() ? file.getName() : baseName(file);
                zipPath = zipPath + fileName + ".zip";
            }
        }
        return zipPath;
    }

    private static String baseName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * 如果文件的上级目录不存在的话，则创建之
     *
     * @param fileDir 待写的文件地址
     */
    private static void ensureParentDir(String fileDir) {
        if (TextUtils.isEmpty(fileDir)) {
            return;
        }

        File dirFile = null;
        if (fileDir.endsWith(File.separator)) {
            dirFile = new File(fileDir);
        } else {
            dirFile = new File(fileDir.substring(0, fileDir.lastIndexOf(File.separator)));
        }

        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
    }


}

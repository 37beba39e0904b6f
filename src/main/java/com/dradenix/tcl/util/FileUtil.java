/*
 * Static helpers to delete single files and whole directory trees, create directories, copy
 * streams and serialize one object into app-private storage. The methods share no state and none
 * calls another in a set order. Most failures are logged and returned as false, but copy passes
 * its IOException to the caller.
 */
package com.dradenix.tcl.util;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.util.log.MojiLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * 文件与目录的删除、创建，以及对象的序列化保存
 */
public final class FileUtil {
    private static final String TAG = "FileUtil";

    private FileUtil() {
    }

    /**
     * Deletes one file; false when it could not be deleted.
     */
    public static boolean deleteFile(String path) {
        // A null or empty path returns false before the file system is touched.
        if (Util.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Only a regular file is deleted, so a directory or a missing path gives false.
        return file.isFile() && file.delete();
    }

    /**
     * Deletes the directory with everything in it.
     */
    public static boolean deleteDirectory(String dir) {
        if (Util.isEmpty(dir)) {
            return false;
        }
        return deleteRecursively(new File(dir));
    }

    private static boolean deleteRecursively(File file) {
        // A missing path returns false, so deleting a directory that is already gone reports
        // failure.
        if (!file.exists()) {
            return false;
        }
        // Children are deleted first because File.delete fails on a non-empty directory. listFiles
        // gives null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // A child that cannot be deleted is only logged, and the return value reflects
                // just this top-level file.
                deleteRecursively(child);
            }
        }
        boolean deleted = file.delete();
        if (!deleted) {
            MojiLog.warn(TAG, "delete failed: " + file);
        }
        return deleted;
    }

    /**
     * Copies the rest of the stream; neither stream is closed.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        // The loop runs to end of stream, so on a network stream it blocks until the other side
        // closes.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    public static boolean makeDirs(String dir) {
        File file = new File(dir);
        // Returns true when the directory already exists, and false when the path is taken by a
        // plain file or mkdirs fails.
        return file.isDirectory() || file.mkdirs();
    }

    /**
     * Serializes the object into the app's files directory under fileName, where
     * WeatherData.loadFileData reads it back.
     */
    public static boolean saveObject(Serializable object, String fileName) {
        ObjectOutputStream out = null;
        try {
            // MODE_PRIVATE replaces any file of that name. An object graph with a member that is
            // not serializable fails in writeObject and returns false.
            out = new ObjectOutputStream(Gl.getAppContext().openFileOutput(fileName, android.content.Context.MODE_PRIVATE));
            out.writeObject(object);
            return true;
        } catch (Exception e) {
            MojiLog.warn(TAG, "save " + fileName + " failed", e);
            return false;
        } finally {
            if (out != null) {
                try {
                    // Closing flushes the buffered object data and also closes the file stream
                    // underneath.
                    out.close();
                } catch (Exception e) {
                    MojiLog.warn(TAG, e);
                }
            }
        }
    }
}

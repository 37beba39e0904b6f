/*
 * Appends timestamped lines to UserLog.txt under crashDir, opening and closing the file once per
 * entry. Each line holds date, level letter, tag and message separated by two spaces, followed by
 * stack traces when a throwable is given. MojiLog's error methods feed it, and deleteOversizedLog
 * removes the file once it passes 500 KB.
 */
package com.dradenix.tcl.util.log;

import android.os.Environment;

import com.dradenix.tcl.util.MojiDateUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class UserLog {
    public final static String crashDir = Environment.getExternalStorageDirectory().getPath() + "/example_app/crash/";
    /**
     * A constant true, so every entry is written; debug is gated separately by MojiLog.isEnabled.
     */
    public final static Boolean enabled = true;

    public static void error(String tag, Object msg) {
        // A null message is written as an empty string rather than the text null.
        msg = msg == null ? "" : msg;
        log(tag, msg.toString(), 'e');
    }

    public static void debug(String tag, Object msg) {
        msg = msg == null ? "" : msg;
        if (MojiLog.isEnabled()) {
            log(tag, msg.toString(), 'd');
        }
    }

    public static void info(String tag, Object msg) {
        msg = msg == null ? "" : msg;
        log(tag, msg.toString(), 'i');
    }

    public static void error(String tag, String msg, Throwable tr) {
        // The message is followed directly by the throwable's toString, for example "load
        // failedjava.io.IOException: closed".
        log(tag, msg + tr, 'e', tr);
    }

    private static void log(String tag, String msg, char level) {
        if (enabled) {
            writeToFile(String.valueOf(level), tag, msg, null);
        }
    }

    private static void log(String tag, String msg, char level, Throwable tr) {
        if (enabled) {
            writeToFile(String.valueOf(level), tag, msg, tr);
        }
    }

    private static void writeToFile(String level, String tag, String msg, Throwable tr) {
        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
        // For tag Net, message timeout and level e, the line is the formatted date followed by "
        // e  Net  timeout".
        String line = MojiDateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss") + "  " + level + "  " + tag + "  " + msg;
        if (tr != null) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            tr.printStackTrace(printWriter);
            Throwable cause = tr.getCause();

            // After the top-level trace, each cause's trace is printed again, walking the chain
            // until getCause returns null.
            while(cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }

            printWriter.close();
            String trace = stringWriter.toString();
            line = line + trace;
        }

        File dir = new File(crashDir);
        if (!dir.exists() && !dir.mkdirs()) {
            MojiLog.warn("UserLog", "File mkdirs failed");
        }

        String fileName = "UserLog.txt";
        File file = new File(crashDir, fileName);
        if (!file.exists()) {
            try {
                // If createNewFile returns false, the entry is dropped. If it throws, writing is
                // still attempted.
                if (!file.createNewFile()) {
                    return;
                }
            } catch (Exception e) {
                MojiLog.warn("UserLog", e);
            }
        }

        try {
            fileWriter = new FileWriter(file, true);
            bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(line);
            bufferedWriter.newLine();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }

    public static void deleteOversizedLog() {
        try {
            String fileName = "UserLog.txt";
            File file = new File(crashDir, fileName);
            long length = file.length();
            // Threshold is 512000 bytes. A missing file has length 0 and is left alone.
            if (file.exists() && length > 500L * 1024L && !file.delete()) {
                MojiLog.warn("UserLog", "File delete failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

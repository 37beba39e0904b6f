/*
 * Wraps android.util.Log so every message is prefixed with the calling thread, class, method and
 * line found by callerLocation. Tags come either from a string or from the simple class name of a
 * passed object. The error variants also append the entry to the UserLog file before writing to
 * logcat.
 */
package com.dradenix.tcl.util.log;

import android.util.Log;

public final class MojiLog {
    private MojiLog() {
    }

    /**
     * Always returns true, so UserLog.debug always writes.
     */
    public static boolean isEnabled() {
        return true;
    }

    public static int verbose(Object obj, String msg) {
        return Log.v(obj.getClass().getSimpleName(), callerLocation() + msg);
    }

    public static int verbose(String tag, String msg) {
        return Log.v(tag, callerLocation() + msg);
    }

    public static int verbose(String tag, Throwable tr) {
        return Log.v(tag, callerLocation(), tr);
    }

    public static int debug(Object obj, String msg) {
        return Log.d(obj.getClass().getSimpleName(), callerLocation() + msg);
    }

    public static int debug(String tag, String msg) {
        return Log.d(tag, callerLocation() + msg);
    }

    public static void noop(String msg) {
    }

    public static int debug(String tag, String msg, Throwable tr) {
        return Log.d(tag, callerLocation() + msg, tr);
    }

    public static int debug(Object obj, String msg, Throwable tr) {
        return Log.d(obj.getClass().getSimpleName(), callerLocation() + msg, tr);
    }

    public static int debug(String tag, Throwable tr) {
        return Log.d(tag, callerLocation(), tr);
    }

    public static int debug(Object obj, Throwable tr) {
        return Log.d(obj.getClass().getSimpleName(), callerLocation(), tr);
    }

    public static int info(String tag, String msg) {
        return Log.i(tag, callerLocation() + msg);
    }

    public static int info(String tag, String msg, Throwable tr) {
        return Log.i(tag, callerLocation() + msg, tr);
    }

    public static int warn(String tag, String msg) {
        return Log.w(tag, callerLocation() + msg);
    }

    public static int warn(String tag, String msg, Throwable tr) {
        return Log.w(tag, callerLocation() + msg, tr);
    }

    /**
     * Unlike the other variants, this one adds no caller location.
     */
    public static int warn(String tag, Throwable tr) {
        return Log.w(tag, tr);
    }

    public static int warn(Object obj, String msg, Throwable tr) {
        return Log.w(obj.getClass().getSimpleName(), callerLocation() + msg, tr);
    }

    public static int warn(Object obj, Throwable tr) {
        return warn(obj, callerLocation(), tr);
    }

    public static int error(String tag, String msg) {
        UserLog.error(tag, msg);
        // A null message is logged as an empty string without the caller location, and UserLog
        // receives it as an empty string too.
        return Log.e(tag, msg == null ? "" : callerLocation() + msg);
    }

    public static int error(Object obj, String msg, Throwable tr) {
        UserLog.error(obj.getClass().getSimpleName(), msg, tr);
        return Log.e(obj.getClass().getSimpleName(), callerLocation() + msg, tr);
    }

    public static int error(Object obj, Throwable tr) {
        return error(obj, callerLocation(), tr);
    }

    public static int error(String tag, Throwable tr) {
        return error(tag, callerLocation(), tr);
    }

    public static int error(String tag, String msg, Throwable tr) {
        UserLog.error(tag, msg, tr);
        return Log.e(tag, callerLocation() + msg, tr);
    }

    /**
     * 返回调用日志方法的线程、类、方法和行号
     */
    private static String callerLocation() {
        String location = null;
        // The trace can begin with native VM frames and Thread.getStackTrace itself, followed by
        // this class's own frames. So the first frame that is neither native, Thread nor MojiLog
        // belongs to the code that called the logger.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace != null) {
            StackTraceElement[] elements = stackTrace;
            int count = stackTrace.length;

            for (int i = 0; i < count; ++i) {
                StackTraceElement element = elements[i];
                if (!element.isNativeMethod()) {
                    String className = element.getClassName();
                    if (!className.equals(Thread.class.getName()) && !className.equals(MojiLog.class.getName())) {
                        location = "[" + Thread.currentThread().getName() + "]: " + className.replace("com.dradenix.tcl", "") + "." + element.getMethodName() + ":" + element.getLineNumber() + "\n";
                        break;
                    }
                }
            }
        }

        // Null when no matching frame is found, which the concatenating callers then print as the
        // text null.
        return location;
    }
}

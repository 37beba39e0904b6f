/*
 * Logs an uncaught exception with the thread name, app version, device model and API level, then
 * passes it on to the handler that was the default when init ran. init only records the context
 * and that handler; it does not install this object.
 */
package com.dradenix.tcl.util;

import android.content.Context;
import android.os.Build;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.util.log.MojiLog;
import com.dradenix.tcl.util.log.UserLog;

/**
 * 未捕获异常的处理：把崩溃写入 UserLog（UserLog.crashDir 下的日志文件），再交给系统原来的处理器。
 * a() 取单例，a(Context) 初始化。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static CrashHandler instance;

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /** Keeps the handler in place before this one, to pass crashes on to it. */
    public void init(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping itself stops a repeated init after installation from making this object pass
        // crashes to itself in a loop. If this object is already the default at the first init, no
        // handler is kept and crashes stop after logging.
        if (current != this) {
            defaultHandler = current;
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            UserLog.error(TAG, "crash in thread " + thread.getName() + ", version " + Gl.getAppVersionName()
                    + ", " + Build.MODEL + " API " + Build.VERSION.SDK_INT + ": ", ex);
        } catch (Throwable t) {
            // A failure while logging is only logged here, so the crash still reaches the earlier
            // handler.
            MojiLog.warn(TAG, t);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}

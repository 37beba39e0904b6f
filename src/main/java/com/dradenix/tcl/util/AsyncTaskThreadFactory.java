/*
 * Thread factory naming each new thread "AsyncTask #n", where n starts at 1 and rises by one per
 * thread.
 */
package com.dradenix.tcl.util;

import java.util.concurrent.atomic.AtomicInteger;

final class AsyncTaskThreadFactory implements java.util.concurrent.ThreadFactory {
    private final java.util.concurrent.atomic.AtomicInteger threadNumber = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, (new StringBuilder()).append("AsyncTask #").append(threadNumber.getAndIncrement()).toString());
    }
}

/*
 * A FutureTask that hands a MojiAsyncTask's result back through postResultIfNotCancelled when the
 * callable finishes or is cancelled.
 */
package com.dradenix.tcl.util;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * MojiAsyncTask 的 FutureTask：任务结束后把结果交回主线程（若 worker 尚未交回）
 */
class TaskFuture<Result> extends FutureTask<Result> {
    final MojiAsyncTask task;

    TaskFuture(MojiAsyncTask task, Callable<Result> callable) {
        super(callable);
        this.task = task;
    }

    @Override
    protected void done() {
        try {
            // done runs only after the task has ended, so get does not block here. A cancelled
            // task posts null instead of a result.
            task.postResultIfNotCancelled(get());
        } catch (InterruptedException e) {
            com.dradenix.tcl.util.log.MojiLog.warn("TaskFuture", e);
        } catch (ExecutionException e) {
            // A failure inside the callable is rethrown as an unchecked exception, carrying its
            // cause, on the thread that ran the task.
            throw new RuntimeException("An error occured while executing doInBackground2()", e.getCause());
        } catch (CancellationException e) {
            task.postResultIfNotCancelled(null);
        }
    }
}

/*
 * Runs a MojiAsyncTask's background work: it flags the task as invoked, drops to Android's
 * background priority (10), then passes the work's result to postResult.
 */
package com.dradenix.tcl.util;

class AsyncTaskWorker extends com.dradenix.tcl.util.MojiAsyncTask.WorkerCallable {
    final MojiAsyncTask task;

    AsyncTaskWorker(MojiAsyncTask task1) {
        task = task1;
    }

    @Override
    public Object call() throws Exception {
        task.taskInvoked.set(true);
        android.os.Process.setThreadPriority(10);
        return task.postResult(task.doInBackground2(params));
    }
}

/*
 * Runs a task once on a shared thread pool and delivers its result through a static Handler.
 * executeOnExecutor moves status from PENDING to RUNNING, calls onPreExecute on the caller's
 * thread and submits the future. Results come back as messages to ResultHandler, which calls
 * finish2 for what 1 and onProgressUpdate for what 2. finish2 picks onCancelled or onPostExecute2
 * and then sets FINISHED.
 */
package com.dradenix.tcl.util;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 定义 moji 的异步任务
 *
 */
public abstract class MojiAsyncTask<Params, Progress, Result> {

    /**
     * 线程的创建工厂
     */
    private static final ThreadFactory THREAD_FACTORY = new AsyncTaskThreadFactory();

    /**
     * 任务队列，容量为10
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(10);

    /**
     * Keeps 7 core threads. Threads beyond that, up to 128, are added only once the 10-slot queue
     * is full, and idle extra threads end after 1 second. A submission beyond 128 busy threads
     * plus 10 queued tasks is rejected by the pool's default policy.
     */
    public static final Executor THREAD_POOL_EXECUTOR =
            new ThreadPoolExecutor(7, 128, 1, TimeUnit.SECONDS, workQueue, THREAD_FACTORY);
    /**
     * Built with Handler's no-argument constructor, so it is bound to the Looper of the thread
     * that first initializes this class. finish2 and onProgressUpdate run on that thread.
     */
    private static final ResultHandler resultHandler = new ResultHandler();
    private static volatile Executor sDefaultExecutor = THREAD_POOL_EXECUTOR;
    private volatile Status status = Status.PENDING;
    private final AtomicBoolean cancelled = new AtomicBoolean();
    final AtomicBoolean taskInvoked = new AtomicBoolean();
    private final WorkerCallable<Params, Result> worker = new AsyncTaskWorker(this);
    private final FutureTask<Result> future = new TaskFuture(this, worker);

    /**
     * Sends no message once taskInvoked is set, so finish2 is not reached through this path.
     */
    void postResultIfNotCancelled(Result result) {
        if (!taskInvoked.get()) {
            postResult(result);
        }
    }

    Result postResult(Result result) {
        Message message = resultHandler.obtainMessage(1, new AsyncTaskResult(this, result));
        message.sendToTarget();
        return result;
    }


    public static enum Status {
        PENDING, RUNNING, FINISHED;
    }

    protected abstract Result doInBackground2(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute2(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled(Result result) {
        onCancelledInternal();
    }

    protected void onCancelledInternal() {

    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    public final MojiAsyncTask<Params, Progress, Result> execute2(Params... params) {
        return executeOnExecutor(sDefaultExecutor, params);
    }

    public final MojiAsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor,
                                                                           Params... params) {
        // Any status other than PENDING throws, so each instance can be submitted only once.
        // Because status becomes RUNNING before onPreExecute, a second call made from inside
        // onPreExecute also throws.
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
                default:
                    break;
            }
        }
        status = Status.RUNNING;
        onPreExecute();
        worker.params = params;
        executor.execute(future);
        return this;
    }

    private void finish2(Result result) {
        // Reads the cancelled flag at delivery time. Status becomes FINISHED only after the
        // callback returns.
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute2(result);
        }
        status = Status.FINISHED;
    }

    private static class AsyncTaskResult<Data> {
        final MojiAsyncTask task;


        final Data[] data;


        AsyncTaskResult(MojiAsyncTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    private static class ResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            AsyncTaskResult result = (AsyncTaskResult) msg.obj;
            switch (msg.what) {
                case 1:
                    result.task.finish2(result.data[0]);
                    break;
                case 2:
                    result.task.onProgressUpdate(result.data);
                    break;
                default:
                    break;
            }
        }
    }

    abstract static class WorkerCallable<Params, Result> implements Callable<Result> {


        Params[] params;


        WorkerCallable() {
        }
    }
}

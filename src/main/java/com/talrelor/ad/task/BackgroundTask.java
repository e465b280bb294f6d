/*
 * Runs a subclass's doInBackground on an executor and hands its result back through a shared
 * Handler. execute moves the task from PENDING to RUNNING, calls onPreExecute on the calling
 * thread, stores the arguments in the worker and submits the FutureTask. postResult queues the
 * result for TaskHandler, which calls onPostExecute unless the task was cancelled, then marks it
 * FINISHED.
 */
package com.talrelor.ad.task;

import android.os.Build;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Task是一个后台任务的抽象类，用于创建简单的后台任务，无需直接操作线程和Handler。
 * Task必须通过execute()的形式执行。当一个Task被执行后，Task的状态被转换为RUNNING。
 * 一旦计算完成，Task的状态将被转换为FINISHED，未被取消时计算的结果被传递给onPostExecute方法。
 *
 */
public abstract class BackgroundTask {

    private static final ThreadFactory threadFactory = new NamedThreadFactory();
    /**
     * Holds at most 10 waiting tasks. Once 5 core threads are busy and 10 tasks wait, the pool
     * grows toward 128 threads. Only when those are also busy does the policy drop the oldest
     * queued task.
     */
    private static final BlockingQueue workQueue = new LinkedBlockingQueue(10);
    /**
     * 执行并发任务的线程池
     */
    public static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(5/*CORE_POOL_SIZE*/, 128/*MAXIMUM_POOL_SIZE*/, 1/*KEEP_ALIVE*/,
            TimeUnit.SECONDS, workQueue, threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());


    /**
     * From HONEYCOMB on, tasks go to SerialExecutor; before that, they go to one thread made by
     * the shared factory.
     */
    public static final Executor SERIAL_EXECUTOR = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
            ? new SerialExecutor() : Executors.newSingleThreadExecutor(threadFactory);

    /**
     * 两条线程内执行任务池
     */
    public static final Executor DUAL_THREAD_EXECUTOR
            = Executors.newFixedThreadPool(2, threadFactory);

    /**
     * 用于更新ui消息.
     */
    private static final TaskHandler sHandler = new TaskHandler();

    private static volatile Executor sDefaultExecutor = SERIAL_EXECUTOR;

    private final WorkerCallable mWorker;
    private final FutureTask mFuture;

    /**
     * Written by execute and by TaskHandler on another thread, hence volatile.
     */
    volatile TaskStatus mStatus = TaskStatus.PENDING;

    final AtomicBoolean mCancelled = new AtomicBoolean();
    final AtomicBoolean mTaskInvoked = new AtomicBoolean();

    public BackgroundTask() {
        mWorker = new WorkerTask(this);

        mFuture = new FutureWorker(this, mWorker);
    }


    final Object postResult(Object result) {
        // Wraps this task with the result so TaskHandler can find the task and read the result as
        // payload.data[0]; the value is returned unchanged for the caller to pass on.
        Message message = sHandler.obtainMessage(TaskHandler.MESSAGE_POST_RESULT,
                new TaskPayload(this, result));
        message.sendToTarget();
        return result;
    }


    protected void onProgressUpdate(Object... values) {
    }

    static void postResultIfNotInvoked(BackgroundTask task, Object result) {
        // Posts only while mTaskInvoked is false, so a task already marked invoked gets no second
        // result from here.
        if (!task.mTaskInvoked.get()) {
            task.postResult(result);
        }
    }

    protected abstract Object doInBackground();

    protected void onPreExecute() {
    }

    /**
     * 执行完成后的处理.
     *
     * @param result doInBackground返回的结果
     */
    protected void onPostExecute(Object result) {
    }

    /**
     * 开始异步执行任务
     */
    public final BackgroundTask execute(Object... params) {
        Executor executor = sDefaultExecutor;


        // A task runs once: RUNNING or FINISHED throws, and only PENDING reaches the steps below.
        if (mStatus != TaskStatus.PENDING) {
            switch (mStatus) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }

        // Status changes before onPreExecute, so a second execute made from inside that hook
        // already throws.
        mStatus = TaskStatus.RUNNING;

        onPreExecute();

        // Arguments are stored before the future is submitted.
        mWorker.args = params;

        executor.execute(mFuture);

        return this;
    }
}

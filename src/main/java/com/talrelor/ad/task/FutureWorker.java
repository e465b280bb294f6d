/*
 * Wraps the background Callable so that when it ends, in any way, done() passes an outcome to
 * BackgroundTask.postResultIfNotInvoked. A task cancelled before it ran gets a null result there,
 * and an exception thrown by the computation is rethrown as a RuntimeException carrying its cause.
 */
package com.talrelor.ad.task;

import android.util.Log;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * 包装 WorkerCallable 的 FutureTask。任务未能自行投递结果时（例如在运行前被取消），
 * 由 done() 补发结果，保证任务最终进入 FINISHED。
 */
final class FutureWorker extends FutureTask<Object> {
    private static final String TAG = "BackgroundTask";

    final BackgroundTask task;

    FutureWorker(BackgroundTask task, WorkerCallable callable) {
        super(callable);
        this.task = task;
    }

    @Override
    protected void done() {
        try {
            BackgroundTask.postResultIfNotInvoked(task, get());
        } catch (InterruptedException e) {
            Log.w(TAG, e);
        } catch (ExecutionException e) {
            throw new RuntimeException("An error occurred while executing doInBackground()",
                    e.getCause());
        } catch (CancellationException e) {
            // get() throws CancellationException for a cancelled task, so null is posted in place
            // of a result.
            BackgroundTask.postResultIfNotInvoked(task, null);
        }
    }
}

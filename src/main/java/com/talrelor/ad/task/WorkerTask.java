package com.talrelor.ad.task;

import android.os.Process;

/**
 * 在工作线程上运行任务的 doInBackground，并把结果投递到主线程。
 */
final class WorkerTask extends WorkerCallable {
    final BackgroundTask task;

    WorkerTask(BackgroundTask task) {
        this.task = task;
    }

    @Override
    public Object call() throws Exception {
        // Marked first, so FutureWorker.done() does not post a second result.
        task.mTaskInvoked.set(true);
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // doInBackground takes no arguments, so args stays unread here.
        return task.postResult(task.doInBackground());
    }
}
